/*
 * Shows a loading panel in an overlay-styled dialog that switches between two states: a progress
 * bar while work runs, or Refresh and Cancel buttons once it stops. The caller sets the texts,
 * flips the state with HiddenHandlerButton and attaches its own listeners to the public buttons.
 */
package isky.user.owner.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import isky.user.view.R;

public class LoadingDataDialog extends Dialog {
	
	private ProgressBar pbLoad;
	private TextView tvTitle;
	private TextView tvPrompt;
	public Button btnRefresh,btnCancel;
	
	public LoadingDataDialog(Context context,LayoutInflater layoutInflater) {
		super(context,R.style.ContentOverlay);
		
		View view=layoutInflater.inflate(R.layout.loading_data_dialog, null);
		
		pbLoad=(ProgressBar) view.findViewById(R.loading_data_dialog_id.pbLoad);
		tvTitle=(TextView) view.findViewById(R.loading_data_dialog_id.tvTitle);
		tvPrompt=(TextView) view.findViewById(R.loading_data_dialog_id.tvPrompt);
		btnRefresh=(Button) view.findViewById(R.loading_data_dialog_id.btnRefresh);
		btnCancel=(Button) view.findViewById(R.loading_data_dialog_id.btnCancel);
		
		// Start in the loading state, so the buttons stay gone until the caller reports that the
		// work has stopped.
		HiddenHandlerButton(true);
		
		setContentView(view);
	}
	
	/**
	 * Overloads the Dialog title setters for a String argument and writes into the layout's own
	 * title view rather than the window title.
	 */
	public void setTitle(String dlgTitle) {
		tvTitle.setText(dlgTitle);
	}
	
	public void setPromptContent(String promptString) {
		tvPrompt.setText(promptString);
	}
	
	public void HiddenHandlerButton(boolean hidden) {
		if(hidden) {
			pbLoad.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
		}
		else {
			pbLoad.setVisibility(View.GONE);
			btnRefresh.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
		}
	}
}
