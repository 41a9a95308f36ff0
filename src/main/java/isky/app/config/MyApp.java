/*
 * Restores the logged-in user at startup from preferences "loginUser"/"userInfo" and copies its ID
 * into CommonHelper.user_id. It exposes the application through a static instance. On request it
 * creates the shared VoiceHelper on the main thread, and it offers toast, audio-mode and
 * user-agent helpers.
 */
package isky.app.config;

import android.app.Application;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.almefen.tools.VoiceHelper;
import com.google.gson.Gson;

import isky.entity.bean.User;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;

/**
 * 程序全局对象：当前登录用户与语音助手
 */
public class MyApp extends Application {

	private static MyApp instance;

	/**
	 * 当前登录用户，未登录时为null或用户ID为0
	 */
	public User loginUser;

	private VoiceHelper voiceHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 恢复上次保存的登录用户
		String userInfo = getSharedPreferences("loginUser", MODE_PRIVATE).getString("userInfo", "");
		try {
			// Gson returns null for the empty default string, so a first run leaves loginUser
			// null; malformed JSON ends up null as well through the catch.
			loginUser = new Gson().fromJson(userInfo, User.class);
		} catch (Exception e) {
			loginUser = null;
		}
		if (loginUser != null)
			CommonHelper.user_id = loginUser.getUserId();
	}

	public static MyApp getInstance() {
		return instance;
	}

	/**
	 * 初始化语音助手，可在任意线程调用；助手在主线程创建
	 */
	public void initVoiceHelper(final Handler handler) {
		// Because the helper is built in a posted runnable, getVoiceHelper can still return null
		// right after this call returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				voiceHelper = new VoiceHelper(getApplicationContext(), handler);
			}
		});
	}

	public VoiceHelper getVoiceHelper() {
		return voiceHelper;
	}

	public String getUser_Agent() {
		// Gives model;release;versionName, and the version falls back to "1.0".
		return Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + CommonMethod.getAppVersionName(this);
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void setAudioMode(int mode) {
		((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(mode);
	}
}
