/*
 * First-use guide. An empty mobile field goes straight to Main, and an invalid number shows a
 * toast. A valid number is sent to RegisterServlet on a worker thread. A response containing
 * existUser or newUser opens MobileNumValidate with the number, nickname and flags, while any
 * other response or network failure shows a toast. Both outcome paths post back through
 * runOnUiThread, since the callbacks can run off the UI thread.
 */
package isky.user.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import isky.app.interfaceDefine.URLHandleListener;
import isky.help.tool.URLTool;
import isky.help.tool.ValidateTool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * 首次使用引导：填写昵称和手机号后验证手机号（注册或登录），不填手机号则直接进入主页
 */
public class Help extends Activity {

	private EditText etNickName, etMobileNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		etNickName = (EditText) findViewById(R.help_id.etNickName);
		etMobileNum = (EditText) findViewById(R.help_id.etMobileNum);
	}

	/**
	 * 进入：没有手机号时进入主页，否则判断是新用户还是老用户后验证手机号
	 */
	public void EntryMain(View v) {
		final String mobile = etMobileNum.getText().toString().trim();
		// The length is checked after trimming, so spaces alone count as empty and lead to Main.
		if (mobile.length() == 0) {
			startActivity(new Intent(this, Main.class));
			finish();
		} else if (!ValidateTool.ValidateMobileNum(mobile)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else {
			new Thread() {
				public void run() {
					URLTool.request("RegisterServlet?loginId=" + mobile, null, 512, new URLHandleListener() {
						@Override
						public void onURLConnected(String response) {
							// newUser wins, so a response containing both markers is treated as a
							// new user.
							if (response.contains("existUser") || response.contains("newUser"))
								OpenMobileNumValidate(mobile, response.contains("newUser"));
							else
								ShowToast("验证手机号失败，请再试一次");
						}

						@Override
						public void onURLConnectFailed() {
							// A connect failure shows the same message as a malformed URL.
							ShowToast(getString(R.string.MalformedURLException));
						}

						@Override
						public void onURLConnectTimeOut(SocketTimeoutException e) {
							ShowToast(getString(R.string.handlerTimeOut));
						}

						@Override
						public void onURLLinkExcetpion(MalformedURLException e) {
							ShowToast(getString(R.string.MalformedURLException));
						}

						@Override
						public void onURLIOException(IOException e) {
							ShowToast(getString(R.string.IOException));
						}
					});
				}
			}.start();
		}
	}

	private void OpenMobileNumValidate(final String mobile, final boolean isNewUser) {
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Help.this, MobileNumValidate.class);
				intent.putExtra("loginId", mobile);
				intent.putExtra("nickName", etNickName.getText().toString().trim());
				intent.putExtra("isNewUser", isNewUser);
				intent.putExtra("isHelp", true);
				// isSwitch copies isNewUser, so it is true only for new users.
				intent.putExtra("isSwitch", isNewUser);
				startActivity(intent);
				// Finishing removes the guide from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		});
	}

	private void ShowToast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(Help.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
