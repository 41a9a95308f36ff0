// Stand-in for the iFlytek speech SDK (com.iflytek.ui): there is no speech engine here, so the dialog
// takes the words typed into it. On OK it reports them once as the last result, then onEnd(null),
// on the UI thread.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
    private RecognizerDialogListener listener;
    private final EditText etWords;

    public RecognizerDialog(Context context, String params) {
        super(context);
        setTitle("请说出地址");
        etWords = new EditText(context);
        Button btnOk = new Button(context);
        btnOk.setText("确定");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener == null)
                    return;
                ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
                results.add(new RecognizerResult(etWords.getText().toString()));
                listener.onResults(results, true);
                listener.onEnd(null);
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(etWords);
        layout.addView(btnOk);
        setContentView(layout);
    }

    public void setEngine(String engine, String params, String grammar) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }
}
