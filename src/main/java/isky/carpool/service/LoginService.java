/*
 * Sends login and password-reset requests to the server, each on its own new thread, and passes
 * the outcome to the UI through delegate. getInstance keeps one shared instance until destroy
 * drops it, and delegate must be set first, or the request methods print a message and return.
 * Success goes to onDataArrived with returnType 0 for login and 1 for the new-password request.
 * Each failure kind sends a user-facing retry message with its own code.
 */
package isky.carpool.service;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.help.tool.URLTool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/** 登陆中心服务处理类，用于处理登陆以及登陆忘记密码
 * */
public class LoginService {
	/**
	 * Shared instance held in a static field and cleared by destroy.
	 */
	private static LoginService service;
	
	public UIDataInterface delegate;
	
	public static LoginService getInstance()
	{
		if(service==null)
			service = new LoginService();
		return service;
	}
	
	/**用户登陆网络请求，回调returnType为0
	 * @param params 用户登陆时的上行参数
	 * */
	public void UserLogin(final String params)
	{
		if(delegate==null)
		{
			System.out.println("LoginService-->UserLogin-->delegate为null");return;
		}
		Thread th = new Thread()
		{
			@Override
			public void run(){
				// params is passed to URLTool as given, and 1024 sets the response buffer size.
				URLTool.request("LoginServlet",params, 1024, new URLHandleListener() {
					@Override
					public void onURLConnectTimeOut(SocketTimeoutException socketTimeOutException) {
						// The failure codes 5, 6, 3 and 4 are the same ones used by
						// SendNewLoginPwd and CommService; only the messages shown to the user
						// differ.
						delegate
								.onRequestFailed(
										"请求超时，请再试一次",
										5);
					}

					@Override
					public void onURLConnectFailed() {
						delegate
								.onRequestFailed(
										"服务器繁忙，请再试一次",
										6);
					}

					@Override
					public void onURLLinkExcetpion(MalformedURLException malformedURLException) {
						delegate
								.onRequestFailed(
										"网络异常，请再试一次",
										3);
					}

					@Override
					public void onURLIOException(IOException ioException) {
						delegate
								.onRequestFailed(
										"读取数据异常，请再试一次",
										4);
					}

					@Override
					public void onURLConnected(String str) {
						delegate.onDataArrived(str, 0);
					}
				});

			}
		};
		th.start();
	}
	
	/**发送新的登陆密码请求，回调returnType为1
	 * @param params 上行参数
	 * */
	public void SendNewLoginPwd(final String params)
	{
		if(delegate==null)
		{
			System.out.println("LoginService-->SendNewLoginPwd-->delegate为null");return;
		}
		Thread th = new Thread()
		{
			@Override
			public void run()
			{
				// The reset response uses a smaller buffer of 512.
				URLTool.request("SendMessageServlet",params, 512, new URLHandleListener() {
					@Override
					public void onURLLinkExcetpion(MalformedURLException exception) {
						delegate
								.onRequestFailed(
										"网络不稳定，请再试一次",
										3);
					}

					@Override
					public void onURLIOException(IOException ioException) {
						delegate
								.onRequestFailed(
										"数据读取异常，请再试一次",
										4);
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException socketTimeOutException) {
						delegate
								.onRequestFailed(
										"请求超时，请再试一次",
										5);
					}

					@Override
					public void onURLConnectFailed() {
						delegate
								.onRequestFailed(
										"服务器繁忙，请再试一次",
										6);
					}

					@Override
					public void onURLConnected(String result) {
						delegate.onDataArrived(result, 1);
					}
				});

			}
		};
		th.start();
	}

	/**
	 * Clears the static reference, so the next getInstance starts with a new instance and no
	 * delegate.
	 */
	public void destroy()
	{
		service = null;
	}
}
