/*
 * Posts a carpool search to SearchServlet on a background thread and hands the response, or an
 * error message and code, to the UIDataInterface in delegate; the shared instance is created
 * lazily and cleared by destroy.
 */
package isky.carpool.service;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.help.tool.URLTool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class SearchService {

	static SearchService service;
	
	public UIDataInterface delegate; 
	
	public static SearchService getInstance() {
		if (service == null) {
			service = new SearchService();
		}
		return service;
	}

	/**搜索拼车信息*/
	public void getCarpoolInfos(String values){
		if(delegate == null){
			System.out.println("NeiUserDetailService-->getOutsideCarpoolInfos-->delegate为null");
		}else{
			final String temp = values;
			new Thread() {
				@Override
				public void run() {
					// Passes 10240 where the other services pass 512. Codes here: 6 for a
					// malformed URL and for a timeout, 4 for I/O, 3 for a failed connection;
					// success carries tag 1.
					URLTool.request("SearchServlet", temp,10240,new URLHandleListener() {
						@Override
						public void onURLLinkExcetpion(MalformedURLException e) {
							delegate.onRequestFailed("服务器繁忙，请手动再次加载", 6);
						}
						
						@Override
						public void onURLIOException(IOException e) {
							delegate.onRequestFailed("数据读取异常，请手动再次加载", 4);
						}
						
						@Override
						public void onURLConnected(String response) {
							delegate.onDataArrived(response, 1);
						}
						
						@Override
						public void onURLConnectFailed() {
							delegate.onRequestFailed("网络异常，请手动再次加载", 3);
						}
						
						@Override
						public void onURLConnectTimeOut(SocketTimeoutException e) {
							delegate.onRequestFailed("请求超时，请手动再次加载", 6);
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
