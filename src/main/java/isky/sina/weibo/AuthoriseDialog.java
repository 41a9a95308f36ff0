/*
 * Shows a dialog whose WebView opens the Weibo OAuth2 authorize page, then turns the redirect that
 * follows login into a stored access token and uid. Constructing the dialog builds its views and
 * shows it at once. A WebViewClient watches page starts, page finishes and resource loads. It
 * opens progress prompts during login and stops loading at the redirect address. When a finished
 * URL's fragment parses into parameters, it writes the token and uid into the shared SinaWeibo
 * instance and the private "sina" preferences, sends them to the app's server on a new thread, and
 * notifies the listener.
 */
package isky.sina.weibo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import isky.app.interfaceDefine.URLHandleListener;
import isky.help.tool.CommonHelper;
import isky.help.tool.URLTool;
import isky.user.view.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * 用户授权对话框
 */
public class AuthoriseDialog extends Dialog {
	
	/**
	 * Set once the verifying prompt has been shown, so later resources whose URL contains "login"
	 * do not open another; while true it also blocks the cancelling prompt in onLoadResource.
	 */
	private boolean isShowPrompt = false;
	private Context mContext = null;
	private RelativeLayout contentLayout = null;
	
	/**
	 * Progress prompt created in onLoadResource; it stays null until a prompt is shown, which is
	 * why every dismiss on it is null-checked.
	 */
	private ProgressDialog wait_dialog = null;
	private WebView webView = null;
	/**
	 * The process-wide object from SinaWeibo.getInstance; on success the token, uid and parsed
	 * bundle are written into it.
	 */
	private SinaWeibo sinaWeibo = null;
	
	private AuthoriseListener listener = null;
	
	/**
	 * Builds both layouts and, through InitViews, shows the dialog, so callers only need to
	 * construct it.
	 */
	public AuthoriseDialog(Context context,final AuthoriseListener listener) {
		super(context);
		// 将上下文传入成员变量以备使用
		mContext = context;
		sinaWeibo = SinaWeibo.getInstance();
		this.listener = listener;
		// 实例化控件
		InstantiationViews();
		// 初始化控件内容
		InitViews();
	}
	
	// 设置对话框的布局
	private void InstantiationViews() {
		// 设定对话框无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 初始化控件
		contentLayout = new RelativeLayout(mContext);
		// 等待提示布局
		LinearLayout promptLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams llp_weibo_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		promptLayout.setLayoutParams(llp_weibo_layout);
		promptLayout.setPadding(15, 15, 15, 15);
		promptLayout.setGravity(Gravity.CENTER);
		promptLayout.setOrientation(LinearLayout.HORIZONTAL);
		promptLayout.setBackgroundColor(Color.WHITE);
		
		// The splash image with the alpha animation is the waiting prompt seen before the web
		// content covers it.
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(R.drawable.splash);
		Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.alpha);
		imageView.startAnimation(animation);
		promptLayout.addView(imageView);
		
		// 初始化对话框内容控件
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(lp);
		contentLayout.addView(promptLayout);
		
		// 设置对话框为当前内容
		setContentView(contentLayout);
		
