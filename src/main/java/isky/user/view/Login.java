/*
 * Signs a user in with a mobile number and password, and can ask for a new password by SMS.
 * onCreate binds the views, pre-fills the number from the launching intent and a stored
 * "number&password" record, then attaches text watchers that enable the login button while the
 * input looks valid. The button handlers open a LoadingDataDialog and send a query string through
 * the LoginService singleton, which reports back through the UIDataInterface callbacks on this
 * activity. Those callbacks only post numbered messages to MyHandler, which updates the dialog,
 * shows alerts or toasts and, after a successful login, stores the credentials and closes the
 * screen.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import isky.app.config.Constant;
import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.LoginService;
import isky.entity.bean.User;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.Encrypt;
import isky.help.tool.UserInfoManager;
import isky.help.tool.ValidateTool;
import isky.user.owner.view.LoadingDataDialog;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * InitView sets this instance as LoginService's delegate, so replies to UserLogin and
 * SendNewLoginPwd come back through onDataArrived and onRequestFailed.
 */
public class Login extends Activity implements UIDataInterface{
	// 登录Id：手机号码输入框
	private EditText etMobileNum;
	// 登录密码输入框
	private EditText etLoginPwd;
	/**
	 * Switches the password field between masked and visible input types.
	 */
	private CheckBox ckbShowPwd;
	private TextView tvTitle;
	// 手机号输入状态效验图标
	private ImageView ivMobilePoint;
	// 登录密码验状态效验图标
	private ImageView ivLoginPwd;
	// 用户登录按钮
	private Button btnLogin;
	/**
	 * Holds the "loginId" intent extra; GetPwd overwrites it with the current text of the number
	 * field.
	 */
	private String mobileNum = "";
	// 登录密码效验状态标记
	private boolean validateLoginPwd = false;
	/**
	 * Built on the looper of the thread running onCreate, so the UI work requested by service
	 * callbacks runs there.
	 */
	private MyHandler myHandler;
	// 等待加载对话框
	private LoadingDataDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// InstanceView must run first because InitView and SetViewsListener use the view fields it
		// assigns.
		InstanceView();
		// InitView runs before the watchers are attached, so filling in a stored password here
		// does not fire the password watcher, and the button state set here stays in place.
		InitView();
		SetViewsListener();
	}

	/**
	 * 实例化Views
	 */
	private void InstanceView() {
		etMobileNum = (EditText) findViewById(R.login_id.etMobileNum);
		etLoginPwd = (EditText) findViewById(R.login_id.etLoginPwd);
		tvTitle = (TextView) findViewById(R.login_id.tvTitle);
		// Focus goes to the title rather than an input field; OnLgoin does the same before it
		// hides the keyboard.
		tvTitle.requestFocus();
		ivMobilePoint = (ImageView) findViewById(R.login_id.ivMobilePoint);
		ivLoginPwd = (ImageView) findViewById(R.login_id.ivSetPwdPoint);
		ckbShowPwd = (CheckBox) findViewById(R.login_id.ckbShowPwd);
		btnLogin = (Button) findViewById(R.login_id.btnLogin);
	}

	/**
	 * 1、设置引用
	 */
	private void InitView() {
		myHandler = new MyHandler(Looper.myLooper());
		LoginService.getInstance().delegate = this;
		// Without a "loginId" extra the screen closes at once.
		mobileNum = this.getIntent().getStringExtra("loginId");
		if (mobileNum == null) {
			this.finish();
		} else {
			etMobileNum.setText(mobileNum);
			// The stored record has the form "number&password", as written by RecordUserLoginInfo
			// in MyHandler; for example "13800000000&abc123" splits into two values.
			String loginInfo = UserInfoManager.ReadUserLoginInfo();
			String[] values = loginInfo.split("&");
			// A stored record for a different number disables the login button.
			if (values == null || !values[0].equals(mobileNum)) {
				btnLogin.setTextColor(Color.LTGRAY);
				btnLogin.setEnabled(false);
			} else {
				// Only a two-part record fills in the password and marks it valid; a record
				// holding just the number changes nothing.
				switch (values.length) {
				case 2:
					etLoginPwd.setText(values[1]);
					this.validateLoginPwd = true;
					btnLogin.setTextColor(Color.WHITE);
					btnLogin.setEnabled(true);
					break;
				}
			}
		}
	}

	/**
	 * 2、设置引用对象的监听事件
	 */
	private void SetViewsListener() {
		etMobileNum.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Each watcher sets the button from its own field only, so the field edited last
			// decides whether login is enabled.
			public void afterTextChanged(Editable textSource) {
				String mobile = etMobileNum.getText().toString().trim();
				// With fewer than 11 characters the button is disabled and the icon hidden; with
				// 11 or more, ValidateTool decides both the icon and the button.
				if (mobile.length() >= 11) {
					if (!ValidateTool.ValidateMobileNum(mobile)) {
						ivMobilePoint
								.setImageResource(R.drawable.email_register_validate_false);
						if (mobile.length() > 0) {
							ivMobilePoint.setVisibility(View.VISIBLE);
						} else {
							ivMobilePoint.setVisibility(View.INVISIBLE);
						}
						btnLogin.setTextColor(Color.LTGRAY);
						btnLogin.setEnabled(false);
					} else {
						ivMobilePoint
								.setImageResource(R.drawable.email_register_validate_true);
						ivMobilePoint.setVisibility(View.VISIBLE);

						btnLogin.setTextColor(Color.WHITE);
						btnLogin.setEnabled(true);
					}
				} else {
					btnLogin.setTextColor(Color.LTGRAY);
					btnLogin.setEnabled(false);

					ivMobilePoint
							.setImageResource(R.drawable.email_register_validate_false);
					ivMobilePoint.setVisibility(View.INVISIBLE);
				}
			}
		});

		etLoginPwd.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable textSource) {
				String Logpwd = etLoginPwd.getText().toString().trim();

				// Six or more characters enable the button whatever the number field holds;
				// OnLgoin still checks validateLoginPwd separately.
				if (Logpwd.length() >= 6) {
					btnLogin.setTextColor(Color.WHITE);
					btnLogin.setEnabled(true);
				} else {
					btnLogin.setTextColor(Color.LTGRAY);
					btnLogin.setEnabled(false);
				}

				if (Logpwd.length() > 0) {
					ValidateLoginPwd(Logpwd);
				} else {
					ivLoginPwd.setVisibility(View.INVISIBLE);
				}
			}
		});

		ckbShowPwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							etLoginPwd
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							etLoginPwd
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
	}

	/**
	 * 2.1、效验登录密码
	 * 
	 * @param Logpwd
	 */
	private boolean ValidateLoginPwd(String Logpwd) {
		// Sets both the flag and the icon from ValidateTool's verdict, shows the icon, and returns
		// the flag.
		if (!ValidateTool.ValidateLoginPwd(Logpwd)) {
			this.validateLoginPwd = false;
			ivLoginPwd
					.setImageResource(R.drawable.email_register_validate_false);
		} else {
			this.validateLoginPwd = true;
			ivLoginPwd
					.setImageResource(R.drawable.email_register_validate_true);
		}
		ivLoginPwd.setVisibility(View.VISIBLE);
		return this.validateLoginPwd;
	}

	/**
	 * 3、用户登录
	 * 
	 * @param v
	 */
	public void OnLgoin(View v) {
		tvTitle.requestFocus();
		try {
			// 获取InputMethodManager实例，用于强Window隐藏键盘
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() can return null, which throws here; the exception is caught, so
			// the login goes on even if the keyboard stays open.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		// A dialog that is still set means a request is in progress, so repeated taps send
		// nothing.
		if (this.validateLoginPwd == true && this.dialog == null) {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			// The password is sent as the MD5 of its trimmed text, and the screen as
			// "width*height", for example "1080*1920".
			String params = "mobile_num="
					+ etMobileNum.getText().toString().trim() + "&login_pwd="
					+ Encrypt.encryptMD5(etLoginPwd.getText().toString().trim())
					+ "&channel_code=3" + "&version_code="
					+ CommonMethod.getAppVersionName(this) + "&os_type=1"
					+ "&imei_num=" + tm.getDeviceId() + "&os_version="
					+ Constant.OS_VERSION + "&screen_type=" + width + "*"
					+ height + "&net_mode="
					+ CommonMethod.getNetType(this);
			this.dialog = new LoadingDataDialog(this, getLayoutInflater());
			this.dialog.setTitle("登录提示");
			this.dialog.setPromptContent("正在验证个人账号信息...");
			this.dialog.btnRefresh.setText("重新登录");
			this.dialog.btnRefresh.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					// Restores the title and prompt that case 4 of MyHandler replaces with an
					// error text, then resends the same parameters.
					dialog.HiddenHandlerButton(true);
					dialog.setTitle("登录提示");
					dialog.setPromptContent("正在验证个人账号信息...");
					LoginService.getInstance().UserLogin(params);
				}
			});
			this.dialog.btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing clears the dialog field, so a later tap can start a new request;
					// a reply that arrives afterwards gets a message-4 prompt only if a dialog
					// exists again.
					DismissWatingInfo();
				}
			});
			this.dialog.show();
			LoginService.getInstance().UserLogin(params);
		}
	}

	private void DismissWatingInfo() {
		// The field is cleared only while the dialog is showing.
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	/**
	 * 4、手机获取密码
	 * 
	 * @param v
	 */
	public void GetPwd(View v) {
		// The number is taken from the field as it is, without the watcher's check.
		this.mobileNum = etMobileNum.getText().toString().trim();
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		String params = "mobile_num=" + mobileNum + "&imei_num="
				+ tm.getDeviceId() + "&content=" + GetRandom();
		// Like OnLgoin, nothing is sent while an earlier dialog is still set.
		if (this.dialog == null) {
			this.dialog = new LoadingDataDialog(this, getLayoutInflater());
			this.dialog.setTitle("畅行系统提示");
			this.dialog.setPromptContent(this.getString(R.string.sendingNewPwd));
			this.dialog.btnRefresh.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialog.HiddenHandlerButton(true);
					dialog.setTitle("畅行系统提示");
					dialog.setPromptContent(getString(R.string.sendingNewPwd));
					LoginService.getInstance().SendNewLoginPwd(params);
				}
			});
			this.dialog.btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DismissWatingInfo();
				}
			});
			this.dialog.show();
			LoginService.getInstance().SendNewLoginPwd(params);
		}
	}

	/**
	 * 生成一个六位数短信验证码，注意:边界考虑
	 * 
	 * @return
	 */
	public int GetRandom() {
		// nextInt(1000000) yields 0 to 999999; the loop rejects anything up to 100000, so the
		// result lies between 100001 and 999999 and always has six digits. For example, 42 and
		// 100000 are both drawn again.
		SecureRandom secureRandom = new SecureRandom();
		int random = 0;
		do {
			random = secureRandom.nextInt(1000000);
		} while (random <= 100000);
		return random;
	}

	/**
	 * 5、返回前一页
	 * 
	 * @param v
	 */
	public void OnReturnBeforeView(View v) {
		this.finish();
	}

	@Override
	public void onDestroy() {
		// Drops the view references, then calls destroy on the service this instance was
		// registered with.
		etMobileNum = null;
		etLoginPwd = null;
		myHandler = null;
		ckbShowPwd = null;
		tvTitle = null;
		ivLoginPwd = null;
		ivMobilePoint = null;
		btnLogin = null;
		mobileNum = null;
		//注销
		LoginService.getInstance().destroy();
		super.onDestroy();
	}

	/**
	 * 回调获取到的数据
	 */
	@Override
	public void onDataArrived(Object obj, int msgId) {
		// Case 0 routes a login reply and case 1 routes a new-password reply; both only post
		// messages, and MyHandler applies them on its own looper.
		switch (msgId) {
		case 0:
			String userInfo = "";
			if (obj == null) {
				userInfo = "";
			} else {
				userInfo = obj.toString();
			}
			System.out.println("usesInfo: " + obj);
			// An empty or null reply gives the loginInfoError prompt, and a reply containing
			// "exception" gives executeException; any other text goes to case 6 for parsing.
			if (userInfo.length() > 0) {
				if (userInfo.contains("exception")) {
					new CommonMethod().SendHandlerMessage(
							4,
							this.getString(R.string.executeException),
							myHandler);
				} else {
					new CommonMethod().SendHandlerMessage(
							6, userInfo, myHandler);
				}
			} else {
				new CommonMethod().SendHandlerMessage(
						4,
						this.getString(R.string.loginInfoError), myHandler);
			}
			break;
		case 1:
			String strTemp = "";
			if (obj == null) {
				strTemp = "";
			} else {
				strTemp = obj.toString();
			}
			Log.i("login", strTemp);

			CommonMethod cm = new CommonMethod();
			// "limit" is tested before "send", so a reply containing both words leads to message
			// 3, not 2.
			if (strTemp.contains("limit")) {
				cm.SendHandlerMessage(3, null,
						myHandler);
			} else {
				if (strTemp.contains("send"))
					cm.SendHandlerMessage(2, null,
							myHandler);
				else if (strTemp.contains("exception"))
					cm.SendHandlerMessage(4,
							getString(R.string.getPwdException), myHandler);
				else if (strTemp.contains("timeout"))
					cm.SendHandlerMessage(4,
							getString(R.string.handlerTimeOut), myHandler);
				else
					cm.SendHandlerMessage(4,
							getString(R.string.sendNewPwdFailed), myHandler);
			}
			break;
		}
	}

	@Override
	public void onItemRefreshDataArrived(int index, Object obj, int msgId,
			int dataType) {
	}

	@Override
	public void onDataEmpty(String message, int msgId) {
	}

	@Override
	public void onRequestFailed(String message, int msgId) {
		// The service's failure text is shown in the dialog through case 4, which the retry button
		// can follow.
		new CommonMethod().SendHandlerMessage(
				4, message, myHandler);
	}

	/**
	 * 消息处理类
	 * 
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 6:
					DismissWatingInfo();
					String userName = etMobileNum.getText().toString().trim();
					String userPwd = etLoginPwd.getText().toString().trim();
					// The login counts as successful only when the reply parses into a user whose
					// id is above zero.
					User user = CommonMethod.setLoginUser(msg.obj.toString(),
							Login.this,1, userPwd);
					if (user != null && user.getUserId() > 0) {
						// 记录登录成功的用户信息
						CommonMethod.RecordUserLoginInfo(userName + "&"+ userPwd);
						CommonHelper.inners = new ArrayList<>();
						CommonHelper.outsides = new ArrayList<>();
						// The toast is posted through message 0 and shows after this call returns,
						// even though the activity finishes right after.
						Message message = myHandler.obtainMessage(0, "登录成功");
						myHandler.sendMessage(message);
						// The "isHelp" extra also opens Main before this screen closes.
						if (getIntent().getBooleanExtra("isHelp", false))
							startActivity(new Intent(Login.this, Main.class));
						Login.this.finish();
					} else {
						Message message = myHandler.obtainMessage(0,
								"手机号或登录密码不正确");
						myHandler.sendMessage(message);
					}
					break;
				case 4:
					// An error that arrives after the dialog was cancelled is dropped.
					if (dialog != null && msg.obj != null) {
						dialog.setPromptContent(msg.obj.toString());
						dialog.HiddenHandlerButton(false);
					}
					break;
				case 2:
					DismissWatingInfo();
					etLoginPwd.setText("");
					// 输入类型设为电话号码
					etLoginPwd.setInputType(InputType.TYPE_CLASS_PHONE);
					new AlertDialog.Builder(Login.this)
							.setTitle(R.string.sendNewPwdSuccess)
							.setMessage(R.string.newPwdSuccessHint)
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					break;
				case 3:
					// Reached when the service reply contained "limit".
					DismissWatingInfo();
					new AlertDialog.Builder(Login.this)
							.setIcon(android.R.drawable.ic_lock_idle_lock)
							.setTitle(getString(R.string.noReceiveNewPwd))
							.setMessage(getString(R.string.noReceiveCodeMsg))
							.setPositiveButton(getString(R.string.confirm),
									null).show();
					break;
				// Shows the text posted by case 6 or by other senders of message 0.
				case 0:
					Toast.makeText(Login.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}
}
