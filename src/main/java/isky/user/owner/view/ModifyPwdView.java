/*
 * Dialog for setting or changing the given user's login password. The title and the
 * original-password row depend on whether the user is flagged as having modified the password.
 * Save runs ValidateUserInput, hides the keyboard, then hands a request string with the processed
 * new password to UpdateUserService, together with the caller's Handler and its fail and success
 * message codes. Cancel only dismisses. What happens after the request is left to the service and
 * the Handler.
 */
package isky.user.owner.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import isky.carpool.service.UpdateUserService;
import isky.entity.bean.User;
import isky.help.tool.Encrypt;
import isky.help.tool.ValidateTool;
import isky.user.view.R;

public class ModifyPwdView extends Dialog {

	private Activity context;
	private View view;
	private User loginUser;
	private Handler handler;
	/**
	 * Message codes are passed through unchanged to the service so the caller's Handler can tell
	 * the outcomes apart, and the constructor always overwrites these zero defaults.
	 */
	private int failWhat = 0;
	private int successWhat = 0;
	private TextView tvTitle;
	private EditText etOriginalPwd, etNewPwd;
	private Button btnCancel, btnSave;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.modity_pwd_id.btnCancel) {
				ModifyPwdView.this.dismiss();
			} else if (id == R.modity_pwd_id.btnSave) {
				if (ValidateUserInput()) {
					HideSoftInputKeyBoard();
					// Only the Encrypt.encryptMD5 form of the new password goes into the parameter
					// string. The plain text is passed separately as the last argument, and the
					// dialog itself is passed too.
					String param = "userId=" + loginUser.getUserId()
							+ "&loginPwd="
							+ Encrypt.encryptMD5(etNewPwd.getText().toString().trim());

					UpdateUserService.getInstance().ModifyUserLoginPwd(
							context, param, handler, failWhat, successWhat, loginUser,
							ModifyPwdView.this, etNewPwd.getText().toString().trim());
				}
			}
		}
	};

	public ModifyPwdView(Activity context, LayoutInflater layoutInflater,
			User loginUser, Handler handler, int failWhat, int successWhat) {
		super(context, R.style.ContentOverlay);
		
		this.context = context;
		this.loginUser = loginUser;
		this.handler = handler;
		this.failWhat = failWhat;
		this.successWhat = successWhat;

		view = layoutInflater.inflate(R.layout.modify_pwd, null);

		InstanceViews();
		SetViewsListener();

		setContentView(view);
	}

	private void InstanceViews() {
		tvTitle = (TextView) view.findViewById(R.modity_pwd_id.tvTitle);
		// Users flagged as modified must confirm the old password, so that row is shown. Others
		// see the set-password title with the row hidden.
		if (loginUser.getIsModifyed()) {
			view.findViewById(R.modity_pwd_id.originalPwdLayout).setVisibility(View.VISIBLE);
			tvTitle.setText("修改密码");
		} else {
			tvTitle.setText("设置密码");
			view.findViewById(R.modity_pwd_id.originalPwdLayout).setVisibility(View.GONE);
		}

		etOriginalPwd = (EditText) view.findViewById(R.modity_pwd_id.etOriginalPwd);
		etNewPwd = (EditText) view.findViewById(R.modity_pwd_id.etNewPwd);

		btnCancel = (Button) view.findViewById(R.modity_pwd_id.btnCancel);
		btnSave = (Button) view.findViewById(R.modity_pwd_id.btnSave);
	}

	private void SetViewsListener() {
		btnCancel.setOnClickListener(clickListener);
		btnSave.setOnClickListener(clickListener);
	}

	private boolean ValidateUserInput() {
		boolean bResult = false;

		String originalPwd = etOriginalPwd.getText().toString().trim();
		String newPwd = etNewPwd.getText().toString().trim();

		// Old-password checks run only when that row is shown, in this order: non-empty, at least
		// 6 characters, ValidateTool.ValidateLoginPwd, then equality with the stored password. The
		// first failure shows a toast and returns false.
		if (loginUser.getIsModifyed()) {
			if (originalPwd.length() <= 0) {
				Toast.makeText(context, "请输入原密码", Toast.LENGTH_SHORT).show();
				return bResult;
			} else if (originalPwd.length() < 6) {
				Toast.makeText(context, "原密码长度不能小于6位", Toast.LENGTH_SHORT).show();
				return bResult;
			} else if (!ValidateTool.ValidateLoginPwd(originalPwd)) {
				Toast.makeText(context, "密码只能包含数字和字母", Toast.LENGTH_SHORT).show();
				return bResult;
			} else if (!originalPwd.equals(loginUser.getUserPwd())) {
				Toast.makeText(context, "输入的原密码与登陆密码不匹配", Toast.LENGTH_SHORT).show();
				return bResult;
			}
		}

		// The new password gets the same first three checks, e.g. "abc12" passes the non-empty
		// check but fails the length rule. Only when all of them pass does the result become true.
		if (newPwd.length() <= 0) {
			Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else if (newPwd.length() < 6) {
			Toast.makeText(context, "新密码长度不能小于6位", Toast.LENGTH_SHORT).show();
		} else if (!ValidateTool.ValidateLoginPwd(newPwd)) {
			Toast.makeText(context, "密码只能包含数字和字母", Toast.LENGTH_SHORT).show();
		} else {
			bResult = true;
		}

		return bResult;
	}
	
	private void HideSoftInputKeyBoard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
