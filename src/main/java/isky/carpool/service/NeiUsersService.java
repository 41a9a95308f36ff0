/*
 * Loads nearby users, a user's avatar and a user's latest carpool post from the server on
 * background threads, and reports each outcome through the delegate and itemDelegate listeners.
 * One shared instance holds both listeners. Callers must set delegate before calling a public
 * request method, because each of them returns early when it is null. When external storage is
 * mounted, avatars are cached there as <user_id>.jpg. Otherwise they are downloaded on every call.
 */
package isky.carpool.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.entity.bean.NeiUserBean;
import isky.entity.bean.UserPublishCarpoolBean;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.URLTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

public class NeiUsersService {

	public UIDataInterface delegate;
	public UIDataInterface itemDelegate;
	/**
	 * Shared instance, built on the first getInstance call and cleared again by destroy.
	 */
	private static NeiUsersService service;
	
	public NeiUsersService(){
		
	}
	
	public static NeiUsersService getInstance(){
		if(service==null){
			service=new NeiUsersService();
		}
		return service;
	}
	/**
	 * 获取周边用户
	 * @param longitude 用户经度
	 * @param latitude 用户纬度
	 * @param pageIndex 第几页
	 * @param sex 性别筛选
	 */
	public void getNeiUsers(final String longitude,final String latitude,int pageIndex,final int sex){
		
		// The callbacks below call delegate without checking it for null, so no request is started
		// when it is missing.
		if(this.delegate==null){
			System.out.println("NeiUsersService-->getNeiUsers-->delegate为null");
			return;
		}
		// With pageIndex 2 and sex 1, the query contains "pageIndex=2" and "sex=1". The current
		// user's id comes from CommonHelper.user_id.
		final String params="handleParams=nei_user&pageIndex="+pageIndex+"&latitude="+latitude+"&longitude="+longitude+"&user_id="+CommonHelper.user_id+"&sex="+sex;
		
		new Thread(){
			@Override
			public void run() {
				
				// The third argument is 1024*5, which is 5120. Each URLHandleListener callback
				// maps one kind of outcome to a message and a code on delegate.
				URLTool.request("SearchServlet", params,1024*5,new URLHandleListener() {
					
					@Override
					public void onURLLinkExcetpion(MalformedURLException urlEx) {
						//网络链接有问题
						delegate.onRequestFailed("网络连接中断", 0);
					}
					
					@Override
					public void onURLIOException(IOException ioEx) {
						//读写流时出现异常
						delegate.onRequestFailed("网络异常,读取数据失败", 4);
					}
					
					@Override
					public void onURLConnected(String urlResponse) {
						//返回链接成功
						if(CommonMethod.isEmptyString(urlResponse)){
							//返回的数据为空
							delegate.onDataEmpty("从服务器返回的数据为空", 2);
							return;
						}
						//json数据
						ArrayList<NeiUserBean> users=null;
						Gson gson=new Gson();
						try{
						// The TypeToken carries the generic list type, so Gson builds
						// ArrayList<NeiUserBean> rather than a raw list. Malformed JSON is
						// reported with code 6 and ends the request.
						users=gson.fromJson(urlResponse, new TypeToken<ArrayList<NeiUserBean>>(){}.getType());
						}
						catch(Exception ex){
							delegate.onRequestFailed(ex.getMessage(), 6);
							return;
						}
						// A null result, such as a body of "null", and an empty list are both
						// reported as the last page with code 2.
						if(users==null){
							//表明已经到达最后一页
							delegate.onDataEmpty("当前已是最后一页，暂时未找到更多附近的用户", 2);
						}else if(users.size()==0){
							//返回0条记录同样说明到底了
							delegate.onDataEmpty("当前已是最后一页，暂时未找到更多附近的用户", 2);
						}else{
							delegate.onDataArrived(users, 0);
						}	
						
					}
					
					@Override
					public void onURLConnectFailed() {
						//请求服务器失败
						delegate.onRequestFailed("向服务器请求失败", 6);
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException timeEx) {
						//请求超时
						delegate.onRequestFailed("请求超时", 5);
					}
				});
			}
		}.start();
		
	}
	
	
	
