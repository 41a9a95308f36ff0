/*
 * Holds Weibo session state (token, user id, app key and secret, and the authorisation bundle) in
 * a lazily created shared instance, and calls the Weibo REST API over HTTPS. UserAuthorise opens
 * AuthoriseDialog, which writes the token and uid into the getInstance object. PublishWeiboInfo
 * then POSTs a status update and GetUserInfo GETs the profile of the stored uid, both using that
 * token. Both network methods block the calling thread and report only through their listener,
 * building the body or query with FormatPostParams or FormatGetParams.
 */
package isky.sina.weibo;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 新浪微博API功能类
 * 
 * @see 提供新浪微博内容分享、用户授权、用户信息获取
 */
public class SinaWeibo {
	
	// 微博对象定义
	private static SinaWeibo sinaWeibo = null;
	
	// HTTPS主机名验证（使用系统默认验证）
	static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Looks up the default verifier at each call, so a later change to
			// HttpsURLConnection's default applies here too.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	
	// 微博应用ID、应用密钥、Access Token、用户ID
	private String access_token = "";
	private String user_id = "";
	private String app_key = "";
	private String app_secret = "";
	/**
	 * Starts as an empty Bundle, so getAccessBundle returns an object before authorisation, until
	 * setAccessBundle replaces it.
	 */
	private Bundle bundle = new Bundle();
	
	public SinaWeibo() {
		
	}
	
	public SinaWeibo(String accessToken) {
		this.setAccessToken(accessToken);
	}
	
	public SinaWeibo(String appKey,String appSecret) {
		this.setAppKey(appKey);
		this.setAppSecret(appSecret);
	}
	
	/**
	 * Creates the shared instance on first use; setWeibo can replace it, and after setWeibo(null)
	 * the next call makes a fresh empty one.
	 */
	public static SinaWeibo getInstance() {
		if(sinaWeibo == null)
			sinaWeibo = new SinaWeibo();
		
		return sinaWeibo;
	}
	
	public static void setWeibo(SinaWeibo weibo) {
		sinaWeibo = weibo;
	}
	
	public String getAccessToken() {
		return access_token;
	}

	public void setAccessToken(String accessToken) {
		access_token = accessToken;
	}
	
	public String getUserId() {
		return user_id;
	}
	
	public void setUserId(String userId) {
		user_id = userId;
	}
	
	public String getAppKey() {
		return app_key;
	}
	
	public void setAppKey(String appKey) {
		app_key = appKey;
	}

	public String getAppSecret() {
		return app_secret;
	}
	
	public void setAppSecret(String appSecret) {
		app_secret = appSecret;
	}
	
	public Bundle getAccessBundle()
	{
		return bundle;
	}
	
	public void setAccessBundle(Bundle access_bundle)
	{
		bundle = access_bundle;
	}
	
	// 用户授权
	public void UserAuthorise(Context context,final AuthoriseListener listener) {
		// The dialog shows itself in its constructor, so no reference is kept; the result arrives
		// through the listener.
		new AuthoriseDialog(context,listener);
	}
	
	// 发布微博信息内容
	public void PublishWeiboInfo(String weiboContent,final PublishListener listener) {
		// Blocking network I/O on the caller's thread; on Android this must run off the main
		// thread.
		try {
			URL urlWeibo = new URL("https://api.weibo.com/2/statuses/update.json");
			
			HttpsURLConnection httpsConnection = (HttpsURLConnection) urlWeibo.openConnection();
			httpsConnection.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
			httpsConnection.setDoInput(true);
			httpsConnection.setDoOutput(true);
			httpsConnection.setConnectTimeout(10000);
			httpsConnection.setRequestMethod("POST");
			httpsConnection.setRequestProperty("accept","*/*");
			httpsConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			httpsConnection.connect();
			
			// 微博分享所需参数定义
			ArrayList<HttpParamater> paramaterList = new ArrayList<HttpParamater>();
			paramaterList.add(new HttpParamater("source", "YOUR_WEIBO_APP_KEY"));
			paramaterList.add(new HttpParamater("access_token", getAccessToken()));
			paramaterList.add(new HttpParamater("status", weiboContent));
			paramaterList.add(new HttpParamater("lat", "0.0"));
			paramaterList.add(new HttpParamater("long", "0.0"));
			// lat and long go out as 0.0, and the empty annotations value is written as
			// "annotations=" with nothing after it.
			paramaterList.add(new HttpParamater("annotations", ""));
			
			// 组合微博内容传输参数
			String params = FormatPostParams(paramaterList);
			
			// 微博内容写入请求流
			OutputStream output_stream = httpsConnection.getOutputStream();
			// The body is the UTF-8 bytes of an already URL-encoded string; for example, status
			// "hi there" becomes status=hi+there.
			output_stream.write(params.getBytes("utf-8"));
			output_stream.flush();
			output_stream.close();
			
			// 执行连接
			if(httpsConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				// 执行成功
				if(listener != null)
					listener.onPublished();
			} else {
				// 执行失败
				if(listener != null)
					listener.onPublishFailed("HTTP返回执行代码: " + httpsConnection.getResponseCode() + "，发布失败!");
			}
			
			// 释放连接
			httpsConnection.disconnect();
		} catch (SocketTimeoutException e1) {
			// SocketTimeoutException and MalformedURLException extend IOException, so they must be
			// caught before it; the last catch takes anything else, such as a runtime error thrown
			// inside a listener callback.
			if(listener != null)
				listener.onSocketTimeoutException(e1);
		} catch (MalformedURLException e2) {
			if(listener != null)
				listener.onMalformedURLException(e2);
		} catch (IOException e3) {
			if(listener != null)
				listener.onIOException(e3);
		} catch (Exception e4) {
			if(listener != null)
				listener.onException(e4);
		}
	}
	
