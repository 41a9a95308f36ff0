/*
 * Sends profile updates and login-password changes for the current user to the server, and each
 * call starts its own background thread. One shared instance comes from getInstance and is cleared
 * by destroy. UpdateUserInfo reports through the public delegate, which must be set before the
 * call. ModifyUserLoginPwd reports through the caller's Handler and, on success, rewrites the
 * cached login string, the application's loginUser and the "userInfo" JSON in the "loginUser"
 * preferences.
 */
package isky.carpool.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import isky.app.config.MyApp;
import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.entity.bean.User;
import isky.help.tool.CommonMethod;
import isky.help.tool.URLTool;
import isky.help.tool.UserInfoManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * 个人中心业务逻辑处理
 */
public class UpdateUserService {
	
	private static UpdateUserService service;

	//界面更新委托事件，提供更新数据与异常信息反馈
	public UIDataInterface delegate;
	
	/**
	 * 创建本类单例
	 */
	public static UpdateUserService getInstance() {
		// Creates the instance on first use. After destroy, the next call builds a new one whose
		// delegate is null again.
		if(service == null) {
			service = new UpdateUserService();
		}
		return service;
	}
	
	/**
	 * 更新车主/乘客的基本信息
	 */
	public void UpdateUserInfo(final String params) {
		// With no delegate there is nowhere to report, so the call only logs and returns without
		// sending a request.
		if(delegate == null) {
			System.out.println("UpdateUserService-->UpdateUserInfo-->delegate为null");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// The raw response goes to onDataArrived with code 0. Each failure kind goes to
				// onRequestFailed with its own message and a code from 3 to 6.
				URLTool.request("PersonInfoServlet", params, 
						512, new URLHandleListener() {
							
					public void onURLLinkExcetpion(MalformedURLException mue) {
						delegate.onRequestFailed("网络连接异常，请再试一次", 
								3);
					}
							
					public void onURLIOException(IOException ie) {
						delegate.onRequestFailed("数据读取异常，请再试一次", 
								4);
					}
							
					public void onURLConnected(String result) {
						delegate.onDataArrived(result, 0);
					}
							
					public void onURLConnectTimeOut(SocketTimeoutException ste) {
						delegate.onRequestFailed("请求超时，请再试一次", 
								5);
					}
							
					public void onURLConnectFailed() {
						delegate.onRequestFailed("服务器繁忙，请再试一次", 
								6);
					}
				});
			}
 		}.start();	
	}
	
	/**
	 * 修改登录密码
	 */
	public void ModifyUserLoginPwd(final Activity act, final String params, 
			final Handler handler, final int errorWhat, final int successWhat, 
			final User user, final Object obj, final String newPwd) {
		// Created on the calling thread, which must therefore be able to show UI; the worker
		// dismisses it once the request call returns.
		final ProgressDialog proDialog = ProgressDialog.show(act, "", "正在更新个人登录密码...");
		proDialog.show();
		
		new Thread() {
			@Override
			public void run() {
				URLTool.request("ModifyLoginPwdServlet", params, 
						512, new URLHandleListener() {
							
					public void onURLLinkExcetpion(MalformedURLException mue) {
						Message msg = handler.obtainMessage(errorWhat, 
								"服务器忙，请稍后再试");
						msg.sendToTarget();
					}
							
					public void onURLIOException(IOException ie) {
						Message msg = handler.obtainMessage(errorWhat, 
								"服务器忙，请稍后再试");
						msg.sendToTarget();
					}
							
					public void onURLConnected(String result) {
						// A response that is not an integer stays at -1 and is handled like any
						// negative code, as a server error. 0 means the change was refused, and
						// any positive value means success.
						int returnCode = -1;
						try{
							returnCode = Integer.parseInt(result);
						} catch(Exception e) {}
						
						if(returnCode < 0) {
							Message msg = handler.obtainMessage(errorWhat, 
									"服务器忙，请稍后再试");
							msg.sendToTarget();
						} else if(returnCode == 0) {
							Message msg = handler.obtainMessage(errorWhat, 
									"修改失败，请再试一次");
							msg.sendToTarget();
						} else {
							/* 1、更新缓存在手机文件的登录信息（账号+密码） */
							String loginfo = UserInfoManager.ReadUserLoginInfo();
							// The cached login string is split on "&". Only when it has exactly
							// two parts is anything updated or posted; otherwise the handler gets
							// no message and only the dialog closes.
							String[] temp = loginfo.split("&");
							switch(temp.length) {
								case 2:
									String userName = temp[0];
									// Keeps the stored name and swaps in newPwd, so "user1&old" is
									// recorded again as "user1&" followed by the new password.
									String userPass = newPwd;
									user.setUserPwd(userPass);
									((MyApp)act.getApplication()).loginUser = user;
									CommonMethod.RecordUserLoginInfo(userName + "&" + userPass);
									
									/* 2、如果该用户未修改密码信息，则需要更新登录的返回成功信息 */
									if(!user.getIsModifyed()) {
										user.setIsModifyed(1);
									}
									
									SharedPreferences users = act.getSharedPreferences("loginUser", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = users.edit();
									// Saves the whole updated user, including the changed password
									// and the modified flag, so the stored JSON matches the
									// in-memory user.
									editor.putString("userInfo", new Gson().toJson(user));
									editor.commit();
									
									// Two messages are posted in order: the success text on
									// errorWhat, then obj on successWhat.
									Message msg = handler.obtainMessage(
											errorWhat, "密码修改成功");
									msg.sendToTarget();
									
									/* 3、通知调用方修改成功 */
									handler.obtainMessage(successWhat, obj).sendToTarget();
									break;
							}
						}
					}
							
					public void onURLConnectTimeOut(SocketTimeoutException ste) {
						Message msg = handler.obtainMessage(errorWhat, 
								"请求超时，请稍后再试");
						msg.sendToTarget();
					}
							
					public void onURLConnectFailed() {
						Message msg = handler.obtainMessage(errorWhat, 
								"服务器忙，请稍后再试");
						msg.sendToTarget();
					}
				});
				// Runs after URLTool.request returns, whichever callback fired.
				if(proDialog != null) proDialog.dismiss();
			}
		}.start();
	}
	
	public void destroy() {
		service = null;
	}
}
