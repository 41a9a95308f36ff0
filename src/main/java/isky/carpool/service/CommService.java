/*
 * Runs each server request of the carpool screens on its own new thread and reports back through
 * the shared delegate. The single instance comes from getInstance and stays in a static field
 * until destroy clears it. The UI must set delegate before calling a request method; otherwise the
 * method prints a message and returns without starting a thread. getUserCarpoolInfo forwards every
 * outcome, while the two item-refresh methods forward only success, packing the result with its
 * list position into a Bundle for onItemRefreshDataArrived. updateUserLocation opens its own HTTP
 * connection instead of going through URLTool and reports nothing to the UI.
 */
package isky.carpool.service;

import android.os.Bundle;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.URLTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/** 公共请求服务类，主要包括同城拼车与长途拼车的子项查看，用户地理位置的更新，及个人的拼车信息查看。
 * 子项查看的结果通过UIDataInterface的onItemRefreshDataArrived方法通知界面，同城拼车的reqType为0，长途拼车的reqType为1。 */
public class CommService {
	/**
	 * Lazily created shared instance, package-visible and set back to null by destroy.
	 */
	static CommService service;

	/** UI实现的UIDataInterface协议接口，用于把将请求得到的数据通知界面 */
	public UIDataInterface delegate;

	/**
	 * Creates the instance on the first call and returns that same one afterwards until destroy
	 * clears it.
	 */
	public static CommService getInstance() {
		if (service == null)
			service = new CommService();
		return service;
	}

