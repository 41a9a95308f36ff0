/*
 * Collects a mobile number as the login id, checks its format while the user types, and on Next
 * asks the server whether that account exists. Each text change updates a validity icon and
 * enables the login button once the text reaches 11 characters. Next checks the number again,
 * shows a cancellable progress dialog and calls IsExistThisUser on a worker thread. A known
 * account opens Login with the id and closes this screen. An unknown account or a network failure
 * posts a what-0 message to MyHandler, which shows its text as a toast on the UI looper.
 */
package isky.user.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import isky.app.interfaceDefine.URLHandleListener;
import isky.help.tool.CommonMethod;
import isky.help.tool.URLTool;
import isky.help.tool.ValidateTool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class SwitchAccount extends Activity {

	private EditText etLoginId;
	private ImageView ivSetLoginPoint;
	private TextView tvTitle;
	private Button btnLogin;
	/**
	 * Created in InitViews on the looper of the thread running onCreate, so messages sent from the
	 * worker thread are handled on the UI thread.
	 */
	private MyHandler myHandler;
	/**
	 * Trimmed text of etLoginId, rewritten by every text change and by ValidateUserInfo; the
	 * worker thread reads it to build the URL and the Login extra.
	 */
	private String loginId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_account);	
		InstanceViews();
		InitViews();
		SetViewsListener();
	}
	
	private void InstanceViews(){
		tvTitle = (TextView)findViewById(R.switch_account_id.tvTitle);
		// Gives focus to the title, so the input field starts unfocused.
		tvTitle.requestFocus();
		etLoginId = (EditText)findViewById(R.switch_account_id.etLoginId);
		ivSetLoginPoint = (ImageView)findViewById(R.switch_account_id.ivSetLoginPoint);
		btnLogin = (Button)findViewById(R.switch_account_id.btnLogin);
	}
	
	private void InitViews(){
		myHandler = new MyHandler(Looper.myLooper());
	}
	
	private void SetViewsListener(){
		/**
		 * 内容改变监听
		 */
		etLoginId.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The gate is length only: below 11 characters the button is disabled and the icon
				// hidden. At 11 or more the button is enabled whatever ValidateMobileNum says, and
				// only the icon shows the result, so Next checks the format again.
				loginId = etLoginId.getText().toString().trim();
				if(loginId.length() >= 11){
					if(!ValidateTool.ValidateMobileNum(loginId)){
						ivSetLoginPoint.setImageResource(R.drawable.email_register_validate_false);
						if(loginId.length() > 0) ivSetLoginPoint.setVisibility(View.VISIBLE);
						else ivSetLoginPoint.setVisibility(View.INVISIBLE);
					}else{
						ivSetLoginPoint.setImageResource(R.drawable.email_register_validate_true);
						ivSetLoginPoint.setVisibility(View.VISIBLE);
					}
					
					btnLogin.setTextColor(Color.WHITE);
					btnLogin.setEnabled(true);
				}else{
					btnLogin.setTextColor(Color.LTGRAY);
					btnLogin.setEnabled(false);
					ivSetLoginPoint.setImageResource(R.drawable.email_register_validate_false);
					ivSetLoginPoint.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * 判断 用户信息的输入是否满足要求
	 */
	private boolean ValidateUserInfo(){
		// Refreshes loginId from the field and returns true only when ValidateMobileNum accepts
		// it; otherwise it shows a toast and returns false.
		boolean temp = false;
		loginId = etLoginId.getText().toString().trim();
		if(!ValidateTool.ValidateMobileNum(loginId)){
			Toast.makeText(SwitchAccount.this, "你输入的手机号不正确", Toast.LENGTH_SHORT).show();
		}else{
			temp = true;
		}
		return temp;
	}
	
	public void OnReturnBeforeView(View v){
		finish();
	}
	
	public void Next(View v){
		if(ValidateUserInfo()){
			// The dialog is closed either by the back key or by the worker thread after
			// IsExistThisUser returns.
			final ProgressDialog dialog = ProgressDialog.show(SwitchAccount.this, "", "正在验证你的账户信息..");
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK && dialog != null){
							dialog.dismiss();
						}
					// Returning false leaves the back key event to default handling after the
					// dismiss.
					return false;
				}
			});
			// IsExistThisUser runs on this new thread, keeping the request off the UI thread.
			new Thread(){
				public void run() {
					IsExistThisUser();
					if(dialog != null) dialog.dismiss();
				};
			}.start();
		}
	}
	
	/**
	 * 向服务器发送验证 用户账户是否存在
	 */
	public void IsExistThisUser(){
		// loginId is appended to the query as typed, with no encoding.
		String urlStr = "RegisterServlet?loginId="+loginId;
		// The response is matched by substring. "existUser" opens Login, "newUser" posts a toast,
		// and any other response does nothing.
		URLTool.request(urlStr, null, 512, new URLHandleListener() {
			
			@Override
			public void onURLLinkExcetpion(MalformedURLException e) {
				new CommonMethod().SendHandlerMessage(0, getString(R.string.MalformedURLException), myHandler);
			}
			
			@Override
			public void onURLIOException(IOException e) {
				new CommonMethod().SendHandlerMessage(0, getString(R.string.IOException), myHandler);
			}
			
			@Override
			public void onURLConnected(String response) {
				if(response.contains("existUser")){		// 账户存在就直接登录
					Intent intent = new Intent(SwitchAccount.this, Login.class);
					intent.putExtra("loginId", loginId);
					startActivity(intent);
					finish();
				}else if(response.contains("newUser")){	// 不存在就 提示账号不存在
					new CommonMethod().SendHandlerMessage(0, "登录账号不存在", myHandler);
				}
			}

			@Override
			public void onURLConnectTimeOut(SocketTimeoutException e) {
				new CommonMethod().SendHandlerMessage(0, getString(R.string.handlerTimeOut), myHandler);
			}

			@Override
			public void onURLConnectFailed() {
				// A connect failure reports the same handlerTimeOut text as a timeout.
				new CommonMethod().SendHandlerMessage(0, getString(R.string.handlerTimeOut), myHandler);
			}
		});
	}
	
	@Override
	public void onDestroy(){
		myHandler = null;
		ivSetLoginPoint = null;
		tvTitle = null;
		btnLogin = null;
		etLoginId = null;
		loginId = null;
		super.onDestroy();
	}
	/**
	 * Only what 0 is acted on, and msg.obj is shown as a short toast; other codes are ignored.
	 */
	class MyHandler extends Handler{
		public MyHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg != null){
				switch (msg.what) {
				case 0:
					Toast.makeText(SwitchAccount.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		}
	}
}
