/*
 * Runs carpool network requests on background threads and reports each outcome to the
 * UIDataInterface delegate held by a shared instance. Every request method returns at once if the
 * delegate is null, and otherwise builds its parameters and starts a new Thread. The detail lookup
 * and the review submission go through URLTool.request with a listener. The review list opens its
 * own HttpURLConnection and parses the JSON with Gson. The outcome is told apart by which delegate
 * method is called and by an integer code passed with it.
 */
package isky.carpool.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.entity.bean.CarpoolReviewBean;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.URLTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CarpoolService {

	/**
	 * Shared instance created lazily by getInstance and cleared by destroy, so the next
	 * getInstance after destroy returns a fresh instance whose delegate is null.
	 */
	public static CarpoolService service;
	/**
	 * Must be set before any request method is called; callbacks read this field when they fire,
	 * so replacing it while a request is running sends that result to the new delegate.
	 */
	public UIDataInterface delegate;							//代理对象
	
	/**
	 * 获取服务类单例
	 * @return 服务类单例
	 */
	public static CarpoolService getInstance(){
		if(service == null){
			service = new CarpoolService();
		}
		return service;
	}

	/**
	 * 获取拼车信息的详细情况
	 * @param p_info_id
	 * @param isInner
	 * @param isDriver
	 */
	public void getCarpoolDetailInfo(final int p_info_id,final boolean isInner,final boolean isDriver){					//向服务器请求数据
		if(delegate == null){
			System.out.println("CarpoolService-->getCarpoolDetailInfo-->delegate为null");
			return;
		}
		new Thread(){
			@Override
			public void run() {
				//组织请求参数
				String url = "";
				// Codes are 20 for in-city driver, 21 for in-city passenger, 22 for cross-city
				// driver and 23 for cross-city passenger; e.g. isInner=false, isDriver=true,
				// p_info_id=5 gives
				// "CrossCityCarpoolServlet?handleParams=driverCrossCityCarpoolDetailInfo&p_info_id=5&p_user_id="
				// plus the user id.
				if(isInner){
					url = "CityCarpoolServlet?handleParams=";
					if(isDriver){
						url += "DriverCityCarpoolDetailInfo";
					}else{
						url += "PassengerCityCarpoolDetailInfo";
					}
					url += ("&p_info_id=" + p_info_id + "&p_user_id=" + CommonHelper.user_id);
				}else{
					url = "CrossCityCarpoolServlet?handleParams=";
					if(isDriver){
						url += "driverCrossCityCarpoolDetailInfo";
					}else{
						url += "passengerCrossCityCarpoolDetailInfo";
					}
					url += ("&p_info_id=" + p_info_id + "&p_user_id=" + CommonHelper.user_id);
				}
				//向服务器请求拼车详细信息
				URLTool.request(url, null, 2048, new URLHandleListener(){

					// Failure callbacks reuse the same code as the matching success, so the
					// delegate tells them apart only by which method is called.
					@Override
					public void onURLConnectFailed() {
						if(isInner){
							if(isDriver){
								delegate.onRequestFailed("向服务器请求连接失败，查询车主发布的同城拼车的详细信息失败", 20);
							}else{
								delegate.onRequestFailed("向服务器请求连接失败，查询乘客发布的同城拼车的详细信息失败", 21);
							}
						}else{
							if(isDriver){
								delegate.onRequestFailed("向服务器请求连接失败，查询车主发布的长途拼车的详细信息失败", 22);
							}else{
								delegate.onRequestFailed("向服务器请求连接失败，查询乘客发布的长途拼车的详细信息失败", 23);
							}
						}
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException ex) {
						if(isInner){
							if(isDriver){
								delegate.onRequestFailed("向服务器请求连接超时，查询车主发布的同城拼车的详细信息失败", 20);
							}else{
								delegate.onRequestFailed("向服务器请求连接超时，查询乘客发布的同城拼车的详细信息失败", 21);
							}
						}else{
							if(isDriver){
								delegate.onRequestFailed("向服务器请求连接超时，查询车主发布的长途拼车的详细信息失败", 22);
							}else{
								delegate.onRequestFailed("向服务器请求连接超时，查询乘客发布的长途拼车的详细信息失败", 23);
							}
						}
					}

					@Override
					public void onURLConnected(String result) {
						if(isInner){
							if(isDriver){
								// A blank result or the literal text "null" is reported through
								// onDataEmpty rather than onDataArrived.
								if(result != null && result.length() > 0 && !result.equals("null")){
									delegate.onDataArrived(result, 20);
								}else{
									delegate.onDataEmpty("未查找到车主发布的同城拼车的详细信息", 20);
								}
							}else{
								if(result != null && result.length() > 0 && !result.equals("null")){
									delegate.onDataArrived(result, 21);
								}else{
									delegate.onDataEmpty("未查找到乘客发布的同城拼车的详细信息", 21);
								}
							}
						}else{
							if(isDriver){
								if(result != null && result.length() > 0 && !result.equals("null")){
									delegate.onDataArrived(result, 22);
								}else{
									delegate.onDataEmpty("未查找到车主发布的长途拼车的详细信息", 22);
								}
							}else{
								if(result != null && result.length() > 0 && !result.equals("null")){
									delegate.onDataArrived(result, 23);
								}else{
									delegate.onDataEmpty("未查找到乘客发布的长途拼车详细信息", 23);
								}
							}
						}
					}

					@Override
					public void onURLIOException(IOException ex) {
						if(isInner){
							if(isDriver){
								delegate.onRequestFailed("数据读取异常，查询车主发布的同城拼车的详细信息失败", 20);
							}else{
								delegate.onRequestFailed("数据读取异常，查询乘客发布的同城拼车的详细信息失败", 21);
							}
						}else{
							if(isDriver){
								delegate.onRequestFailed("数据读取异常，查询车主发布的长途拼车的详细信息失败", 22);
							}else{
								delegate.onRequestFailed("数据读取异常，查询乘客发布的长途拼车的详细信息失败", 23);
							}
						}
					}

					@Override
					public void onURLLinkExcetpion(MalformedURLException ex) {
						if(isInner){
							if(isDriver){
								delegate.onRequestFailed("网络连接异常，查询车主发布的同城拼车的详细信息失败", 20);
							}else{
								delegate.onRequestFailed("网络连接异常，查询乘客发布的同城拼车的详细信息失败", 21);
							}
						}else{
							if(isDriver){
								delegate.onRequestFailed("网络连接异常，查询车主发布的长途拼车的详细信息失败", 22);
							}else{
								delegate.onRequestFailed("网络连接异常，查询乘客发布的长途拼车的详细信息失败", 23);
							}
						}
					}
				});
			}
			
		}.start();
	}
	
	/**
	 * 添加评论信息
	 * @param c
	 * @param info_id
	 * @param carpool_type
	 * @param content
	 * @param grade
	 * @param index
	 */
	public void addCarpoolReview(final Context c,final int info_id,final int carpool_type,final String content,final int grade,final int index){
		if(delegate == null){
			System.out.println("CarpoolService-->addCarpoolReview-->delegate为null");
			return;
		}
		// The dialog is created on the calling thread before the worker starts and is dismissed by
		// the worker at the end of run.
		final ProgressDialog dialog = ProgressDialog.show(c, "", "正在提交你的评论...");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses only the dialog; the request thread keeps running and the
				// delegate is still called. Returning false leaves the key event unconsumed.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					if(dialog != null){
						dialog.dismiss();
					}
				}
				return false;
			}
		});
		new Thread(){
			@Override
			public void run() {
				//评论内容编码后再拼接，避免特殊字符破坏请求参数
				String encodedContent = content;
				// URL-encoding stops characters such as & or = in the text from splitting the
				// parameter string, e.g. "a&b" becomes "a%26b"; if encoding fails the raw text is
				// used, and a null content is appended as the text null.
				try{
					if(content != null){
						encodedContent = URLEncoder.encode(content, "utf-8");
					}
				}catch(UnsupportedEncodingException ex){}
				//向服务器提交评论信息
				String parms = "handler=add";							//拼接请求的功能类型
				parms += "&imei_num=" + new CommonMethod().getImeiNum(c);				
				parms += "&info_id=" + info_id;
				parms += "&carpool_type=" + carpool_type;
				parms += "&content=" + encodedContent;
				parms += "&grade=" + grade;
				//发送请求
				URLTool.request("ReviewServlet", parms, 512, new URLHandleListener(){

					@Override
					public void onURLConnectFailed() {
						delegate.onRequestFailed("向服务器请求连接失败，提交评论信息失败", 6);
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException ex) {
						delegate.onRequestFailed("向服务器请求连接超时，提交评论信息失败", 6);
					}

					@Override
					public void onURLConnected(String result) {
						if(result != null && result.length() > 0 && !result.equals("null")){
							try{
								// Server replies 0 to 4 map to busy, success, update failed, saved
								// (item refresh) and already reviewed this week; any other number
								// is treated as busy, and non-numeric text throws and is reported
								// by the catch below.
								switch (Integer.parseInt(result)) {
									case 0:
										//服务器故障的情况
										delegate.onRequestFailed("服务器繁忙，请再试一次", 6);
										break;
									case 1: 
										//提交成功的情况
										delegate.onDataArrived("提交评论成功，谢谢你的参与", 1);
										break;
									case 2:
										//更新评论信息失败
										delegate.onRequestFailed("更新评论信息失败，请再试一次", 6);
										break;
									case 3:
										//提交成功
										delegate.onItemRefreshDataArrived(index, "评论信息已保存到服务器，谢谢你的参与", 1, 11);
										break;
									case 4:
										//每周只允许评论一次的情况
										delegate.onRequestFailed("本周内你已对该拼车信息进行过评论，请下周再次进行评论，谢谢你的参与", 6);
										break;
									default:
										delegate.onRequestFailed("服务器繁忙，请再试一次", 6);
										break;
								}
							}catch(Exception ex){
								delegate.onRequestFailed("数据操作异常，提交评论信息失败", 6);
							}
						}else{
							// An empty reply or the literal "null" is reported as empty with code
							// 2, not as a failure code 6.
							delegate.onDataEmpty("未能将评论信息提交到服务器，请再试一次", 2);
						}
					}

					@Override
					public void onURLIOException(IOException ex) {
						delegate.onRequestFailed("数据读取异常，提交评论信息失败", 6);
					}

					@Override
					public void onURLLinkExcetpion(MalformedURLException ex) {
						delegate.onRequestFailed("网络连接异常，提交评论信息失败", 6);
					}
					
				});
				// Dismissal runs on this worker thread after URLTool.request returns; any
				// exception it throws is swallowed.
				if(dialog != null){
					try{
						dialog.dismiss();
					}catch(Exception ex){}
				}
			}
			
		}.start();
	}
	
	/**
	 * 获取拼车信息的评论
	 * @param info_id
	 * @param carpool_type
	 */
	public void getCarpoolInfoReviews(final int info_id,final int carpool_type){
		if(delegate == null){
			System.out.println("CarpoolService-->getCarpoolInfoReviews-->delegate为null");
			return;
		}
		new Thread(){
			@Override
			public void run() {
				//向服务器请求评论数据
				ArrayList<CarpoolReviewBean> reviews = null;
				//评论请求参数
				String parms = "handler=getReviews";				//操作类型，读取请求评论
				parms += ("&info_id=" + info_id + "&carpool_type=" + carpool_type);
				// Every path through the body either assigns reviews or breaks, so the loop body
				// runs once unless an unchecked exception escapes.
				while(reviews == null){
					try {
						//向服务器请求评论信息数据
						URL url = new URL("http://" + URLTool.getServerHost() + "/pinla/servlet/ReviewServlet");
						HttpURLConnection client = (HttpURLConnection) url.openConnection();
						// Only the connect timeout is set, to 10 seconds.
						client.setConnectTimeout(10000);
						client.setDoInput(true);
						// parms always holds at least "handler=getReviews", so the POST branch is
						// the one taken; the body is written after connect() as UTF-8 bytes.
						if(parms != null && parms.trim().length() > 0){
							//设置post请求方式
							client.setDoOutput(true);
							client.connect();
							OutputStream os = client.getOutputStream();
							os.write(parms.trim().getBytes("utf-8"));
							os.flush();
							os.close();
						}else{
							client.connect();
						}
						//读取服务器保存的评论信息，响应失败时通知调用方
						if(client.getResponseCode() == HttpURLConnection.HTTP_OK){
							BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream(),"utf-8"),2048);
							String data = "";
							String line = "";
							// Lines are joined with no separator, so line breaks in the response
							// are dropped before parsing.
							while((line = br.readLine()) != null){
								data += line;
							}
							try{
								// Keeps only the text strictly between the first "{" and the last
								// "}"; e.g. {[{"a":1}]} becomes [{"a":1}]. With no braces,
								// substring(0, -1) throws and data becomes empty.
								data = data.substring(data.indexOf("{") + 1, data.lastIndexOf("}"));
							}catch(Exception e){
								data = "";
							}
							//gson格式化保存的拼车评论json数据
							if(CommonMethod.isEmptyString(data)){
								// An empty body is not an error: an empty list is delivered with
								// code 0.
								reviews = new ArrayList<CarpoolReviewBean>();
								delegate.onDataArrived(reviews, 0);
							}else{
								try{
									// The TypeToken keeps the generic element type so Gson builds
									// CarpoolReviewBean objects rather than generic maps.
									reviews = new Gson().fromJson(data, new TypeToken<ArrayList<CarpoolReviewBean>>(){}.getType());
									delegate.onDataArrived(reviews, 0);
									break;
								}catch(Exception ex){
									System.out.println(data);
									// Assigning an empty list here ends the loop after the parse
									// failure is reported with code 4.
									reviews = new ArrayList<CarpoolReviewBean>();
									System.out.println("gson格式化拼车评论数据发生异常，异常信息:" + ex.getMessage());
									if(ex != null){
										ex.getMessage();
									}
									delegate.onRequestFailed("gson格式化拼车评论数据发生异常", 4);
								}
							}
						}else{
							delegate.onRequestFailed("向服务器请求评论失败", 6);
							break;
						}
					}catch(MalformedURLException ex){
						delegate.onRequestFailed("网络连接异常，暂时无法获取评论", 3);
						break;
					}catch(SocketTimeoutException ex){
						delegate.onRequestFailed("获取评论请求超时", 5);
						break;
					}catch(IOException ex){
						delegate.onRequestFailed("从服务器读取评论发生异常", 4);
						break;
					}
				}
			}
			
		}.start();
	}
	
	/**
	 * 释放数据
	 */
	public void destroy(){
		// Only the static reference is cleared; threads already started keep the old instance and
		// its delegate and still report to it.
		service = null;
	}
}
