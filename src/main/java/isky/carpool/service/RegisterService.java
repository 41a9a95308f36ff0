/*
 * Drives user registration: checking whether a user exists, sending a validation code, and
 * registering, each as a request on a new background thread whose result goes to the
 * UIDataInterface in delegate. Callers take the shared instance from getInstance and set delegate
 * first; with no delegate, a method prints a console line and sends nothing. The success tags
 * differ per call (11, 1, 0), and destroy clears the shared instance so the next getInstance
 * starts without a delegate.
 */
package isky.carpool.service;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.help.tool.URLTool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class RegisterService {
	private static RegisterService service;
	public UIDataInterface delegate;

	public static RegisterService getInstance() {
		if (service == null) {
			service = new RegisterService();
		}
		return service;
	}

	public void IsExistThisUser(String values) {
		// Unlike the other methods, values is the entire request path handed to URLTool with a
		// null body, so the caller must build the servlet name and query string itself.
		final String temp = values;
		if(delegate == null){
			System.out.println("RegisterService-->IsExistThisUser-->delegate为null");
		}else{
			new Thread() {

				@Override
				public void run() {
					URLTool.request(temp, null,512,new URLHandleListener() {
								@Override
								public void onURLLinkExcetpion(MalformedURLException e) {
									// Here both malformed-URL and I/O failures use code 6 and only
									// a timeout uses 5; the messages ask the user to fetch again.
									delegate.onRequestFailed("手机网络异常，请再获取一次", 6);
								}
								
								@Override
								public void onURLIOException(IOException e) {
									delegate.onRequestFailed("发送失败，请再获取一次", 6);
								}
								
								@Override
								public void onURLConnectTimeOut(SocketTimeoutException e) {
									delegate.onRequestFailed("请求超时，请再获取一次", 5);
								}
								
								@Override
								public void onURLConnected(String response) {
									// Tag 11 marks the answer to the existence check.
									delegate.onDataArrived(response, 11);
								}
								
								@Override
								public void onURLConnectFailed() {
									delegate.onRequestFailed("服务器繁忙，请再获取一次", 6);
								}
							});
				}

			}.start();
		}
	}
	
	public void SendValidateCode(String values) {
		if(delegate == null){
			System.out.println("RegisterService-->SendValidateCode-->delegate为null");
		}else{
			final String temp = values;
			new Thread() {
	
				@Override
				public void run() {
					// values is sent as the body to SendMessageServlet; the failure codes match
					// IsExistThisUser.
					URLTool.request("SendMessageServlet", temp,512,new URLHandleListener() {
								@Override
								public void onURLLinkExcetpion(MalformedURLException e) {
									delegate.onRequestFailed("手机网络异常，请再获取一次", 6);
								}
								
								@Override
								public void onURLIOException(IOException e) {
									delegate.onRequestFailed("发送失败，请再获取一次", 6);
								}
								
								@Override
								public void onURLConnectTimeOut(SocketTimeoutException e) {
									delegate.onRequestFailed("请求超时，请再获取一次", 5);
								}
								
								@Override
								public void onURLConnected(String response) {
									//发送成功
									delegate.onDataArrived(response, 1);
								}
								
								@Override
								public void onURLConnectFailed() {
									delegate.onRequestFailed("服务器繁忙，请再获取一次", 6);
								}
							});
				}
	
			}.start();
		}
	}
	
	public void RegisterUser(String values) {
		if(delegate == null){
			System.out.println("RegisterService-->RegisterUser-->delegate为null");
		}else{
			final String temp = values;
			new Thread() {
	
				@Override
				public void run() {
					URLTool.request("RegisterServlet", temp,512,new URLHandleListener() {
								@Override
								public void onURLLinkExcetpion(MalformedURLException e) {
									// Registration uses codes 3 and 4 as publishing does, but
									// reports a timeout as 6, the same code as a failed
									// connection.
									delegate.onRequestFailed("网络异常，请再试一次", 3);
								}
								
								@Override
								public void onURLIOException(IOException e) {
									delegate.onRequestFailed("数据读取异常，请再试一次", 4);
								}
								
								@Override
								public void onURLConnectTimeOut(SocketTimeoutException e) {
									delegate.onRequestFailed("请求超时，请再试一次", 6);
								}
								
								@Override
								public void onURLConnected(String response) {
									// Tag 0 marks the registration response.
									delegate.onDataArrived(response, 0);
								}
								
								@Override
								public void onURLConnectFailed() {
									delegate.onRequestFailed("服务器繁忙，请再试一次", 6);
								}
							});
				}
	
			}.start();
		}
	}
	
	public void destroy(){
		service = null;
	}

}
