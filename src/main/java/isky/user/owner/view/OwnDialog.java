/*
 * General confirm dialog with a title, message text and two buttons, inflated with the context's
 * own inflater. Callers fill it through the setters and supply both button labels and listeners.
 * The buttons do nothing, and do not dismiss the dialog, unless the given listener does so.
 */
package isky.user.owner.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import isky.user.view.R;

public class OwnDialog extends Dialog {

	private View view;

	private TextView tvTitle, tvContent;
	private Button btnConfirm, btnCancel;

	public OwnDialog(Context context) {
		super(context, R.style.ContentOverlay);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.own_dialog, null);
		InstanceViews();

		setContentView(view);
	}

	private void InstanceViews() {
		tvTitle = (TextView) view.findViewById(R.own_dialog_id.tvTitle);
		tvContent = (TextView) view.findViewById(R.own_dialog_id.tvContent);

		btnConfirm = (Button) view.findViewById(R.own_dialog_id.btnConfirm);
		btnCancel = (Button) view.findViewById(R.own_dialog_id.btnCancel);
	}

	public void SetTitle(String title) {
		tvTitle.setText(title);
	}

	public void SetContent(String content) {
		tvContent.setText(content);
	}

	/**
	 * Sets the label and replaces any earlier listener, so calling it twice keeps only the second
	 * one.
	 */
	public void SetConfirmListener(String title, View.OnClickListener listener) {
		btnConfirm.setText(title);
		btnConfirm.setOnClickListener(listener);
	}

	public void SetCancelListener(String title, View.OnClickListener listener) {
		btnCancel.setText(title);
		btnCancel.setOnClickListener(listener);
	}
}
