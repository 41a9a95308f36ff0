/*
 * Sends a user recommendation to UpdateVersionServlet on a background thread and reports the
 * result to a settable UIDataInterface, using a lazily created shared instance that destroy
 * clears.
 */
package isky.carpool.service;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.help.tool.URLTool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class RecommodService {
	private static RecommodService service;
	public UIDataInterface delegate;

	public static RecommodService getInstance() {
		if (service == null) {
			service = new RecommodService();
		}
		return service;
	}

	public void UserRecommend(String values) {
		// Without a delegate, the request is skipped and only a console line is printed.
		if(delegate == null){
			System.out.println("RecommodService-->UserRecommend-->delegate为null");
		}else{
			final String temp = values;
			new Thread() {
				@Override
				public void run() {
					// values is posted unchanged; success carries tag 1, and failures use code 3
					// for a malformed URL, 4 for I/O, 5 for a timeout and 6 for a failed
					// connection.
					URLTool.request("UpdateVersionServlet", temp, 512,new URLHandleListener() {
						
						@Override
						public void onURLLinkExcetpion(MalformedURLException e) {
							delegate.onRequestFailed("网络异常，请再试一次", 3);
						}
						
						@Override
						public void onURLIOException(IOException e) {
							delegate.onRequestFailed("数据读取异常，请再试一次", 4);
						}
						
						@Override
						public void onURLConnectTimeOut(SocketTimeoutException e) {
							delegate.onRequestFailed("请求超时，请再试一次", 5);
						}
						
						@Override
						public void onURLConnected(String response) {
							delegate.onDataArrived(response, 1);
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
