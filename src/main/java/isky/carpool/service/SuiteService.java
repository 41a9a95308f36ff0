/*
 * Fetches carpool details and search results from the server and hands them to a listener stored
 * in delegate. Callers get the shared instance via getInstance, set delegate, then call one of the
 * fetch methods; each one returns immediately if delegate is null. Each fetch builds a request and
 * runs URLTool.request on a new Thread. The outcome is passed to delegate as onRequestFailed,
 * onDataEmpty, onItemRefreshDataArrived or onDataArrived, with a numeric code that tells the
 * listener which request produced it.
 */
package isky.carpool.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.help.tool.CommonHelper;
import isky.help.tool.URLTool;
import isky.user.view.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * 拼车业务服务类
 * 
 */
public class SuiteService {

	/**
	 * Lazily created shared instance; destroy sets it back to null, so the next getInstance builds
	 * a fresh object whose delegate is unset.
	 */
	static SuiteService service;
	/**
	 * Receives every result and error. It is checked only once, before the worker thread starts,
	 * so it must stay set until the callbacks have run.
	 */
	public UIDataInterface delegate;

	/**
	 * Creates the instance on first call and returns the same object until destroy clears it.
	 */
	public static SuiteService getInstance() {

		if (service == null)
			service = new SuiteService();
		return service;
	}

