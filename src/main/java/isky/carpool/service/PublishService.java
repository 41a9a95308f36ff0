/*
 * Sends carpool publish requests and join-deletion requests to the server, and syncs a post to
 * Sina Weibo, each on a new background thread, reporting outcomes to the UIDataInterface held in
 * delegate. A caller gets the shared instance from getInstance, sets delegate, then calls a
 * method; with no delegate, each method only logs and sends nothing. Each method wraps
 * URLTool.request or SinaWeibo in a listener that maps success to onDataArrived with a numeric tag
 * and most failures to onRequestFailed with a numeric code. destroy drops the shared instance, so
 * the next getInstance builds a fresh one whose delegate must be set again.
 */
package isky.carpool.service;

import android.util.Log;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.help.tool.URLTool;
import isky.sina.weibo.PublishListener;
import isky.sina.weibo.SinaWeibo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class PublishService {

	/**
	 * Lazily created shared instance; destroy sets it back to null.
	 */
	private static PublishService service;

	/**
	 * Returns the same object on every call until destroy nulls the field, after which a new
	 * instance with a null delegate is made.
	 */
	public static PublishService getInstance() {
		if (service == null) {
			service = new PublishService();
		}
		return service;
	}

	/**
	 * Receiver of all results; the listeners read this field when they fire rather than when the
	 * request starts, so replacing it during a request sends that request's result to the new
	 * delegate.
	 */
	public UIDataInterface delegate;

	/**
	 * @param params
	 *            request参数 发布内部拼车信息
	 * */
	public void publishInnerInfo(String params) {
		// The delegate is checked only here, before the thread starts; the request body is the
		// params string sent unchanged to InnerCarpoolServlet.
		if (delegate == null) {
			Log.i("publish", "PublishService-->publishInnerInfo-->delegate为null");
		} else {
			// params is not final, so it is copied into a final local that the anonymous thread
			// can capture.
			final String temp = params;
			new Thread() {
				@Override
				public void run() {
					// Runs the request off the calling thread so the caller returns at once;
					// nothing here posts the callbacks back to the UI thread, so any view work in
					// the delegate is its own concern.
					URLTool.request("InnerCarpoolServlet", temp,
							512, new URLHandleListener() {

								@Override
								public void onURLLinkExcetpion(
										MalformedURLException e) {
									// Failure codes: 3 for a malformed URL, 4 for an I/O error, 5
									// for a timeout and 6 for a failed connection, each paired
									// with a message for the user.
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
									// Success tag 0 marks a publish result; the delete methods use
									// 1 and the Weibo sync uses 11.
									delegate.onDataArrived(response, 0);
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
	
	/**
	 * @param params
	 *            request参数 发布外部拼车信息
	 * */
	public void PublishOutsideInfo(String params) {
		// Same flow as publishInnerInfo, but posts to OutsideServlet.
		if (delegate == null) {
			Log.i("publish", "PublishService-->PublishOutsideInfo-->delegate为null");
		} else {
			final String temp = params;
			new Thread() {
				@Override
				public void run() {
					URLTool.request("OutsideServlet", temp,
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
									delegate.onDataArrived(response, 0);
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

	/**删除（外部拼车）加入的匹配信息*/
	public void DelOutsideJoinInfo(final int info_id) {
		// As in the publish methods, nothing is sent without a delegate to report to.
		if (delegate == null) {
			Log.i("publish", "PublishService-->DelOutsideJoinInfo-->delegate为null");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// The id goes in the query string and the body is null; for info_id 42 the path is
				// OutsideServlet?handleParams=delJoin&infoId=42.
				URLTool.request("OutsideServlet" + "?handleParams=delJoin&infoId="+info_id, null,
						512, new URLHandleListener() {

							@Override
							public void onURLLinkExcetpion(
									MalformedURLException e) {
								// Failures pass a null message with the usual codes 3 to 6, so the
								// delegate has to supply its own text for deletions.
								delegate.onRequestFailed(null,3);
							}

							@Override
							public void onURLIOException(IOException e) {
								delegate.onRequestFailed(
										null, 4);
							}

							@Override
							public void onURLConnectTimeOut(
									SocketTimeoutException e) {
								delegate.onRequestFailed(null, 5);
							}

							@Override
							public void onURLConnected(String response) {
								// Tag 1 here, where publishing uses 0.
								delegate.onDataArrived(response, 1);
							}

							@Override
							public void onURLConnectFailed() {
								delegate.onRequestFailed(null,
										6);
							}
						});
			}
		}.start();
	}
	
	/**删除（内部拼车）加入的匹配信息*/
	public void DelInnerJoinInfo(final int info_id) {
		// As in the publish methods, nothing is sent without a delegate to report to.
		if (delegate == null) {
			Log.i("publish", "PublishService-->DelInnerJoinInfo-->delegate为null");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// Sends only infoId, with no handleParams action as the outside variant has; for
				// info_id 7 the path is InnerJoinServlet?infoId=7.
				URLTool.request("InnerJoinServlet" + "?infoId="+info_id, null,
						512, new URLHandleListener() {

							@Override
							public void onURLLinkExcetpion(
									MalformedURLException e) {
								delegate.onRequestFailed(null,3);
							}

							@Override
							public void onURLIOException(IOException e) {
								delegate.onRequestFailed(
										null, 4);
							}

							@Override
							public void onURLConnectTimeOut(
									SocketTimeoutException e) {
								delegate.onRequestFailed(null, 5);
							}

							@Override
							public void onURLConnected(String response) {
								delegate.onDataArrived(response, 1);
							}

							@Override
							public void onURLConnectFailed() {
								delegate.onRequestFailed(null,
										6);
							}
						});
			}
		}.start();
	}

	/**
	 * @param cotent
	 *            微博内容
	 * @param token
	 *            授权后获得的用户token
	 * 使用新浪微博同步发布拼车信息
	 * */

	public void PublishSinaWeibo(final String cotent, final String token) {
		// As in the publish methods, nothing is sent without a delegate to report to.
		if (delegate == null) {
			Log.i("publish", "PublishService-->PublishSinaWeibo-->delegate为null");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// A new SinaWeibo is made for each call and given the caller's token before
				// publishing; this service keeps no token.
				SinaWeibo weibo = new SinaWeibo();
				weibo.setAccessToken(token);
				weibo.PublishWeiboInfo(cotent, new PublishListener() {

					@Override
					public void onPublished() {
						// Success is reported as a fixed confirmation text with tag 11, not as a
						// server response.
						delegate.onDataArrived("拼车信息已同步分享到新浪微博", 11);
					}

					@Override
					public void onPublishFailed(String failedMessage) {
						// The status is found by substring, and "400" is checked first, so a
						// message containing both 400 and 403 goes to onRequestFailed. A 403 is
						// reported through onDataEmpty as an expired authorization, and any other
						// message does not reach the delegate at all.
						if (failedMessage.contains("400")) {
							delegate.onRequestFailed("sina", 4);
						} else if (failedMessage.contains("403")) {
							delegate.onDataEmpty("你的微博授权已过期，请授权后再发表微博", 2);
						}
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e) {
						// Other Weibo errors pass "sina" as the message; a timeout reuses code 3
						// rather than 5.
						delegate.onRequestFailed("sina", 3);
					}

					@Override
					public void onIOException(IOException e) {
						delegate.onRequestFailed("sina", 4);
					}

					@Override
					public void onSocketTimeoutException(
							SocketTimeoutException e) {
						delegate.onRequestFailed("sina", 3);
					}

					@Override
					public void onException(Exception e) {
						delegate.onRequestFailed("sina", 4);
					}
				});
			}
		}.start();
	}
	
	public void destroy() {
		// Only the static reference is cleared; anyone holding the old instance can keep using it,
		// and threads already started still report to its delegate.
		service = null;
	}

}