		getWindow().setGravity(Gravity.CENTER);
	}
	
	// 初始化控件内容
	private void InitViews() {
		
		// The inflated web content is added to the same RelativeLayout after the prompt; with no
		// position rules on either child, it is drawn above the prompt.
		AddContentView();
		
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Back closes the dialog; returning false still lets the default key handling run.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					if(dialog != null)
						dialog.dismiss();
				}
				
				return false;
			}
		});
		
		// Called last, once the content and the key listener are in place.
		show();
	}
	
	private void AddContentView() {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View contentView = inflater.inflate(R.layout.sina_login, null);
    	webView = (WebView)contentView.findViewById(R.id.webView);
    	webView.setHorizontalScrollBarEnabled(true);
    	webView.setVerticalScrollBarEnabled(true);
    	webView.getSettings().setJavaScriptEnabled(true);
    	// response_type=token makes the service put the token straight into the redirect URL's
    	// fragment, which is what GetAccessToken parses; display=mobile asks for the mobile page.
    	webView.loadUrl("https://api.weibo.com/oauth2/authorize?client_id=YOUR_WEIBO_APP_KEY&redirect_uri=http://www.carpool.example/1.jsp&response_type=token&display=mobile");
    	webView.setScrollbarFadingEnabled(true);
    	webView.setScrollContainer(true);
    	
    	InitWebView();
    	
    	// 初始化对话框内容控件
   		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
   				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
   		contentLayout.setLayoutParams(lp);
   		// contentLayout already holds the prompt from InstantiationViews, and setContentView is
   		// applied again with that same layout.
   		contentLayout.addView(contentView);
   		// 设置对话框为当前内容
   		setContentView(contentLayout);
   		// 设置对话框显示位置
   		getWindow().setGravity(Gravity.CENTER);
    }
	
	private void InitWebView() {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The redirect address carrying #error_uri is handled as a cancellation: loading
				// stops, the listener hears AuthoriseCancel, and both the prompt and this dialog
				// close.
				if(url.contains("http://www.carpool.example/1.jsp#error_uri")) {
					webView.stopLoading();
					
					listener.AuthoriseCancel();
					
					if(wait_dialog != null)
						wait_dialog.dismiss();
					
					dismiss();
				} else if(url.startsWith("http://www.carpool.example/1.jsp")) {
					webView.stopLoading();
				}

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The error redirect is skipped here because onPageStarted has already reported
				// it.
				if(!url.contains("http://www.carpool.example/1.jsp#error_uri")) {
					// Any finished URL whose fragment parses counts as success, not only the
					// redirect address; pages without '#' give null.
					Bundle bundle = GetAccessToken(url);
					if(bundle != null) {
						final String access_token = bundle.getString("access_token");
						final String uid = bundle.get("uid").toString();
						
						// 将authorse token以及授权用户的id保存于系统变量中
						sinaWeibo.setAccessToken(access_token);
						sinaWeibo.setUserId(uid);
						sinaWeibo.setAccessBundle(bundle);
						// getInstance returned this same object, so setWeibo stores back the
						// instance that already holds the new values.
						SinaWeibo.setWeibo(sinaWeibo);
						
						// 更新认证用户Access Token及其它信息到后台数据库，在工作线程中请求网络
						new Thread() {
							@Override
							public void run() {
								UpdateSinaUserToken(uid,access_token);
							}
						}.start();
						// 将Access Token及User ID保存于本地
						SharedPreferences prefs = mContext.getSharedPreferences("sina", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("access_token", access_token);
						editor.putString("uid", uid);
						// commit writes synchronously, so the token and uid are saved before the
						// listener is told.
						editor.commit();
						
						// The listener receives the whole parsed bundle, not only the token and
						// uid.
						listener.AuthoriseSuccessed(bundle);
						// 关闭等待对话框
						if(wait_dialog != null) {
							wait_dialog.dismiss();
							
							// 取得access token后立即取消登录认证对话框
							dismiss();
						}
						
						System.out.println("授权成功");
					} else if(wait_dialog != null) {
						// A finished page without token parameters only closes any open prompt,
						// leaving the page usable.
						wait_dialog.dismiss();
					}
				}
				
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				System.out.println("授权过程中发生错误，错误编码：" + errorCode + "，错误描述：" + description + "，发生在" + failingUrl);
				
				// Load errors are reported with code, description and URL, but the dialog stays
				// open.
				listener.AuthoriseError("授权过程中发生错误，错误编码：" + errorCode + "，错误描述：" + description + "，发生在" + failingUrl);
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, final String url) {
				
				// The first resource whose URL contains "login" is treated as the start of account
				// verification and opens a prompt; isShowPrompt keeps this to one time.
				if(url.contains("login") && !isShowPrompt) {
					isShowPrompt = true;
					
					wait_dialog = ProgressDialog.show(mContext,"", "正在验证微博账号信息...");
					wait_dialog.setOnKeyListener(new OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
							if(keyCode == KeyEvent.KEYCODE_BACK) {
								if(wait_dialog != null)
									wait_dialog.dismiss();
								
								// Back on the prompt also stops the page load, not only the
								// prompt.
								webView.stopLoading();
							}
							
							return false;
						}
					});
					wait_dialog.show();
				} else if(url.equals("https://api.weibo.com/oauth2/authorize") && wait_dialog == null && !isShowPrompt){
					isShowPrompt = false;
					
					wait_dialog = ProgressDialog.show(mContext,"", "正在取消本次授权...");
					wait_dialog.setOnKeyListener(new OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
							if(keyCode == KeyEvent.KEYCODE_BACK) {
								if(wait_dialog != null)
									wait_dialog.dismiss();
								
								webView.stopLoading();
							}
							
							return false;
						}
					});
					wait_dialog.show();
				} else if(url.contains("https://login.sina.com.cn/cgi/pin.php")){
					if(wait_dialog != null)
						wait_dialog.dismiss();
				}
				
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,HttpAuthHandler handler, String host, String realm) {
				// Logging only; the default handling below decides the request.
				System.out.println("authRequest：" + host + " | " + realm);
				System.out.println("authRequest：" + webView.getUrl());
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public void onTooManyRedirects(WebView view, Message cancelMsg,Message continueMsg) {
				// Logging only; the default handling below decides the redirects.
				System.out.println("tooMany：" + webView.getUrl());
				super.onTooManyRedirects(view, cancelMsg, continueMsg);
			}

		});
	}
	
	// 取得浏览器传递类型为bundle中的授权码及其它参数
	private Bundle GetAccessToken(String url) {
		Bundle bundle = null;
		
		if(url == null)
			return bundle;
		
		// Without '#' there are no fragment parameters, so null is returned.
		int fragment_index = url.indexOf("#");
		if(fragment_index == -1)
			return bundle;
		
		try {
			String param = url.substring(fragment_index + 1);
			String[] parameters_array = param.split("&");
			
			// split never returns null and always yields at least one element, so this block runs
			// whenever '#' exists; an empty fragment gives [""], which then fails at temp[1] and
			// returns null.
			if(parameters_array != null && parameters_array.length > 0) {
				int array_len = parameters_array.length;
				bundle = new Bundle();
				
				for(int i = 0;i < array_len;i++) {
					// "x#access_token=ab&uid=7" gives access_token=ab and uid=7. A pair like
					// "uid=" splits to one element, so temp[1] throws and the catch makes the
					// whole result null; "a=b=c" keeps only b.
					String[] temp = parameters_array[i].split("=");
					bundle.putString(temp[0], temp[1]);
				}
			}
		} catch(Exception e) {
			bundle = null;
		}
			
		// 返回含有令牌的书包
		return bundle;
	}
	
	// 更新认证用户的Access Token
	private void UpdateSinaUserToken(String socialId,String accessToken) {
		// Sends the Weibo uid as socialId, together with the token and the app's own user id from
		// CommonHelper.user_id.
		String requestURL = "CityCarpoolServlet?handleParams=updateToken&socialId="
				+ socialId + "&accessToken=" + accessToken + "&userId=" + CommonHelper.user_id;
		// Every callback is empty, so nothing in the dialog depends on this call's outcome.
		URLTool.request(requestURL, null, 100,
				new URLHandleListener() {

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException e) {
						
					}

					@Override
					public void onURLConnected(String response) {
						
					}

					@Override
					public void onURLConnectFailed() {
						
					}

					@Override
					public void onURLLinkExcetpion(MalformedURLException e) {
						
					}

					@Override
					public void onURLIOException(IOException e) {
						
					}
				});
	}
}
