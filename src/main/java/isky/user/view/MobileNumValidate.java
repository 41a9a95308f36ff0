/*
 * Runs a two-step phone check: the user requests an SMS code, types it back, and then either moves
 * on to the login screen or, as a new user, sets a password and is registered. Network calls run
 * on background threads and report back by handing numbered messages to MyHandler, which shows
 * toasts, drives the countdown button and opens dialogs on the main thread. Every code the server
 * confirms as sent is kept in codes, so an earlier code still passes ValidateCode after a resend.
 * The password views are looked up only once the code is accepted. The screen ends by opening
 * Login or Main, or by returning the number and password through SetIntentResult.
 */
package isky.user.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import isky.app.config.MyApp;
import isky.app.interfaceDefine.URLHandleListener;
import isky.entity.bean.User;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.Encrypt;
import isky.help.tool.ScreenDisplay;
import isky.help.tool.URLTool;
import isky.help.tool.ValidateTool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class MobileNumValidate extends Activity{

	private TextView tvMobileNum;             //电话号码
	private EditText etValidateCode;          //验证码输入框
	private EditText etLoginPwd;              //登录密码输入框
	private Button btnGetValidateCode;        //获取验证码按钮
	private Button btnNext;                   //下一步
	private Button btnFinish;                 //完成登录密码设置
	private ImageView ivValidateCode;         //验证码前面的小点
	private ImageView ivSetPwdPoint;          //设置登录密码前面的小点
	private CheckBox ckbShowPwd;              //显示密码
	private View validateCodeLayout;          //验证码输入层
	private View validateLayoutNavigation;    //验证码输入层的navigation
	private View setPwdLayout;                //设置密码层
	private View setPwdLayoutNavigation;      //设置密码的navigation
	/**
	 * Replaced by the loginId extra in InitViews; when that extra is missing the screen finishes
	 * at once.
	 */
	private String mobileNum="";              //电话号码 
	/**
	 * Kept in sync by the password watcher and re-read in ValidateLoginPwd; it stays empty if the
	 * password step is never reached, and SetIntentResult returns it as it stands.
	 */
	private String loginPwd="";               //登录密码
	private String nickName="";               //昵称
	private String validateCode;              //验证码
	/**
	 * Grows by one entry per send the server confirms and is never trimmed, so each code sent
	 * during this screen's life stays acceptable.
	 */
	private List<String> codes=new ArrayList<String>(); //已获取验证码记录
	/**
	 * Written by ValidateCode, which resets it to false on every check, and by ValidateMsgCode.
	 */
	private boolean isValidateCode=false;     //输入的验证码是否正确
	private boolean isSwitch=false;           //是否是切换用户
	private boolean isNewUser=false;          //是否是新用户
	private MyHandler myHandler;
	
	/**  
     * 自定义Handler，在主线程中处理网络请求和倒计时发来的消息  
     */   
    class MyHandler extends Handler{
    	public MyHandler(Looper looper){
    		super(looper);
    	}
    	@Override
    	public void handleMessage(Message msg){
    		super.handleMessage(msg);
    		if(msg==null) return;
    		// Message codes: 0 shows obj as a toast, 1 stores the logged-in user, 3 shows the
    		// seconds left carried in obj, 4 ends the countdown, 5 confirms the send and starts
    		// the countdown, 6 shows the sending-limit dialog; any other code is ignored.
    		switch(msg.what){
    			case 0:
    				Toast.makeText(MobileNumValidate.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
    				break;
    			case 1:
    				Toast.makeText(MobileNumValidate.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
    				// Builds a user from the current number and password with the modified flag
    				// set to 1, makes it the app's login user, and records "number&password" so
    				// login can be skipped later.
    				User loginUser=new User();
    				loginUser.setMobileNum(mobileNum);
    				loginUser.setUserPwd(loginPwd);
    				loginUser.setIsModifyed(1);
    				((MyApp)getApplication()).loginUser=loginUser;
    				CommonMethod.RecordUserLoginInfo(mobileNum+"&"+loginPwd); //记录登录信息，以免重新登录
    				break;
    			case 3:
    				btnGetValidateCode.setText(msg.obj.toString()+"秒后重新获取");
    				break;
    			case 4:
    				// Only validateCode is cleared; the same value stays in codes, so the expired
    				// code still validates.
    				validateCode=null;
    				btnGetValidateCode.setEnabled(true);
    				btnGetValidateCode.setText("获取");
    				break;
    			case 5:
    				Toast.makeText(MobileNumValidate.this, "验证码已发送,请注意查收", Toast.LENGTH_SHORT).show();
    				btnGetValidateCode.setEnabled(false);
    				// The label shows the full 120 seconds at once, before the countdown thread's
    				// first tick arrives.
    				btnGetValidateCode.setText("120秒后重新获取");
    				CacluteLeaveTime();
    				break;
    			case 6:
    				new AlertDialog.Builder(MobileNumValidate.this)
                    	.setIcon(android.R.drawable.ic_lock_idle_lock)
                    	.setTitle(R.string.noReceiveCodeTitle)
                    	.setMessage(R.string.noReceiveCodeMsg)
                    	.setPositiveButton(R.string.confirm, null)
                    	.show();
    				break;
    		}
    	}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_num_validate); 
		// Order matters: views must be found before InitViews writes the number into tvMobileNum
		// and before listeners are attached.
		InstanceViews();
		InitViews();
		SetViewsListener();
	}
	
	/**
	 * 初始化各种组件
	 */
	private void InstanceViews(){
		validateCodeLayout=findViewById(R.mobile_num_validate_id.validateCodeLayout);
		validateLayoutNavigation=findViewById(R.mobile_num_validate_id.validateLayoutNavigation);
		ivValidateCode=(ImageView)findViewById(R.mobile_num_validate_id.ivValidateCode);
		tvMobileNum=(TextView)findViewById(R.mobile_num_validate_id.tvMobileNum);
		etValidateCode=(EditText)findViewById(R.mobile_num_validate_id.etValidateCode);
		btnGetValidateCode=(Button)findViewById(R.mobile_num_validate_id.btnGetValidateCode);
		btnNext=(Button)findViewById(R.mobile_num_validate_id.btnNext);
	}
	
	/**
	 * 初始化页面的值
	 */
	private void InitViews(){
		Intent intent=this.getIntent();
		isSwitch=intent.getBooleanExtra("isSwitch", false); //是否为切换用户
		isNewUser=intent.getBooleanExtra("isNewUser", false); //是否是新用户
		// A missing extra leaves this null, which ends the screen in the else branch below.
		mobileNum=intent.getStringExtra("loginId");
		nickName=intent.getStringExtra("nickName"); // 昵称
		if(nickName==null) nickName="";
		if(mobileNum!=null){
			String formatString;
			try{
				// Groups the number as 3-4-rest, e.g. 13812345678 becomes "138 1234 5678"; a
				// string shorter than 7 characters makes substring throw and is shown unchanged.
				formatString=mobileNum.substring(0, 3)+" "+mobileNum.substring(3, 7)+" "+mobileNum.substring(7);
			}catch(Exception e){
				formatString=mobileNum;
			}
			tvMobileNum.setText(formatString);
		}else{ //若未获取到电话号码则结束界面
			finish(); 
			return;
		}
		
		// Bound to the looper of the calling thread, which is the main thread because this runs
		// from onCreate; it is not created when the screen finishes for a missing number.
		myHandler=new MyHandler(Looper.myLooper());
	}
	
	/**
	 * 设置各个组件的事件
	 */
	private void SetViewsListener(){
        etValidateCode.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Updates the check mark and isValidateCode on every edit; the Next button below
				// is enabled for any non-blank text, right or wrong, because ValidateMobileNum
				// checks the code again.
				ValidateMsgCode();
				String code=etValidateCode.getText().toString().trim();
				if(code.length()>0){
					btnNext.setTextColor(Color.WHITE);
					btnNext.setEnabled(true);
				}else{
					btnNext.setTextColor(Color.LTGRAY);
					btnNext.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
	}
	
	/**
	 * 获取验证码
	 * @param v
	 */
	public void GetValidateCode(View v){
		// Shows a progress dialog while SendValidateCode runs off the main thread; the back key
		// only closes the dialog and does not stop the request.
		final ProgressDialog dialog=ProgressDialog.show(this,"",getString(R.string.sendCoding));
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					if(dialog!=null) dialog.dismiss();
				}
				return false;
			}
		});
		new Thread(){
			public void run(){
				SendValidateCode(); // 发送验证码
				if(dialog!=null){
					try {
						// Errors from dismissing, for example after the back key already closed
						// the dialog, are ignored.
						dialog.dismiss();
					}catch (Exception e) {}
				}
			}
		}.start();
	}

	/**
	 * 计算验证码的默认转换时间，默认是120s
	 */
	public void CacluteLeaveTime(){
		new Thread(){
			public void run(){
				// Sends 120 ticks one second apart, each carrying the seconds left from 120 down
				// to 1, then message 4 once the count reaches zero.
				int time=120;
				while(time>0){
					new CommonMethod().SendHandlerMessage(3, time, myHandler);
					try {
						sleep(1000);
						time--;
					} catch (InterruptedException e) {
						// An interrupt leaves time above zero, so the reset message is skipped and
						// the button stays disabled.
						break;
					}
				}
				if(time<=0){
					new CommonMethod().SendHandlerMessage(4, time, myHandler);
				}
			}
		}.start();
	}
	
	/**
	 * 获取4位随机数字
	 * @return
	 */
	public int GetRandom(){
		// Draws from 0..9999 and draws again while the value is 1000 or less, so the result is
		// always 1001..9999, four digits; it also stores the value in validateCode, which
		// SendValidateCode relies on.
		SecureRandom random=new SecureRandom();
		int code=0;
		do{
			code=random.nextInt(10000);
		}while(code<=1000);
		validateCode=String.valueOf(code).trim();
		return code;
	}
	
	/**
	 * 发送验证码
	 */
	private void SendValidateCode(){
		// GetRandom runs while this string is built, so validateCode already holds the new code
		// before the request starts.
		String dataStr="mobile_num="+mobileNum+"&content="+this.GetRandom();
		URLTool.request("SendMessageServlet", dataStr, 512, new URLHandleListener(){
			@Override
			public void onURLConnected(String result) {
				// The reply is tested by substring in this order, so a reply containing both
				// "limit" and "send" is treated as a limit.
				if(result.contains("limit")){
					new CommonMethod().SendHandlerMessage(6, null, myHandler);
				}else if(result.contains("send")){
					// Only a confirmed send adds its code; codes from failed sends never validate.
					if(codes!=null) codes.add(validateCode); //将正确的验证码加入codes，以备重新输入电话号码验证使用
					new CommonMethod().SendHandlerMessage(5, null, myHandler);
				}else if(result.contains("exception")){
					new CommonMethod().SendHandlerMessage(0, getString(R.string.sendCodeFailed), myHandler);
				}else if(result.contains("timeout")){
					new CommonMethod().SendHandlerMessage(0, getString(R.string.handlerTimeOut), myHandler);
				}else{
					new CommonMethod().SendHandlerMessage(0, getString(R.string.sendCodeFailed), myHandler);
				}
			}
			@Override
			public void onURLConnectFailed() {
				new CommonMethod().SendHandlerMessage(0, getString(R.string.sendCodeFailed), myHandler);
			}
			@Override
			public void onURLConnectTimeOut(SocketTimeoutException exception) {
				new CommonMethod().SendHandlerMessage(0, getString(R.string.handlerTimeOut), myHandler);
			}
			@Override
			public void onURLIOException(IOException exception) {
				new CommonMethod().SendHandlerMessage(0, getString(R.string.IOException), myHandler);
			}
			@Override
			public void onURLLinkExcetpion(MalformedURLException exception) {
				new CommonMethod().SendHandlerMessage(0, getString(R.string.MalformedURLException), myHandler);
			}
		});
	}
	
	private boolean ValidateMsgCode(){
		String code=etValidateCode.getText().toString().trim();
		if(!this.ValidateCode(code)){ //如果验证码不正确
			ivValidateCode.setImageResource(R.drawable.email_register_validate_false);
			// An empty field hides the mark instead of showing a cross.
			if(code.length()>0) ivValidateCode.setVisibility(View.VISIBLE);
			else ivValidateCode.setVisibility(View.GONE);
		}else{//如果验证码正确
			isValidateCode=true;
			ivValidateCode.setImageResource(R.drawable.email_register_validate_true);
			ivValidateCode.setVisibility(View.VISIBLE);
		}
		// ValidateCode has just set this flag from the current text.
		return isValidateCode;
	}
	
	/**
	 * 验证验证码，因为验证码可能会向前发送多次，当用户表单输入错误时，
	 * 之前收到的验证码还是有效的
	 * @param code
	 * @return
	 */
	private boolean ValidateCode(String code){
		isValidateCode=false;
		// Compares trimmed strings, so " 1234 " matches 1234; empty input never matches the
		// four-digit codes, and nothing matches before the first confirmed send.
		for(String str:codes){
			if(str.trim().equals(code.trim())){
				isValidateCode=true;
				break;
			}
		}
		return isValidateCode;
	}
	
	/**
	 * 关闭页面
	 * @param v
	 */
	public void FinishActivity(View v){
		finish();
	}
	
	/**
	 * 验证手机号
	 * @param v
	 */
	public void ValidateMobileNum(View v){
		// Re-checks the current text, so an enabled Next button alone cannot skip the check.
		if(this.ValidateMsgCode()){ //验证码正确，则跳转到登录密码输入
			if(isNewUser){ //若是新用户则设置登录密码
				// etLoginPwd, btnFinish and the other password-step fields stay null until this
				// branch runs, and SetLoginPwd, SKipSetPwd and the password watcher depend on it.
				this.InstanceSetPwdLayoutViews();
				this.SetPwdLayoutViewsListener();
				validateCodeLayout.setVisibility(View.GONE);
				validateLayoutNavigation.setVisibility(View.GONE);
				setPwdLayout.setVisibility(View.VISIBLE);
				setPwdLayoutNavigation.setVisibility(View.VISIBLE);
			}else{ //若是老用户则直接跳转到登录页面
				Intent intent=new Intent(v.getContext(), Login.class);
				intent.putExtra("loginId", mobileNum);
				// isHelp is passed to Login only when the user is not being switched.
				if(isSwitch==false) intent.putExtra("isHelp", true); //帮助跳转到主页
				startActivity(intent);
				this.finish();
			}
		}else{ //验证码错误
			Toast.makeText(v.getContext(), "请正确填写你收到的验证码", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 初始化设置密码页面
	 */
	private void InstanceSetPwdLayoutViews(){
		setPwdLayout=findViewById(R.mobile_num_validate_id.setPwdLayout);
		setPwdLayoutNavigation=findViewById(R.mobile_num_validate_id.setPwdLayoutNavigation);
		etLoginPwd=(EditText)findViewById(R.mobile_num_validate_id.etLoginPwd);
		ivSetPwdPoint=(ImageView)findViewById(R.mobile_num_validate_id.ivSetPwdPoint);
		ckbShowPwd=(CheckBox)findViewById(R.mobile_num_validate_id.ckbShowPwd);
		btnFinish=(Button)findViewById(R.mobile_num_validate_id.btnFinish);
	}
	
	/**
	 * 为新用户设置密码页面添加事件
	 */
	private void SetPwdLayoutViewsListener(){
		etLoginPwd.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				loginPwd=etLoginPwd.getText().toString();
				// Finish is enabled at six or more characters, while the mark follows
				// ValidateTool's rule; SetLoginPwd applies that rule again before acting.
				if(loginPwd.length()>=6){
					btnFinish.setTextColor(Color.WHITE);
					btnFinish.setEnabled(true);
				}else{
					btnFinish.setTextColor(Color.LTGRAY);
					btnFinish.setEnabled(false);
				}
				if(!ValidateTool.ValidateLoginPwd(loginPwd)){ //如果密码不符合规则
					ivSetPwdPoint.setImageResource(R.drawable.email_register_validate_false);
					if(loginPwd.length()>0) ivSetPwdPoint.setVisibility(View.VISIBLE);
					else ivSetPwdPoint.setVisibility(View.INVISIBLE);
				}else{//如果密码符合规则
					ivSetPwdPoint.setImageResource(R.drawable.email_register_validate_true);
					ivSetPwdPoint.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
		
		ckbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){ //显示密码
					// Changing the input type switches between plain and masked display of the
					// same text.
					etLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{ //隐藏密码
					etLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}
	
	/**
	 * 获取6位随机密码
	 * @return
	 */
	public String GetRandomPwd(){
		SecureRandom random=new SecureRandom();
		int pwd=0;
		do{
			// Same redraw approach: the result is always 100001..999999, six digits; it becomes
			// the password when a new user skips this step.
			pwd=random.nextInt(1000000);
		}while(pwd<=100000);
		return String.valueOf(pwd);
	}

	/**
	 * 跳过设置密码步骤
	 * @param v
	 */
	public void SKipSetPwd(View v){
		// Three outcomes: switching with a new user registers; switching with an existing user
		// records the login and opens Login; otherwise the number and password go back through
		// SetIntentResult.
		if(isSwitch){//若处于切换用户状态，则不执行默认的返回监听方法
			if(isNewUser){ //注册客户
				final ProgressDialog dialog= ProgressDialog.show(this,"","正在保存你的信息...");
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_BACK){
							if(dialog!=null) dialog.dismiss();
						}
						return false;
					}
				});
				new Thread(){
					public void run(){
						// The random password goes straight to RegisterUser and is not stored in
						// loginPwd, so the login info recorded there uses it, while
						// SetIntentResult returns the field.
						RegisterUser(GetRandomPwd()); //注册用户
						if(dialog!=null) dialog.dismiss();
					}
				}.start();
			}else{
				// For an existing user this is whatever was typed, possibly empty.
				String content=mobileNum+"&"+loginPwd;
				CommonMethod.RecordUserLoginInfo(content); //记录登录信息，以免重新登录
				
				Intent intent=new Intent(v.getContext(), Login.class);
				intent.putExtra("loginId", mobileNum);
				startActivity(intent);
				this.finish();
			}
		}else{
			this.SetIntentResult();
		}
	}
	
	/**
	 * 设置登录密码
	 * @param v
	 */
	public void SetLoginPwd(View v){
		// Nothing happens when the password breaks ValidateTool's rule; ValidateLoginPwd has
		// already shown the toast.
		if(ValidateLoginPwd()){
			if(isSwitch){//若处于切换用户状态，则不执行默认的返回监听方法
				if(isNewUser){
					final ProgressDialog dialog= ProgressDialog.show(this,"","正在保存你的信息...");
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_BACK){
								if(dialog!=null) dialog.dismiss();
							}
							return false;
						}
					});
					new Thread(){
						public void run(){
							// The field is passed here, so the recorded and returned passwords are
							// the same.
							RegisterUser(loginPwd); //注册用户
							if(dialog!=null) dialog.dismiss();
						}
					}.start();
				}else{
					String content=mobileNum+"&"+loginPwd;
					CommonMethod.RecordUserLoginInfo(content); //记录登录信息，以免重新登录
					
					Intent intent=new Intent(v.getContext(), Login.class);
					intent.putExtra("loginId", mobileNum);
					startActivity(intent);
					this.finish();
				}
			}else{
				this.SetIntentResult();
			}
		}
	}
	
	/**
	 * 验证输入的登录密码
	 * @return
	 */
	private boolean ValidateLoginPwd(){
		boolean valid=false;
		loginPwd=etLoginPwd.getText().toString();
		// The toast text states the rule as 6 to 16 letters or digits; the check itself lives in
		// ValidateTool.
		if(!ValidateTool.ValidateLoginPwd(loginPwd)) 
			Toast.makeText(this, "密码只能由6-16位字母数字组成", Toast.LENGTH_SHORT).show();
		else valid=true;
		return valid;
	}
	
	/** 
     * 表单用户确认退出时，将登录密码一并退出
     */ 
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The superclass runs first; then, for the back key, a confirm dialog opens and confirming
        // returns the result and finishes. The method returns false for every key.
        super.onKeyDown(keyCode, event);  
        if(keyCode==KeyEvent.KEYCODE_BACK){  
        	new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_lock_idle_lock)
            .setTitle(R.string.noReceiveCodeTitle)
            .setMessage("确定要离开吗?")
            .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener()
            {
            	@Override
                public void onClick(DialogInterface dialog, int which)
                {
                	SetIntentResult();
                }
            })
            .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                    dialog.dismiss();
                }
            })
            .show();
        }  
        return false;  
    } 
	
	/**
	 * 设置返回的结果集
	 */
	public void SetIntentResult(){
		Intent data=new Intent();
		data.putExtra("loginId", mobileNum);
		data.putExtra("loginPwd", loginPwd);
		// A caller that started this screen for a result receives code 300 with the loginId and
		// loginPwd extras.
		this.setResult(300, data);
		this.finish();
	}
	
	/**
	 * 注册新用户
	 */
	public void RegisterUser(final String loginPwd){
		TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		// Only the password is hashed, with Encrypt.encryptMD5; the other values, including the
		// device id from TelephonyManager, are joined into the query as they are.
		String dataStr="mobileNum="+mobileNum //手机号
		+"&loginPwd="+Encrypt.encryptMD5(loginPwd) //登录密码
		+"&perName="+nickName //昵称
		+"&gender=2" //性别
		+"&userDes=" //个人简介
		+"&headId=2" //头像
		+"&userName=" //真实姓名
		+"&userIdUnique=" //身份证
		+"&channelCode=3" //渠道号
		+"&version_code="+CommonMethod.getAppVersionName(this) //应用版本
		+"&osType=1" //操作系统类型
		+"&imei_num="+tm.getDeviceId() //手机串号
		+"&os_version="+Build.VERSION.RELEASE //操作系统版本号
		+"&screen_type="+ScreenDisplay.getDisplay(this) //手机分辨率
		+"&neMode="+CommonMethod.getNetType(this) //网络类型
		+"&ipAddr="+CommonMethod.getLocalIp() //IP地址
		+"&emailAddr="; //邮箱地址
		URLTool.request("RegisterServlet", dataStr, 512, new URLHandleListener(){
			@Override
			public void onURLConnected(String result) {
				try{
					// The reply is expected to be the new numeric user id; a non-numeric reply
					// becomes 0 and counts as a failed registration.
					CommonHelper.user_id=Integer.parseInt(result.trim());
				}catch(Exception e){
					CommonHelper.user_id=0; 
				}
				if(CommonHelper.user_id>0){ //注册成功
					String content=mobileNum+"&"+loginPwd;
					CommonMethod.RecordUserLoginInfo(content); //记录登录信息，以免重新登录
					
					User user=new User(); 
					user.setUserType(1);//用户登录类型为普通登录
					// The trimmed reply text becomes the user id string.
					user.setUserId(result.trim());
					user.setMobileNum(mobileNum);
					user.setNickName(nickName);
					user.setUserPwd(loginPwd);
					user.setIsModifyed(0);
					user.setUserRole(1);
					((MyApp)getApplication()).loginUser=user; //将当前登录用户对象赋予全局对象用户对象
					// 判断是否是帮助界面调用
					if(getIntent().getBooleanExtra("isHelp", false)){
						MobileNumValidate.this.startActivity(new Intent(MobileNumValidate.this,Main.class));
						MobileNumValidate.this.finish();
					}else{
						SetIntentResult();
					}
				}else{//注册失败
					new CommonMethod().SendHandlerMessage(0, getString(R.string.registerFailed), myHandler);
				}
			}
			@Override
			public void onURLConnectFailed() {
				new CommonMethod().SendHandlerMessage(0, getString(R.string.registerFailed), myHandler);
			}
			@Override
			public void onURLConnectTimeOut(SocketTimeoutException exception) {
				new CommonMethod().SendHandlerMessage(0, getString(R.string.handlerTimeOut), myHandler);
			}
			@Override
			public void onURLIOException(IOException exception) {
				new CommonMethod().SendHandlerMessage(0, getString(R.string.IOException), myHandler);
			}
			@Override
			public void onURLLinkExcetpion(MalformedURLException exception) {
				new CommonMethod().SendHandlerMessage(0, getString(R.string.MalformedURLException), myHandler);
			}
		});
	}
	
	@Override
	public void onDestroy(){
		// Drops the references to views, strings, the code list and the handler before the
		// superclass teardown.
		this.tvMobileNum=null;             // 电话号码
		this.etValidateCode=null;          // 验证码输入框
		this.etLoginPwd=null;              // 登录密码输入框
		this.btnGetValidateCode=null;      // 获取验证码按钮
		this.btnNext=null;                 // 下一步
		this.btnFinish=null;               // 完成登录密码设置
		this.ivValidateCode=null;          // 验证码前面的小点
		this.ivSetPwdPoint=null;           // 设置登录密码前面的小点
		this.ckbShowPwd=null;              // 显示密码
		this.validateCodeLayout=null;      // 验证码输入层
		this.validateLayoutNavigation=null;// 验证码输入层的navigation
		this.setPwdLayout=null;            // 设置密码层
		this.setPwdLayoutNavigation=null;  // 设置密码的navigation
		this.mobileNum=null;               // 电话号码 
		this.loginPwd=null;                // 登录密码
		this.nickName=null;                // 昵称
		this.validateCode=null;            // 验证码
		this.codes=null;                   // 已获取验证码记录
		this.myHandler=null;
		super.onDestroy();
	}
	
}
