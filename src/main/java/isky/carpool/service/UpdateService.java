/*
 * Posts an edit of carpool information to the Update endpoint on a background thread and reports
 * the result to the UIDataInterface in delegate, using a lazily created shared instance that
 * destroy clears.
 */
package isky.carpool.service;

import android.util.Log;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.help.tool.URLTool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class UpdateService {

	private static UpdateService service;

	public static UpdateService getInstance() {
		if (service == null) {
			service = new UpdateService();
		}
		return service;
	}

	public UIDataInterface delegate;

	/**
	 * @param params
	 *            request参数 更新拼车信息
	 * */
	public void UpdateCarpoolInfo(String params, final boolean isSwitch) {
		// With no delegate, only a log line is written and nothing is sent.
		if (delegate == null) {
			Log.i("update", "UpdateService-->UpdateInnerInfo-->delegate为null");
		} else {
			final String temp = params;
			new Thread() {
				@Override
				public void run() {
					URLTool.request("Update", temp,
							512, new URLHandleListener() {

								@Override
								public void onURLLinkExcetpion(
										MalformedURLException e) {
									delegate.onRequestFailed("网络异常，请再试一次",
											3);
								}

								@Override
								public void onURLIOException(IOException e) {
									delegate.onRequestFailed(
											"未能提交数据到服务器，发布失败，请再试一次", 4);
								}

								@Override
								public void onURLConnectTimeOut(
										SocketTimeoutException e) {
									delegate.onRequestFailed("请求超时，请再试一次", 5);
								}

								@Override
								public void onURLConnected(String response) {
									// isSwitch, captured from the call, only picks the success
									// tag: true gives 0 and false gives 1; failures use codes 3 to
									// 6 either way.
									if (isSwitch) {
										delegate.onDataArrived(response, 0);
									} else {
										delegate.onDataArrived(response, 1);
									}

								}

								@Override
								public void onURLConnectFailed() {
									delegate.onRequestFailed("服务器繁忙，请再试一次",
											6);
								}
							});
				}
			}.start();
		}
	}

	public void destroy() {
		service = null;
	}
}