	/**
	 * Deletes any old file, writes the bitmap as a JPEG at quality 100, then decodes it back from
	 * disk, so the caller gets the same image a later cache hit would read. If the file step
	 * throws, the bitmap passed in is returned unchanged.
	 */
	private Bitmap RestoreBitmapToLocal(File f,Bitmap bitmap) {
		FileOutputStream out = null;
		if(f.exists())f.delete();
		try {
			f.createNewFile();
			out=new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			bitmap=BitmapFactory.decodeFile(f.getPath());
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			
		}finally{
			// Closing in finally releases the stream even when compress or decode threw.
			try {
				if(out!=null){
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * 根据URL获取用户头像
	 * @param strURL
	 * @param bitmap
	 * @return
	 */
	private Bitmap getURLImage(String strURL,Bitmap bitmap){
		
		// The bitmap argument is overwritten on every path, so its incoming value is ignored. A
		// malformed URL, a timeout, an I/O error or any non-200 status all leave null, which is
		// then handed to ScaleImage with 64x64.
		try {
			URL url = new URL(strURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Only the connect timeout is set, at 2000 ms. Reading the stream has no timeout here.
			conn.setConnectTimeout(2000);
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				bitmap=BitmapFactory.decodeStream(is);
			}else{
				bitmap=null;
			}
		} catch (MalformedURLException e) {
			bitmap=null;
		} catch (SocketTimeoutException e) {
			bitmap=null;
		} catch (IOException e) {
			bitmap=null;
		}
		return CommonMethod.ScaleImage(64, 64, bitmap);
	}
		
	
	/**
	 * 根据指定的url获取用户头像信息
	 * @param strURL
	 */
	public void getUserImageFromURL(final String strURL,final int index,final int user_id){
		// Requires delegate just like getNeiUsers, even though the result is only sent to it after
		// a null check.
		if(this.delegate==null){
			System.out.println("NeiUsersService-->getUserImageFromURL-->delegate为null");
			return;
		}
		
		new Thread(){

			@Override
			public void run() {
				super.run();
				Bitmap b=null;
				
				//判断手机是否存在sd卡
				if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
					//如果存在
					File dir=new File(Environment.getExternalStorageDirectory(),"/pinke");
					// mkdir creates just the single "pinke" folder under the external storage
					// root.
					if(!dir.exists() && !dir.isDirectory()){
						dir.mkdir();
					}
					//处理本地头像
					File f=new File(Environment.getExternalStorageDirectory(),"/pinke/"+user_id+".jpg");
					// Any non-empty cached file counts as a hit and is decoded without another
					// download. On a miss the image is downloaded and, if that succeeds, written
					// to this same file.
					if(f.exists()&&f.length()>0){
						//如果文件存在并且长度大于0,只要大于0即可，因为指定的位图大小为64*64
						b=BitmapFactory.decodeFile(f.getPath());
						
					}else{
						//文件不存在
						b=getURLImage(strURL, b);
						if(b!=null){
							b=RestoreBitmapToLocal(f, b);
						}else{
							//根据您提供的URL ，系统无法获取头像信息
							String new_url=URLHandler(strURL);
							Log.i("nei_user_image", "url is :"+new_url);//测试地址的准确性
						}
					}

				}else{
					//如果不存在
					b=getURLImage(strURL, b);
				}
				// Both listeners get the row index, the bitmap (possibly null) and codes 1 and 10,
				// so a list can refresh the matching row.
				if(delegate!=null){
					delegate.onItemRefreshDataArrived(index,b,1,10);
				}
				if(itemDelegate!=null){
					itemDelegate.onItemRefreshDataArrived(index,b,1,10);
				}
					
			}		
		}.start();
		
		
		
	}
	
	/**
	 * 根据用户id获取用户最近的拼车信息
	 * @param user_id
	 */
	public void getUserCarpoolInfo(final int index,final int user_id){
		if(this.delegate==null){
			System.out.println("NeiUsersService-->getUserCarpoolInfo-->delegate为null");
			return;
		}
		
		new Thread(){
			@Override
			public void run() {
				super.run();
				
				String url="PersonInfoServlet?handlerParam=carpool_new&user_id="+user_id;
				// flag decides whether the loop runs again. It is set true at the start of each
				// pass, so every failure path reports once and ends. Only a null parse result
				// without an exception causes another pass.
				boolean flag=false;
				BufferedReader br=null;
				UserPublishCarpoolBean userCarpool=null;
				//请求失败时报告一次失败并结束，只有解析结果为空时才重新请求
				while(!flag){
					
					try {
						flag=true;
						URL request_url=new URL("http://" + URLTool.getServerHost() + "/pinla/servlet/"+url);
					HttpURLConnection conn = (HttpURLConnection) request_url.openConnection();
					conn.setConnectTimeout(1000 * 10);
					conn.setDoInput(true);
					conn.connect();
					
					if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
						
						// Lines are read as UTF-8 and joined without separators.
						br=new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"),2048);
						String json="";
						while (true) {
							String temp=br.readLine();
							if(temp==null){
								//循环完毕
								break;
							}
							json+=temp;
						}
						try{
							//有可能出现 {}和 "{}"  时的处理方案
							json=json.substring(json.indexOf("{")+1, json.lastIndexOf("}"));
						}catch(Exception ex){
							json="";
						}
						if(CommonMethod.isEmptyString(json)){
							//服务器暂时未响应数据
							delegate.onDataEmpty("未能从服务器上取得数据", 2);
							if(itemDelegate!=null){
								itemDelegate.onDataEmpty("未能从服务器上取得数据", 2);
							}
							// Returns from run, so an empty response is never retried.
							return;
						}
						Gson g=new Gson();
						try{
						userCarpool=g.fromJson(json, UserPublishCarpoolBean.class);
						// Code 11 marks a carpool result, where avatar results use code 10, so
						// listeners can tell the two apart for the same index.
						delegate.onItemRefreshDataArrived(index, userCarpool, 1, 11);
						if(itemDelegate!=null){
							itemDelegate.onItemRefreshDataArrived(index, userCarpool, 1, 11);
						}
						}catch(Exception ex){
							System.out.println(json);
							// Setting a non-null bean after a parse failure makes flag true below,
							// so the loop stops instead of retrying.
							userCarpool=new UserPublishCarpoolBean();
							if(ex.getMessage()!=null){
								delegate.onRequestFailed("gson格式化个人发布的拼车数据发生异常，异常信息:"+ex.getMessage(), 4);
								if(itemDelegate!=null){
									itemDelegate.onRequestFailed("gson格式化个人发布的拼车数据发生异常，异常信息:"+ex.getMessage(), 4);
								}
							}else{
								delegate.onRequestFailed("gson格式化个人发布的拼车数据发生异常", 4);
								if(itemDelegate!=null){
									itemDelegate.onRequestFailed("gson格式化个人发布的拼车数据发生异常", 4);
								}
							}
						}
						//解析结果为空时重新请求
						flag=userCarpool!=null;
					}else{
						//向服务器发送请求失败
						delegate.onRequestFailed("向服务器发送请求连接失败，无法获取个人发布的拼车信息", 6);
						if(itemDelegate!=null){
							itemDelegate.onRequestFailed("向服务器发送请求连接失败，无法获取个人发布的拼车信息", 6);
						}
					}
					
					
				} catch (MalformedURLException e) {
					// flag was already set true, so each exception is reported once with its own
					// code (3, 5 or 4) and the loop exits.
					delegate.onRequestFailed("网络连接异常，暂时无法获取个人发布的拼车信息", 3);
					if(itemDelegate!=null){
						itemDelegate.onRequestFailed("网络连接异常，暂时无法获取个人发布的拼车信息", 3);
					}
				} catch (SocketTimeoutException e) {
					delegate.onRequestFailed("获取个人发布的拼车信息请求超时", 5);
					if(itemDelegate!=null){
						itemDelegate.onRequestFailed("获取个人发布的拼车信息请求超时", 5);
					}
				} catch (IOException e) {
					delegate.onRequestFailed("从服务器读取个人发布的拼车数据发生异常", 4);
					if(itemDelegate!=null){
						itemDelegate.onRequestFailed("从服务器读取个人发布的拼车数据发生异常", 4);
					}
				}
			}
					
			}
		
		
		}.start();
	}
	
	
	
	private String URLHandler(String oldURL) {
		
		String new_url=oldURL;
		if(new_url.contains("http://") && !new_url.contains("http://www.carpool-site.example/")){
			//外部地址末尾补上尺寸标记
 		   if(new_url.lastIndexOf("/")!=-1){
 			   if(new_url.lastIndexOf("50")==-1){
 				   new_url=new_url+"50";
 			   }
 			   
 		   }else{
 			   if(new_url.lastIndexOf("/50")==-1){
 				   new_url=new_url+"/50";
 			   }
 		   }
 	   }else if(!new_url.contains("http://www.carpool-site.example/")){
 		   new_url="http://www.carpool-site.example/photo_head/small/"+new_url;
 	   }
		return new_url;
	}
	
	/**
	 * Only drops the shared reference. Threads already started keep using this instance and its
	 * listeners.
	 */
	public void destroy(){
		service=null;
	}
	
}
