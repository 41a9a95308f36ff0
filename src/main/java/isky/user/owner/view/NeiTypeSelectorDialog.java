/*
 * Lets the user pick a filter of man, female or all and keeps the choice in the public sex field.
 * Each option button calls SetType, which stores the value and marks one button as chosen by
 * giving it focus and white text while the others turn black. Confirm and Cancel are public and
 * get their listeners from the caller, who then reads sex.
 */
package isky.user.owner.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import isky.user.view.R;

public class NeiTypeSelectorDialog extends Dialog {
	
	private Button btnMan,btnFemale,btnAll;
	public Button btnConfirm,btnCancel;
	
	/**
	 * Holds 1, 0 or -1 after construction, because SetType stores any other value as -1.
	 */
	public int sex=-1;

	public NeiTypeSelectorDialog(Context context,LayoutInflater layoutInflater,int sex) {
		super(context,R.style.ContentOverlay);
		
		View view=layoutInflater.inflate(R.layout.nei_type_select_dialog, null);
		
		btnMan=(Button) view.findViewById(R.nei_type_select_dialog_id.btnMan);
		btnMan.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SetType(1);
			}
		});
		
		btnFemale=(Button) view.findViewById(R.nei_type_select_dialog_id.btnFemale);
		btnFemale.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SetType(0);
			}
		});
		
		btnAll=(Button) view.findViewById(R.nei_type_select_dialog_id.btnAll);
		btnAll.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SetType(-1);
			}
		});
		
		// Applies the starting value before the dialog is shown, so the matching button is already
		// highlighted.
		SetType(sex);
		
		btnConfirm=(Button) view.findViewById(R.nei_type_select_dialog_id.btnConfirm);
		btnCancel=(Button) view.findViewById(R.nei_type_select_dialog_id.btnCancel);
		
		setContentView(view);
	}
	
	/**
	 * @param sextype 1 man, 0 female, anything else all
	 */
	private void SetType(int sextype) {
		sex=sextype;		
		switch(sextype) {
		case 1:
			// A view in touch mode only takes focus if it is focusable in touch mode, so this must
			// come before requestFocus. Clearing it on the other two stops them from keeping
			// focus.
			btnMan.setFocusableInTouchMode(true);
			btnMan.requestFocus();
			btnMan.setTextColor(Color.WHITE);
			
			btnFemale.setFocusableInTouchMode(false);
			btnFemale.setTextColor(Color.BLACK);
			
			btnAll.setFocusableInTouchMode(false);
			btnAll.setTextColor(Color.BLACK);
			break;
		case 0:
			btnFemale.setFocusableInTouchMode(true);
			btnFemale.requestFocus();
			btnFemale.setTextColor(Color.WHITE);
			
			btnMan.setFocusableInTouchMode(false);
			btnMan.setTextColor(Color.BLACK);
			
			btnAll.setFocusableInTouchMode(false);
			btnAll.setTextColor(Color.BLACK);
			break;
		case -1:
			sex=-1;
			btnMan.setFocusableInTouchMode(false);
			btnMan.setTextColor(Color.BLACK);
			btnFemale.setFocusableInTouchMode(false);
			btnFemale.setTextColor(Color.BLACK);
			
			btnAll.setFocusableInTouchMode(true);
			btnAll.requestFocus();
			btnAll.setTextColor(Color.WHITE);
			break;
		// Gives the same result as case -1, e.g. SetType(5) leaves sex at -1 with All highlighted.
		default:
			sex=-1;
			btnMan.setFocusableInTouchMode(false);
			btnMan.setTextColor(Color.BLACK);
			btnFemale.setFocusableInTouchMode(false);
			btnFemale.setTextColor(Color.BLACK);
			
			btnAll.setFocusableInTouchMode(true);
			btnAll.requestFocus();
			btnAll.setTextColor(Color.WHITE);
			break;
		}
	}
}