	/**
	 * Loads one carpool record for an edit screen. isInner picks the city or cross-city servlet,
	 * isDriver picks the driver or passenger variant, and index is passed back untouched so the
	 * listener knows which list item to refresh.
	 */
	public void getEditCarpoolDetailInfo(Context c,
			final int p_info_id, final boolean isInner,
			final boolean isDriver, final int index) {

		// Without a delegate there is nowhere to report results, so the request is skipped and no
		// dialog is shown.
		if (delegate == null) {

			System.out
					.println("SuiteService-->getEditCarpoolDetailInfo-->delegate为null");
			return;
		}

		// The modal dialog covers the whole request; the worker thread closes it once
		// URLTool.request returns.
		final ProgressDialog dialog = ProgressDialog.show(c, "",
				c.getString(R.string.loadingCarpoolDetailInfo));
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {

				// Back only closes the dialog. The worker thread keeps running and still reports
				// to delegate.
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					if (dialog != null)
						dialog.dismiss();
				}
				// Returning false leaves the key event unconsumed, so normal handling of the key
				// continues.
				return false;
			}
		});

		new Thread() {

			public void run() {

				String urlStr;

				// Example: isInner=true, isDriver=false, p_info_id=5 gives
				// "CityCarpoolServlet?handleParams=PassengerCityCarpoolDetailInfo&p_info_id=5&p_user_id="
				// followed by CommonHelper.user_id.
				if (isInner) {

					urlStr = "CityCarpoolServlet?handleParams=";
					if (isDriver)
						urlStr += "DriverCityCarpoolDetailInfo";
					else
						urlStr += "PassengerCityCarpoolDetailInfo";
					urlStr = urlStr + "&p_info_id=" + p_info_id + "&p_user_id="
							+ CommonHelper.user_id;
				} else {

					// The cross-city action names begin with a lowercase letter, unlike the city
					// ones above.
					urlStr = "CrossCityCarpoolServlet?handleParams=";
					if (isDriver)
						urlStr += "driverCrossCityCarpoolDetailInfo";
					else
						urlStr += "passengerCrossCityCarpoolDetailInfo";
					urlStr = urlStr + "&p_info_id=" + p_info_id + "&p_user_id="
							+ CommonHelper.user_id;
				}

				System.out.println(urlStr);

				URLTool.request(urlStr, null, 2048, new URLHandleListener() {

					// Every failure callback reports code 6. The message varies by failure kind
					// and by the isInner/isDriver combination.
					public void onURLConnectTimeOut(SocketTimeoutException ste) {

						if (isInner) {
							if (isDriver)
								delegate.onRequestFailed("向服务器请求连接超时，查询车主同城拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("向服务器请求连接超时，查询乘客同城拼车的详细信息失败", 6);
						} else {
							if (isDriver)
								delegate.onRequestFailed("向服务器请求连接超时，查询车主长途拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("向服务器请求连接超时，查询乘客长途拼车的详细信息失败", 6);
						}
					}

					public void onURLConnectFailed() {

						if (isInner) {
							if (isDriver)
								delegate.onRequestFailed("向服务器请求连接失败，查询车主同城拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("向服务器请求连接失败，查询乘客同城拼车的详细信息失败", 6);
						} else {
							if (isDriver)
								delegate.onRequestFailed("向服务器请求连接失败，查询车主长途拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("向服务器请求连接失败，查询乘客长途拼车的详细信息失败", 6);
						}
					}

					public void onURLLinkExcetpion(MalformedURLException mue) {

						if (isInner) {
							if (isDriver)
								delegate.onRequestFailed("网络连接异常，查询车主同城拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("网络连接异常，查询乘客同城拼车的详细信息失败", 6);
						} else {
							if (isDriver)
								delegate.onRequestFailed("网络连接异常，查询车主长途拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("网络连接异常，查询乘客长途拼车的详细信息失败", 6);
						}
					}

					public void onURLIOException(IOException ioe) {

						if (isInner) {
							if (isDriver)
								delegate.onRequestFailed("数据读取异常，查询车主同城拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("数据读取异常，查询乘客同城拼车的详细信息失败", 6);
						} else {
							if (isDriver)
								delegate.onRequestFailed("数据读取异常，查询车主长途拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("数据读取异常，查询乘客长途拼车的详细信息失败", 6);
						}
					}

					public void onURLConnected(String data) {

						// A null body, an empty body and the literal text "null" are all treated
						// as no record found. They are reported through onDataEmpty with code 2,
						// and no bundle is built.
						if (data == null || data.length() <= 0
								|| data.equals("null")) {
							if (isInner) {
								if (isDriver)
									delegate.onDataEmpty("未查找到车主发布的同城拼车的详细信息",2);
								else
									delegate.onDataEmpty("未查找到乘客发布的同城拼车详细信息",2);
							} else {
								if (isDriver)
									delegate.onDataEmpty("未查找到车主发布的长途拼车的详细信息",2);
								else
									delegate.onDataEmpty("未查找到乘客发布的长途拼车详细信息",2);
							}
							return;
						}

						// The raw response text and the requested id travel together, so the
						// listener can match the data to its record.
						Bundle b = new Bundle();
						b.putString("data", data);
						b.putInt("info_id", p_info_id);

						// Maps the request kind to a type code: city driver 20, city passenger 21,
						// cross-city driver 22, cross-city passenger 23.
						int dataType;
						if (isInner) {
							if (isDriver)
								dataType = 20;
							else
								dataType = 21;
						} else {
							if (isDriver)
								dataType = 22;
							else
								dataType = 23;
						}

						// The edit variant passes 11 here, while getUnReadCarpoolDetailInfo passes
						// 10, so the listener can tell the two callers apart.
						delegate.onItemRefreshDataArrived(index, b,
								11,
								dataType);
					}
				});

				// Runs after URLTool.request returns. Any exception from dismiss is swallowed so
				// the worker thread ends quietly.
				if (dialog != null) {
					try {

						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	/**
	 * Same request and URL scheme as getEditCarpoolDetailInfo, with three differences. It adds the
	 * caller's isRead flag to the result bundle, reports 10 instead of 11, and does not print the
	 * URL.
	 */
	public void getUnReadCarpoolDetailInfo(Context c,
			final int p_info_id, final boolean isInner,
			final boolean isDriver, final int index, final boolean isRead) {

		if (delegate == null) {

			System.out
					.println("SuiteService-->getUnReadCarpoolDetailInfo-->delegate为null");
			return;
		}

		final ProgressDialog dialog = ProgressDialog.show(c, "",
				c.getString(R.string.loadingCarpoolDetailInfo));
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {

					if (dialog != null)
						dialog.dismiss();
				}
				return false;
			}
		});

		new Thread() {

			public void run() {

				String urlStr;

				if (isInner) {

					urlStr = "CityCarpoolServlet?handleParams=";
					if (isDriver)
						urlStr += "DriverCityCarpoolDetailInfo";
					else
						urlStr += "PassengerCityCarpoolDetailInfo";
					urlStr = urlStr + "&p_info_id=" + p_info_id + "&p_user_id="
							+ CommonHelper.user_id;
				} else {

					urlStr = "CrossCityCarpoolServlet?handleParams=";
					if (isDriver)
						urlStr += "driverCrossCityCarpoolDetailInfo";
					else
						urlStr += "passengerCrossCityCarpoolDetailInfo";
					urlStr = urlStr + "&p_info_id=" + p_info_id + "&p_user_id="
							+ CommonHelper.user_id;
				}

				// The failure messages here mention who published the carpool, but the codes match
				// the edit variant: 6 for failures and 2 for empty data.
				URLTool.request(urlStr, null, 2048, new URLHandleListener() {

					public void onURLConnectTimeOut(SocketTimeoutException ste) {

						if (isInner) {
							if (isDriver)
								delegate.onRequestFailed("向服务器请求连接超时，查询车主发布的同城拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("向服务器请求连接超时，查询乘客发布的同城拼车的详细信息失败", 6);
						} else {
							if (isDriver)
								delegate.onRequestFailed("向服务器请求连接超时，查询车主发布的长途拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("向服务器请求连接超时，查询乘客发布的长途拼车的详细信息失败", 6);
						}
					}

					public void onURLConnectFailed() {

						if (isInner) {
							if (isDriver)
								delegate.onRequestFailed("向服务器请求连接失败，查询车主发布的同城拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("向服务器请求连接失败，查询乘客发布的同城拼车的详细信息失败", 6);
						} else {
							if (isDriver)
								delegate.onRequestFailed("向服务器请求连接失败，查询车主发布的长途拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("向服务器请求连接失败，查询乘客发布的长途拼车的详细信息失败", 6);
						}
					}

					public void onURLLinkExcetpion(MalformedURLException mue) {

						if (isInner) {
							if (isDriver)
								delegate.onRequestFailed("网络连接异常，查询车主发布的同城拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("网络连接异常，查询乘客发布的同城拼车的详细信息失败", 6);
						} else {
							if (isDriver)
								delegate.onRequestFailed("网络连接异常，查询车主发布的长途拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("网络连接异常，查询乘客发布的长途拼车的详细信息失败", 6);
						}
					}

					public void onURLIOException(IOException ioe) {

						if (isInner) {
							if (isDriver)
								delegate.onRequestFailed("数据读取异常，查询车主发布的同城拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("数据读取异常，查询乘客发布的同城拼车的详细信息失败", 6);
						} else {
							if (isDriver)
								delegate.onRequestFailed("数据读取异常，查询车主发布的长途拼车的详细信息失败", 6);
							else
								delegate.onRequestFailed("数据读取异常，查询乘客发布的长途拼车的详细信息失败", 6);
						}
					}

					public void onURLConnected(String data) {

						if (data == null || data.length() <= 0
								|| data.equals("null")) {
							if (isInner) {
								if (isDriver)
									delegate.onDataEmpty("未查找到车主发布的同城拼车的详细信息",2);
								else
									delegate.onDataEmpty("未查找到乘客发布的同城拼车的详细信息",2);
							} else {
								if (isDriver)
									delegate.onDataEmpty("未查找到车主发布的长途拼车的详细信息",2);
								else
									delegate.onDataEmpty("未查找到乘客发布的长途拼车详细信息",2);
							}
							return;
						}

						Bundle b = new Bundle();
						b.putString("data", data);
						b.putInt("info_id", p_info_id);
						// isRead is not used in the request; it is only echoed back so the
						// listener can act on the read state of the item.
						b.putBoolean("isRead", isRead);

						int dataType;
						if (isInner) {
							if (isDriver)
								dataType = 20;
							else
								dataType = 21;
						} else {
							if (isDriver)
								dataType = 22;
							else
								dataType = 23;
						}

						// The type codes 20 to 23 are chosen exactly as in
						// getEditCarpoolDetailInfo.
						delegate.onItemRefreshDataArrived(index, b,
								10,
								dataType);
					}
				});

				if (dialog != null) {
					try {

						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	/**
	 * Runs a search with no progress dialog. params is passed to URLTool.request as given, and the
	 * reply goes to delegate.onDataArrived with code 0.
	 */
	public void getSuiteCarpoolInfo(final String params) {

		if (delegate == null) {

			System.out
					.println("SuiteService-->getSuiteCarpoolInfo-->delegate为null");
			return;
		}

		new Thread() {

			public void run() {

				// All failures here report code 3, with a message that asks the user to retry.
				URLTool.request("SearchServlet", params, 10240,
						new URLHandleListener() {

							public void onURLConnectTimeOut(
									SocketTimeoutException ste) {

								delegate.onRequestFailed("请求超时，请手动再次加载", 3);
							}

							public void onURLConnectFailed() {

								delegate.onRequestFailed("服务器繁忙，请再试一次", 3);
							}

							public void onURLLinkExcetpion(
									MalformedURLException mue) {

								delegate.onRequestFailed("网络异常，请手动再次加载", 3);
							}

							public void onURLIOException(IOException ioe) {

								delegate.onRequestFailed("数据读取异常，请手动再次加载", 3);
							}

							// Unlike the detail methods, there is no empty or "null" check here.
							// Whatever text arrives is forwarded as is.
							public void onURLConnected(String data) {

								delegate.onDataArrived(data,
										0);
							}
						});
			}
		}.start();
	}

	/**
	 * Only the static reference is cleared. Threads already started keep their own delegate
	 * reference and still deliver results.
	 */
	public void destroy() {

		service = null;
	}
}
