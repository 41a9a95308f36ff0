/*
 * Fetches the current user's carpool posts and matching search results from the server. Each call
 * runs its request on a new background thread and reports through the public delegate.
 * getUserCarpoolInfo loads the list, and getEditCarpoolDetailInfo loads one post for editing while
 * showing a loading dialog. The two Suite methods search for posts matching a same-city or
 * cross-city post. Every request carries CommonHelper.user_id, and one shared instance comes from
 * getInstance until destroy clears it.
 */
package isky.carpool.service;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.help.tool.CommonHelper;
import isky.help.tool.URLTool;
import isky.user.owner.view.LoadingDataDialog;
import isky.user.view.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * 个人中心拼车信息的相关业务逻辑处理类
 */
public class UserCarpoolService {
	
	static UserCarpoolService service;

	//界面更新委托事件，提供更新数据与异常信息反馈
	public UIDataInterface delegate;
	
	/**
	 * 创建本类单例
	 */
	public static UserCarpoolService getInstance() {
		// Creates the instance on first use. After destroy, a new one is built with no delegate
		// set.
		if(service == null) {
			service = new UserCarpoolService();
		}
		return service;
	}
	
	/**
	 * 获取个人中心个人发布拼车信息的具体内容，用于更新操作
	 * @param context 上下文环境
	 * @param p_info_id 拼车信息的编号ID
	 * @param isInner 是否为同城拼车（true为真，false为否）
	 * @param isDriver 是否为车主发布的信息（true为真，false为否）
	 * @param position 该拼车信息所在的ListView的位置
	 * @param inflater 加载布局文件的填充器
	 */
	public void getEditCarpoolDetailInfo(final Context context, 
			final int p_info_id, final boolean isInner, final boolean isDriver, 
			final int position, final LayoutInflater inflater) {
		// Returns before the dialog is shown or the thread started, so without a delegate only the
		// log line appears.
		if(delegate == null) {
			System.out.println("UserCarpoolService-->getEditCarpoolDetailInfo-->delegate为null");
			return;
		}
		
		// Built and shown on the calling thread before the worker starts. The worker hands it to
		// the delegate rather than dismissing it itself.
		final LoadingDataDialog dialog = new LoadingDataDialog(context, inflater);
		dialog.setTitle("更新提示");
		dialog.setPromptContent(context.getString(R.string.loadingCarpoolDetailInfo));
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				// The whole query goes into the request path, and params is null. For example,
				// isInner true, isDriver false, p_info_id 7 and user id 3 give
				// "CityCarpoolServlet?handleParams=PassengerCityCarpoolDetailInfo&p_info_id=7&p_user_id=3".
				// The cross-city handler names start with a lower-case letter.
				String parStr = "";
				if(isInner) {
					parStr = "CityCarpoolServlet?handleParams=";
					if(isDriver) {
						parStr += "DriverCityCarpoolDetailInfo";
					} else {
						parStr += "PassengerCityCarpoolDetailInfo";
					}
					parStr += "&p_info_id=" + p_info_id + "&p_user_id=" + CommonHelper.user_id;
				} else {
					parStr = "CrossCityCarpoolServlet?handleParams=";
					if(isDriver) {
						parStr += "driverCrossCityCarpoolDetailInfo";
					} else {
						parStr += "passengerCrossCityCarpoolDetailInfo";
					}
					parStr += "&p_info_id=" + p_info_id + "&p_user_id=" + CommonHelper.user_id;
				}
				
				System.out.println(parStr);
				URLTool.request(parStr, null, 2048, 
						new URLHandleListener() {
							
					// Every failure callback in this request reports code 6 for all four post
					// kinds. Only the message tells the failure kind and which kind of post was
					// queried.
					public void onURLLinkExcetpion(MalformedURLException mue) {
						if(isInner) {
							if(isDriver) {
								delegate.onRequestFailed("网络连接异常，查询车主同城拼车的详细信息失败", 
										6);
							} else {
								delegate.onRequestFailed("网络连接异常，查询乘客同城拼车的详细信息失败", 
										6);
							}
						} else {
							if(isDriver) {
								delegate.onRequestFailed("网络连接异常，查询车主长途拼车的详细信息失败", 
										6);
							} else {
								delegate.onRequestFailed("网络连接异常，查询乘客长途拼车的详细信息失败", 
										6);
							}
						}
					}
							
					public void onURLIOException(IOException ie) {
						if(isInner) {
							if(isDriver) {
								delegate.onRequestFailed("数据读取异常，查询车主同城拼车的详细信息失败", 
										6);
							} else {
								delegate.onRequestFailed("数据读取异常，查询乘客同城拼车的详细信息失败", 
										6);
							}
						} else {
							if(isDriver) {
								delegate.onRequestFailed("数据读取异常，查询车主长途拼车的详细信息失败", 
										6);
							} else {
								delegate.onRequestFailed("数据读取异常，查询乘客长途拼车的详细信息失败", 
										6);
							}
						}
					}
							
					public void onURLConnected(String result) {
						// A null body, an empty body or the literal text "null" counts as no data
						// and goes to onDataEmpty with code 2.
						if(result == null || result.length() <= 0 || result.equals("null")) {
							if(isInner) {
								if(isDriver) {
									delegate.onDataEmpty("未查找到车主发布的同城拼车的详细信息", 
											2);
								} else {
									delegate.onDataEmpty("未查找到乘客发布的同城拼车详细信息", 
											2);
								}
							} else {
								if(isDriver) {
									delegate.onDataEmpty("未查找到车主发布的长途拼车的详细信息", 
											2);
								} else {
									delegate.onDataEmpty("未查找到乘客发布的长途拼车详细信息", 
											2);
								}
							}
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("data", result);
							bundle.putInt("info_id", p_info_id);
							// The flag encodes the post kind: 20 for a same-city driver, 21 for a
							// same-city passenger, 22 for a cross-city driver and 23 for a
							// cross-city passenger. The branches cover all four, so -1 is never
							// sent.
							int flag = -1;
							if(isInner) {
								if(isDriver) {
									flag = 20;
								} else {
									flag = 21;
								}
							} else {
								if(isDriver) {
									flag = 22;
								} else {
									flag = 23;
								}
							}
							
							// Returns the list position plus a bundle with the raw response under
							// "data" and the post id under "info_id", with code 11 and the kind
							// flag.
							delegate.onItemRefreshDataArrived(position, bundle, 
									11, flag);
						}
					}
							
					public void onURLConnectTimeOut(SocketTimeoutException ste) {
						if(isInner) {
							if(isDriver) {
								delegate.onRequestFailed("向服务器请求连接超时，查询车主同城拼车的详细信息失败", 
										6);
							} else {
								delegate.onRequestFailed("向服务器请求连接超时，查询乘客同城拼车的详细信息失败", 
										6);
							}
						} else {
							if(isDriver) {
								delegate.onRequestFailed("向服务器请求连接超时，查询车主长途拼车的详细信息失败", 
										6);
							} else {
								delegate.onRequestFailed("向服务器请求连接超时，查询乘客长途拼车的详细信息失败", 
										6);
							}
						}
					}
							
					public void onURLConnectFailed() {
						if(isInner) {
							if(isDriver) {
								delegate.onRequestFailed("向服务器请求连接失败，查询车主同城拼车的详细信息失败", 
										6);
							} else {
								delegate.onRequestFailed("向服务器请求连接失败，查询乘客同城拼车的详细信息失败", 
										6);
							}
						} else {
							if(isDriver) {
								delegate.onRequestFailed("向服务器请求连接失败，查询车主长途拼车的详细信息失败", 
										6);
							} else {
								delegate.onRequestFailed("向服务器请求连接失败，查询乘客长途拼车的详细信息失败", 
										6);
							}
						}
					}
				});
				
				// Called after URLTool.request returns, whatever the outcome, and passes the
				// loading dialog with code 0.
				delegate.onDataArrived(dialog, 0);
			}
		}.start();
	}
	
	/**
	 * 请求个人中心我的拼车界面
	 */
	public void getUserCarpoolInfo() {
		if(delegate == null) {
			System.out.println("UserCarpoolService-->getUserCarpoolInfo-->delegate为null");
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				// The query is in the path. Success passes the raw response with code 1, and
				// failures pass a null message with codes 3 to 6.
				String params = "PersonInfoServlet?handlerParam=carpool_new&user_id=" + CommonHelper.user_id;
				URLTool.request(params, null, 1024, new URLHandleListener() {
					
					public void onURLLinkExcetpion(MalformedURLException mue) {
						delegate.onRequestFailed(null, 3);
					}
					
					public void onURLIOException(IOException ie) {
						delegate.onRequestFailed(null, 4);
					}
					
					public void onURLConnected(String result) {
						delegate.onDataArrived(result, 1);
					}
					
					public void onURLConnectTimeOut(SocketTimeoutException ste) {
						delegate.onRequestFailed(null, 5);
					}
					
					public void onURLConnectFailed() {
						delegate.onRequestFailed(null, 6);
					}
				});
			}
		}.start();
	}
	
	/**
	 * 自动套牌程序-同城
	 * @param cityName 用户所在城市名称
	 * @param leave_addr 出发地名称
	 * @param start_longi 出发地经度
	 * @param start_lati 出发地纬度
	 * @param arrive_addr 目的地名称
	 * @param end_longi 目的地经度
	 * @param end_lati 目的地纬度
	 * @param position 被套牌的拼车信息在ListView中的位置
	 * @param info_id 被套牌的拼车信息在数据表中的编号
	 * @param info_type 被套牌的拼车信息类型（即同城的车主或乘客发布的拼车信息）
	 */
	public void InnerCarpoolInfosSuite(final String cityName, 
			final String leave_addr, final double start_longi, final double start_lati, 
			final String arrive_addr, final double end_longi, final double end_lati, 
			final int position, final int info_id, final int info_type) {
		if(delegate == null) {
			System.out.println("UserCarpoolService-->InnerCarpoolInfosSuite-->delegate为null");
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				// Numbers use Java's default double formatting, so a latitude of 39.9 appears as
				// "start_lati=39.9". The city and address names are inserted as given.
				String params = "handleParams=sitbu&city_name=" + cityName + "&info_type=" + info_type 
						+ "&userId=" + CommonHelper.user_id + "&leave_addr=" + leave_addr
						+ "&start_lati=" + start_lati + "&start_longi=" + start_longi + "&arrive_addr=" 
						+ arrive_addr + "&end_lati=" + end_lati + "&end_longi=" + end_longi;
				
				// Unlike the two detail and list requests, the query is sent as params to
				// SearchServlet rather than built into the path.
				URLTool.request("SearchServlet", params, 10240, new URLHandleListener() {
					
					// Every failure kind is reported to the delegate once, with codes 3 to 6; it is
					// not retried.
					public void onURLLinkExcetpion(MalformedURLException mue) {
						delegate.onRequestFailed("网络连接异常，查询匹配的拼车信息失败", 3);
					}
					
					public void onURLIOException(IOException ie) {
						delegate.onRequestFailed("数据读取异常，查询匹配的拼车信息失败", 4);
					}
					
					public void onURLConnected(String result) {
						// The cross-city search also uses codes 1 and 11, so the isInner flag here
						// is what tells the two results apart. The position is repeated under
						// "index".
						Bundle bundle = new Bundle();
						bundle.putInt("info_id", info_id);
						bundle.putBoolean("isInner", true);
						bundle.putString("data", result);
						bundle.putInt("index", position);
						delegate.onItemRefreshDataArrived(position, bundle, 
								1, 11);
					}
					
					public void onURLConnectTimeOut(SocketTimeoutException ste) {
						delegate.onRequestFailed("请求超时，查询匹配的拼车信息失败", 5);
					}
					
					public void onURLConnectFailed() {
						delegate.onRequestFailed("向服务器请求失败，查询匹配的拼车信息失败", 6);
					}
				});
			}
		}.start();
	}
	
	/**
	 * 自动套牌程序-异地 <br />
	 * @param leave_city 出发地城市名称
	 * @param arrive_city 目的地城市名称
	 * @param position 被套牌的拼车信息在ListView中的位置
	 * @param info_id 被套牌的拼车信息在数据表中的编号
	 * @param info_type 被套牌的拼车信息类型（即车主或乘客发布的拼车信息）
	 */
	public void OutsideCarpoolInfosSuite(final String leave_city, 
			final String arrive_city, final int position, 
			final int info_id, final int info_type) {
		// Unlike the other requests, this one does not check delegate first. The delegate must be
		// set before calling, or the first callback throws a NullPointerException on the worker
		// thread.
		new Thread() {
			@Override
			public void run() {
				// The type is sent under "infoType" here, while the same-city search sends
				// "info_type".
				String params = "handleParams=ostbu&start_city_name=" + leave_city + "&end_city_name=" 
						+ arrive_city + "&userId=" + CommonHelper.user_id + "&infoType=" + info_type;
				URLTool.request("SearchServlet", params, 
						10240, new URLHandleListener() {
							
					// As in the same-city variant, any failure is reported once and not retried.
					public void onURLLinkExcetpion(MalformedURLException mue) {
						delegate.onRequestFailed("网络连接异常，查询匹配的拼车信息失败", 3);
					}
							
					public void onURLIOException(IOException ie) {
						delegate.onRequestFailed("数据读取异常，查询匹配的拼车信息失败", 4);
					}
							
					public void onURLConnected(String result) {
						Bundle bundle = new Bundle();
						bundle.putInt("info_id", info_id);
						// Otherwise identical to the same-city success bundle.
						bundle.putBoolean("isInner", false);
						bundle.putString("data", result);
						bundle.putInt("index", position);
						delegate.onItemRefreshDataArrived(position, bundle, 
								1,
								11);
					}
							
					public void onURLConnectTimeOut(SocketTimeoutException ste) {
						delegate.onRequestFailed("请求超时，查询匹配的拼车信息失败", 5);
					}
					
					public void onURLConnectFailed() {
						delegate.onRequestFailed("向服务器请求失败，查询匹配的拼车信息失败", 6);
					}
				});
			}
		}.start();
	}
	
	/**
	 * 销毁本对象
	 */
	public void destroy() {
		// Clears the shared instance, so the next getInstance returns a new object with no
		// delegate.
		service = null;
	}
}
