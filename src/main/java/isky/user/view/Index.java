/*
 * A splash entry activity that shows the logo while background threads start the voice helper,
 * handle install registration and auto-login, and time the exit. A first-run flag in the "first"
 * preferences adds a home-screen shortcut once. The install thread chooses the next screen: Help
 * when the stored install version differs from the current one, after recording the version and
 * posting device details, otherwise Main. The timer thread opens that screen and finishes this
 * activity.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.almefen.tools.VoiceHelper;

import isky.app.config.MyApp;
import isky.app.interfaceDefine.URLHandleListener;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.ScreenDisplay;
import isky.help.tool.URLTool;
import isky.sqlite.tool.InstallManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * 程序入口，显示程序Logo
 *
 */
@SuppressLint("HandlerLeak")
public class Index extends Activity{
	
	/**
	 * Filled by IsInstanced, so it has to run before RecordInstallInfo and RegisterMobileInfo read
	 * it.
	 */
	private String currVersion = "";					//当前软件版本号
	
	/**
	 * Shared by the install thread and the timer thread; volatile so that each thread sees the
	 * other's writes.
	 */
	private volatile int stay_second = 0;
	
	/**
	 * Its target class is set by the install thread and read by the timer thread, which waits
	 * while the component is still null.
	 */
	Intent intent = new Intent();
	
	/**
	 * Only logs the voice helper's connection result. Connect, disconnect and error each have a
	 * message, and any other code is logged as an unknown failure.
	 */
	private Handler helperHandler = new Handler(){
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				try
				{
					switch(msg.what)
					{
						case VoiceHelper.WHAT_ON_CONNECT:
							System.out.println("成功连接到云讯通服务器，注册成功");
							break;
						case VoiceHelper.WHAT_ON_DISCONNECT:
							System.out.println("连接到云讯通服务器失败，注册失败");
							break;
						case VoiceHelper.WHAT_ON_ERROR:
							System.out.println("连接云讯通服务器发生错误，注册失败");
							break;
						default:
							System.out.println("连接云讯通服务器发生未知异常，注册失败");
							break;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				SharedPreferences preferences = getSharedPreferences("first",Context.MODE_PRIVATE);
				// The key is read and written as "isfrist" in both places, so the shortcut is
				// added only on the first launch.
				boolean isFirst = preferences.getBoolean("isfrist", true);
				if(isFirst)
				{
					CommonMethod.addShortcut(Index.this);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("isfrist", false);
					editor.commit();
				}
			}
			
		});
		//每次加载主页显示完毕后判断一次是否登录平台
		Init();
	}
	
	private void Init()
	{
		//初始化云讯通服务，连接云讯通服务器，注册座席
		new Thread(){
			@Override
			public void run() {
				//初始化语音助手
				MyApp.getInstance().initVoiceHelper(helperHandler);
			}
		}.start();
		new Thread(){

			@Override
			public void run() {
				//注册安装信息
				if(!IsInstanced())
				{
					try {
						InstallManager.RecordInstallInfo(currVersion);
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
					//注册手机重要信息
					RegisterMobileInfo();
					// Help is shown when there is no matching install record, which covers a fresh
					// install and a version change.
					intent.setClass(Index.this, Help.class);
				}
				else
				{
					intent.setClass(Index.this, Main.class);
				}
				CommonMethod.AutoLogin(Index.this, Index.this, 1);
				// Pushes the counter to its limit once auto-login returns, so the timer loop can
				// end at its next check instead of waiting the full ten seconds.
				stay_second = 10;
				Log.i("enter", "自动登录完毕");
			}
			
		}.start();
		// Counts up once per second and leaves after about 10 seconds, opening the activity
		// chosen above; it waits on until the other thread has chosen it.
		new Thread(){
			@Override
			public void run() {
				stay_second = 0;
				while(stay_second<10 || intent.getComponent()==null)
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
					stay_second++;
					Log.i("enter", "second: "+stay_second);
				}
				
				Log.i("enter", "超过10秒自动关闭页面");
				Index.this.startActivity(Index.this.intent);
		        Index.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				Index.this.finish();
			}
			
		}.start();
	}
	
	/**
	 * Reports whether the stored install version equals the running app's version name; a read
	 * failure counts as not installed. It also sets currVersion as a side effect.
	 */
	public boolean IsInstanced() {
		boolean flag = false;
		try {
			//判断是否安装
			String version = InstallManager.ReadInstallInfo();
			currVersion = CommonMethod.getAppVersionName(this);
			if(version.equals(currVersion))
				flag = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return flag;
	}
	
	//注册手机信息
	public void RegisterMobileInfo() {
		// Builds an '&'-separated record: device id, version, the constant 3, event id, 'd', local
		// IP, 1, OS release, display info and 'd'.
		String entity = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()+
				'&' + currVersion + '&' + 3 + '&' +  CommonHelper.event_id + '&' +
				'd' + '&' + CommonMethod.getLocalIp() + "&1&" + Build.VERSION.RELEASE + '&' +
				ScreenDisplay.getDisplay(this) + "&d";
		
		// Sent without handling the reply; every callback is empty, so failures are ignored.
		URLTool.request("InstanllServlet", entity, 0, new URLHandleListener(){

			@Override
			public void onURLConnectFailed() {}

			@Override
			public void onURLConnected(String message) {}

			@Override
			public void onURLIOException(IOException e) {}

			@Override
			public void onURLLinkExcetpion(MalformedURLException e) {}

			@Override
			public void onURLConnectTimeOut(SocketTimeoutException e) {}
			
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