	/** 更新用户的地理位置信息
	 * 
	 * @param lati
	 *            纬度信息
	 * @param longi
	 *            经度信息 */
	public void updateUserLocation(final double lati, final double longi) {
		// The network call runs on a new thread so the caller is not blocked, and each call starts
		// a separate thread.
		Thread th = new Thread() {
			@Override
			public void run() {
				// The query is built before the user check, but it is only sent when
				// CommonHelper.user_id is positive, so a user id of 0 or below ends the thread
				// without any request.
				String urlStr = "PersonInfoServlet?handlerParam="
						+ "location&user_id=" + CommonHelper.user_id + "&lati="
						+ lati + "&longi=" + longi;

				if (CommonHelper.user_id > 0) {
					try {
						// The host comes from URLTool.getServerHost, and the path is fixed to
						// /pinla/servlet/ followed by the query.
						URL url = new URL("http://" + URLTool.getServerHost() + "/pinla/servlet/" + urlStr);
						HttpURLConnection connection = (HttpURLConnection) url
								.openConnection();
						// Stops trying to connect after 10000 ms (10 seconds); that timeout ends
						// up in the SocketTimeoutException catch below.
						connection
								.setConnectTimeout(10000);
						connection.setDoInput(true);
						connection.connect();

						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							// Reads the UTF-8 body line by line with a 2048-char buffer; readLine
							// strips line breaks, so the lines are joined without them.
							BufferedReader br = new BufferedReader(
									new InputStreamReader(connection
											.getInputStream(), "utf-8"),
									2048);
							String str = "";
							while (true) {
								String temp = br.readLine();
								if (temp == null)
									break;
								str += temp;
							}
							try {
								// Keeps only the text between the first "{" and the last "}", so
								// "a{b}c" gives "b"; with no braces, indexOf gives -1+1 = 0 and
								// lastIndexOf gives -1, so substring throws and str becomes empty.
								str = str.substring(str.indexOf("{") + 1,
										str.lastIndexOf("}"));
							} catch (Exception e) {
								str = "";
							}
							// The trimmed text is not passed on: an empty result just ends the
							// thread early, and a non-OK status code skips the reading entirely.
							if (CommonMethod.isEmptyString(str))
								return;
						}
					} catch (MalformedURLException
							| SocketTimeoutException e) {

					} catch (IOException e) {

					}
				}
			}
		};
		th.start();
	}

	/** 获取用户的全部拼车信息
	 * 
	 * @param user_id
	 *            当前用户的user_id */
	public void getUserCarpoolInfo(final int user_id) {
		// Checked once before the thread starts; the callbacks below read the field again when
		// they fire, so a delegate set to null in between is not caught here.
		if (delegate == null) {
			System.out
					.println("CommService-->getUserCarpoolInfo-->delegate为null");
			return;
		}
		Thread th = new Thread() {
			@Override
			public void run() {
				String urlStr = "PersonInfoServlet?handlerParam="
						+ "carpool_new&user_id=" + user_id;

				// The whole query goes in the first argument with null as the parameter string,
				// unlike the SearchServlet calls, which pass the servlet name and the parameters
				// separately; 1024 is the buffer size.
				URLTool.request(urlStr, null,
						1024,
						new URLHandleListener() {

							@Override
							public void onURLConnectTimeOut(
									SocketTimeoutException socketTimeOutException) {
								// Each failure kind passes its own code with no message: 5 for a
								// timeout, 6 for a failed connection, 3 for a malformed URL and 4
								// for an I/O error, the same codes LoginService uses.
								delegate.onRequestFailed(null,
										5);
							}

							@Override
							public void onURLConnectFailed() {
								delegate.onRequestFailed(null,
										6);
							}

							@Override
							public void onURLLinkExcetpion(
									MalformedURLException malformedURLException) {
								delegate.onRequestFailed(null,
										3);
							}

							@Override
							public void onURLIOException(
									IOException ioException) {
								delegate.onRequestFailed(null,
										4);
							}

							@Override
							public void onURLConnected(String str) {
								// The raw response goes to onDataArrived with returnType 1.
								delegate
										.onDataArrived(str,
												1);
							}
						});

			}
		};
		th.start();
	}

	/** 同城拼车的子项查看
	 * 
	 * @param cityName
	 *            城市名
	 * @param leave_addr
	 *            出发地名
	 * @param start_longi
	 *            出发地的经度信息
	 * @param start_lati
	 *            出发地的纬度信息
	 * @param arrive_addr
	 *            到达地名
	 * @param end_longi
	 *            到达地的经度信息
	 * @param end_lati
	 *            到达地的纬度信息
	 * @param index
	 *            更新信息在原集合中的位置
	 * @param info_id
	 *            信息的info_id
	 * @param info_type
	 *            信息类型 */
	public void getSuiteInnerCarpoolInfos(final String cityName,
			final String leave_addr, final double start_longi,
			final double start_lati, final String arrive_addr,
			final double end_longi, final double end_lati, final int index,
			final int info_id, final int info_type) {
		if (delegate == null) {
			System.out
					.println("CommService-->getSuiteInnerCarpoolInfos-->delegate为null");
			return;
		}
		Thread th = new Thread() {
			@Override
			public void run() {
				// Parameters are joined into the query-string form handed to URLTool, with
				// leave_addr and arrive_addr inserted exactly as given.
				String values = "handleParams=sitbu&city_name=" + cityName
						+ "&info_type=" + info_type + "&userId="
						+ CommonHelper.user_id + "&leave_addr=" + leave_addr
						+ "&start_lati=" + start_lati + "&start_longi="
						+ start_longi + "&arrive_addr=" + arrive_addr
						+ "&end_lati=" + end_lati + "&end_longi=" + end_longi;

				// 返回信息可能很大，缓冲区定为10k
				URLTool.request("SearchServlet", values,
						10240,
						new URLHandleListener() {
							// Only success is reported for an item refresh; all four failure
							// callbacks are empty, so the UI gets no callback when a refresh
							// fails.
							@Override
							public void onURLLinkExcetpion(MalformedURLException exception) {

							}

							@Override
							public void onURLIOException(IOException ioException) {

							}

							@Override
							public void onURLConnected(String str) {
								// The Bundle carries the original list position and info_id so the
								// UI can replace the matching item, and isInner true marks a city
								// carpool result.
								Bundle data = new Bundle();
								data.putInt("index", index);
								data.putInt("info_id", info_id);
								data.putBoolean("isInner", true);
								data.putString("data", str);
								// The first argument, 0, is the city-carpool reqType given in the
								// class comment.
								delegate
										.onItemRefreshDataArrived(
												0,
												data,
												1,
												11);
							}

							@Override
							public void onURLConnectTimeOut(SocketTimeoutException socketTimeOutException) {

							}

							@Override
							public void onURLConnectFailed() {

							}
						});

			}
		};
		th.start();
	}

	/** 长途拼车的子项查看
	 * 
	 * @param leave_city
	 *            出发地城市名
	 * @param arrive_city
	 *            到达地城市名
	 * @param index
	 *            更新信息在原集合中的位置
	 * @param info_id
	 *            信息的info_id
	 * @param info_type
	 *            信息类型 */
	public void getSuiteOutsideCarpoolInfos(final String leave_city,
			final String arrive_city, final int index, final int info_id,
			final int info_type) {
		if (delegate == null) {
			System.out
					.println("CommService-->getSuiteOutsideCarpoolInfos-->delegate为null");
			return;
		}
		Thread th = new Thread() {
			@Override
			public void run() {
				// The long-distance search sends only the two city names, the user id and the
				// type, with no coordinates.
				String values = "handleParams=ostbu"
						+ "&start_city_name=" + leave_city
						+ "&end_city_name=" + arrive_city
						+ "&userId=" + CommonHelper.user_id
						+ "&infoType=" + info_type;

				// 返回信息可能很大，缓冲区定为10k
				URLTool.request("SearchServlet", values,
						10240,
						new URLHandleListener() {

							@Override
							public void onURLConnectTimeOut(SocketTimeoutException socketTimeOutException) {

							}

							@Override
							public void onURLConnectFailed() {

							}

							@Override
							public void onURLLinkExcetpion(MalformedURLException exception) {

							}

							@Override
							public void onURLIOException(IOException ioException) {

							}

							@Override
							public void onURLConnected(String str) {
								Bundle data = new Bundle();
								data.putInt("index", index);
								data.putInt("info_id", info_id);
								// isInner false, together with reqType 1 below, marks a
								// long-distance result.
								data.putBoolean("isInner", false);
								data.putString("data", str);
								delegate
										.onItemRefreshDataArrived(
												1,
												data,
												1,
												11);
							}
						});

			}
		};
		th.start();
	}

	/**
	 * Only clears the static reference: the next getInstance builds a fresh instance with a null
	 * delegate, while threads and callers already holding this one keep using it.
	 */
	public void destroy() {
		service = null;
	}
}