	// 取得个人信息
	public void GetUserInfo(final PersonListener listener) {
		try {
			ArrayList<HttpParamater> getParamList = new ArrayList<HttpParamater>();
			getParamList.add(new HttpParamater("source", "YOUR_WEIBO_APP_KEY"));
			getParamList.add(new HttpParamater("access_token", getAccessToken()));
			// The uid comes from the stored user id, so authorisation must have set it;
			// screen_name is sent empty as "screen_name=".
			getParamList.add(new HttpParamater("uid", getUserId()));
			getParamList.add(new HttpParamater("screen_name", ""));
			String paramString = FormatGetParams(getParamList);
			
			// paramString already begins with '?', for example
			// "?source=…&access_token=…&uid=7&screen_name=".
			URL urlWeibo = new URL("https://api.weibo.com/2/users/show.json" + paramString);
			
			HttpsURLConnection httpsConnection = (HttpsURLConnection) urlWeibo.openConnection();
			httpsConnection.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
			httpsConnection.setDoInput(true);
			httpsConnection.setConnectTimeout(10000);
			httpsConnection.setRequestMethod("GET");
			httpsConnection.setRequestProperty("accept","*/*");
			httpsConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			httpsConnection.connect();
			
			// 执行连接
			if(httpsConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				// 执行成功
				InputStream input_stream = httpsConnection.getInputStream();
				// At most 10240 bytes are kept, so a longer body is cut off.
				byte[] bufferData = new byte[10240];
				// 循环读取直到缓冲区满或流结束
				int total = 0;
				int count;
				// read may return fewer bytes than asked for, so total advances until the buffer
				// is full or read returns -1.
				while(total < bufferData.length
						&& (count = input_stream.read(bufferData, total, bufferData.length - total)) != -1)
					total += count;
				input_stream.close();
				
				// 输入流转化成字符串
				String strWeiboInfo = new String(bufferData,"utf-8").trim();
				SinaWeiboUser sinaWeiboUser = new Gson().fromJson(strWeiboInfo,SinaWeiboUser.class);
				// Gson yields null for an empty body, which is reported as a failure.
				if(sinaWeiboUser != null)
				{
					// 执行成功
					if(listener != null)
						listener.onCompleted(sinaWeiboUser);
				} else {
					// 执行失败
					if(listener != null)
						listener.onGetFailed("网络中断，请再试一次!");
				}
			} else {
				// 执行失败
				if(listener != null)
					listener.onGetFailed("网络中断，请再试一次!");
			}
			
			// 释放连接
			httpsConnection.disconnect();
		} catch (SocketTimeoutException e1) {
			if(listener != null)
				listener.onSocketTimeoutException(e1);
		} catch (MalformedURLException e2) {
			if(listener != null)
				listener.onMalformedURLException(e2);
		} catch (IOException e3) {
			if(listener != null)
				listener.onIOException(e3);
		} catch (Exception e4) {
			if(listener != null)
				listener.onException(e4);
		}
	}
	
	// 格式化POST提交参数允许重复名及参数值有空值
	private String FormatPostParams(ArrayList<HttpParamater> paramList) throws UnsupportedEncodingException {
		// Returns "" for a null or empty list. Names and non-empty values are URL-encoded as
		// UTF-8, and an empty value still gets '=', so [(a,1),(b,"")] gives "a=1&b="; list order
		// and duplicate names are kept.
		String strParams = "";
		
		if(paramList == null)
			return strParams;
		
		if(paramList.size() > 0) {
			StringBuilder sbParams = new StringBuilder();
			int params_len = paramList.size();
			
			for(int i = 0;i < params_len;i++) {
				HttpParamater param = paramList.get(i);
				
				// 写入参数名
				sbParams.append(URLEncoder.encode(param.getParamaterName(),"utf-8"));
				// 参数名与值中间的间隔
				sbParams.append("=");
				// 参数值可以为空
				if(param.getParamaterValue().length() > 0)
					sbParams.append(URLEncoder.encode(param.getParamaterValue(), "utf-8"));
				// 两个参数间加入&符号
				if(i != params_len - 1)
					sbParams.append("&");
			}
			
			strParams = sbParams.toString();
		}
		
		return strParams;
	}
	
	// 格式化GET提交参数允许重复名及参数值有空值
	private String FormatGetParams(ArrayList<HttpParamater> paramList) throws UnsupportedEncodingException {
		// Same encoding as FormatPostParams with '?' before the first pair, so [(a,1),(b,"")]
		// gives "?a=1&b=", while an empty list gives "" with no '?'.
		String strParams = "";
		
		if(paramList == null)
			return strParams;
		
		if(paramList.size() > 0) {
			StringBuilder sbParams = new StringBuilder();
			int params_len = paramList.size();
			
			for(int i = 0;i < params_len;i++) {
				HttpParamater param = paramList.get(i);
				
				// 第一个参数前面加入?符号
				if(i == 0)
					sbParams.append("?");
				
				// 写入参数名
				sbParams.append(URLEncoder.encode(param.getParamaterName(),"utf-8"));
				// 参数名与值中间的间隔
				sbParams.append("=");
				// 参数值可以为空
				if(param.getParamaterValue().length() > 0)
					sbParams.append(URLEncoder.encode(param.getParamaterValue(), "utf-8"));
				// 两个参数间加入&符号
				if(i != params_len - 1)
					sbParams.append("&");
			}
			
			strParams = sbParams.toString();
		}
		
		return strParams;
	}
}
