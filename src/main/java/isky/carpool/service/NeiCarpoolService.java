/*
 * Fetches carpool lists from SearchServlet on a new thread and returns them to the UI through
 * delegate. The caller-supplied carpool_type, 1 for city and 2 for long distance, is passed back
 * as the code in every callback, so one delegate can tell which list a response or failure belongs
 * to. A response that CommonMethod.isEmptyString treats as empty goes to onDataEmpty instead of
 * onDataArrived.
 */
package isky.carpool.service;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.help.tool.CommonMethod;
import isky.help.tool.URLTool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/** 同城拼车信息服务类，统一从SearchServlet中去请求
 */
public class NeiCarpoolService {
	private static NeiCarpoolService service;
	
	public UIDataInterface delegate;
	
	public static NeiCarpoolService getInstance()
	{
		if(service==null)
			service = new NeiCarpoolService();
		return service;
	}
	
	/**请求拼车信息，回调returnType为carpool_type
	 * @param params 上行参数
	 * @param carpool_type 1为同城拼车，2为长途拼车
	 * */
	public void getNeiCarpoolInfos(final String params,final int carpool_type)
	{
		if(delegate==null)
		{
			System.out.println("NeiCarpoolService-->getNeiCarpoolInfos-->delegate为null");return;
		}
		Thread th = new Thread()
		{
			@Override
			public void run()
			{
				//返回信息可能很大，缓冲区定为10k
				URLTool.request("SearchServlet",params,10240, new URLHandleListener() {
					@Override
					public void onURLLinkExcetpion(MalformedURLException exception) {
						delegate
								.onRequestFailed(
										"网络连接异常，请手动刷新重新加载",
										carpool_type);
					}

					@Override
					public void onURLIOException(IOException ioException) {
						delegate
								.onRequestFailed(
										"数据读取异常，请手动刷新再次加载",
										carpool_type);
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException socketTimeOutException) {
						delegate
								.onRequestFailed(
										"请求超时，请手动刷新再次加载",
										carpool_type);
					}

					@Override
					public void onURLConnectFailed() {
						delegate
								.onRequestFailed(
										"服务器繁忙，请再试一次",
										carpool_type);
					}

					@Override
					public void onURLConnected(String str) {
						// For an empty response, types 1 and 2 each get their own message; any
						// other type falls to default, and the delegate hears nothing.
						if(CommonMethod.isEmptyString(str)) {
							switch (carpool_type) {
							case 1:
								delegate
								.onDataEmpty("为查找到附近的同城拼车信息",
										carpool_type);
								break;
							case 2:
								delegate
								.onDataEmpty("为查找到附近的长途拼车信息",
										carpool_type);
								break;
							default:
								break;
							}
						} else {
							delegate.onDataArrived(str, carpool_type);
						}
					}
				});

			}
		};
		th.start();
	}
	
	/**
	 * Drops the shared instance; the next getInstance creates a new one whose delegate must be set
	 * again.
	 */
	public void destroy()
	{
		service = null;
	}
}
