/*
 * Dialog shown after publishing, with two public check boxes and a Finish button that the caller
 * reads and wires up. Pressing Back also closes the hosting Activity.
 */
package isky.user.owner.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import isky.user.view.R;

public class PublishSuccessView extends Dialog {
	
	public Button btnFinish;
	
	public CheckBox ckbSina,ckbVip;

	public PublishSuccessView(final Activity context,LayoutInflater layoutInflater) {
		super(context,R.style.ContentOverlay);
		
		View view=layoutInflater.inflate(R.layout.publish_success, null);
		setContentView(view);
		
		ckbSina=(CheckBox) view.findViewById(R.publish_success_id.ckbSina);
		ckbVip=(CheckBox) view.findViewById(R.publish_success_id.ckbVip);
		
		btnFinish=(Button) view.findViewById(R.publish_success_id.btnFinish);
		this.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes both this dialog and the hosting Activity. Returning false leaves
				// the key event unconsumed for further handling.
				if(keyCode==KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					context.finish();
				}
				return false;
			}
		});
	}
}
