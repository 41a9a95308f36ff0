/*
 * Drives a phone-number sign-up screen: the user enters a mobile number, asks for an SMS code,
 * types the code and a password, then submits. Each edit box re-checks its input on every text
 * change and when it loses focus. The check sets one of three flags and shows a tick or cross
 * icon, and submission goes ahead only when all three flags are true. Network calls go through the
 * RegisterService singleton, whose replies reach onDataArrived or onRequestFailed and are turned
 * into numbered messages for MyHandler, which makes the screen updates. The chain runs user check,
 * then code send, then a 120-second countdown, then registration and saving the new user.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import isky.app.config.MyApp;
import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.RegisterService;
import isky.entity.bean.User;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.Encrypt;
import isky.help.tool.ScreenDisplay;
import isky.help.tool.ValidateTool;
import isky.user.owner.view.LoadingDataDialog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class MobileRegister extends Activity implements UIDataInterface {

	private EditText etLoginId;
	private EditText etLoginPwd;
	private EditText etValidateCode;//验证码
	private TextView tvLoginId;//用于失去编辑框焦点
	private Button btnGetValidateCode;//获取验证码按钮
	private Button btnLeaveTime;//剩余有效时间
	private ImageView ivLoginId;
	private ImageView ivValidateCode;
	private ImageView ivLoginPwd;
	private ImageView ivLoginPwdHint;//密码强度提示框
	private ImageView ivValidateHint;//已发送验证码提示框
	private MyHandler myHandler;
	/**
	 * Set by GetRandom just before a send request; appended to codes once the server reports the
	 * send, and nulled by message 4 when the countdown ends.
	 */
	private String validateCode;//验证码
	
	private View loginIdLayout;//手机号码输入框布局
	private View loginPwdLayout;//登录密码输入框布局
	private View validateCodeLayout;//验证码输入框布局
	private LoadingDataDialog dialog;
	
	//用于标注各项验证是否正确
	private boolean isValidateLoginId=false;
	private boolean isValidateCode=false;
	private boolean isValidateLoginPwd=false;
	
	/**
	 * Each code the server reported as sent is appended here, and ValidateCode accepts input equal
	 * to any entry.
	 */
	private List<String> codes=new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mobile_register);
		InstanceViews();
		SetViewsListener();
		
		myHandler=new MyHandler(Looper.myLooper());
		RegisterService.getInstance().delegate=this;
	}
	
	
	private void InstanceViews()
	{
		tvLoginId=(TextView)findViewById(R.mobile_register_id.tvLoginId);
		tvLoginId.requestFocus();
		
		etLoginId=(EditText)findViewById(R.mobile_register_id.etLoginId);
		ivLoginId=(ImageView)findViewById(R.mobile_register_id.ivLoginId);
		etValidateCode=(EditText)findViewById(R.mobile_register_id.etValidateCode);
		ivValidateCode=(ImageView)findViewById(R.mobile_register_id.ivValidateCode);
		btnGetValidateCode=(Button)findViewById(R.mobile_register_id.btnGetValidateCode);
		btnLeaveTime=(Button)findViewById(R.mobile_register_id.btnLeaveTime);
		ivValidateHint=(ImageView)findViewById(R.mobile_register_id.ivValidateHint);
		etLoginPwd=(EditText)findViewById(R.mobile_register_id.etLoginPwd);
		ivLoginPwd=(ImageView)findViewById(R.mobile_register_id.ivLoginPwd);
		ivLoginPwdHint=(ImageView)findViewById(R.mobile_register_id.ivLoginPwdHint);
		loginIdLayout=findViewById(R.mobile_register_id.loginIdLayout);
		loginPwdLayout=findViewById(R.mobile_register_id.loginPwdLayout);
		validateCodeLayout=findViewById(R.mobile_register_id.validateCodeLayout);
		
	}

	
	private void SetViewsListener()
	{
		// Losing focus restores the normal background and validates non-empty text; gaining focus
		// switches to the focus background and asks for the soft keyboard.
		etLoginId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String loginId=etLoginId.getText().toString().trim();
				
				if(!hasFocus)
				{
					loginIdLayout.setBackgroundResource(R.drawable.edittext_normal_bg);
					
					if(loginId.length()>0)
					{
					   ValidateMobileNum(loginId);
					}
				}
				else
				{
					loginIdLayout.setBackgroundResource(R.drawable.edittext_focus_bg);
					InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(etLoginId, 0);
					
					if(etLoginId.length()<=0)
					{
						etLoginId.setText("");
					}
				}
			}
		});
		
		etLoginId.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String loginId=etLoginId.getText().toString().trim();
				if(loginId.length()>0)
				{
					ValidateMobileNum(loginId);
				}
				else
				{
					ivLoginId.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		etValidateCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String code=etValidateCode.getText().toString().trim();
				if(!hasFocus)
				{
					validateCodeLayout.setBackgroundResource(R.drawable.edittext_normal_bg);
					if(code.length()>0)
					{
						ValidateMsgCode(code);
					}
				}
				else
				{
					validateCodeLayout.setBackgroundResource(R.drawable.edittext_focus_bg);
					InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(etValidateCode, 0);
					
					if(code.length()<=0)
					{
						etValidateCode.setText("");
					}
				}
			}
		});
		
		etValidateCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the box hides both the result icon and the hint; any other text is
				// checked against the sent codes at once.
				String code=etValidateCode.getText().toString().trim();
				if(code.length()>0)
				{
					ValidateMsgCode(code);
				}
				else
				{
					ivValidateCode.setVisibility(View.INVISIBLE);
					ivValidateHint.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		etLoginPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String loginPwd=etLoginPwd.getText().toString().trim();
				
				if(!hasFocus)
				{
					loginPwdLayout.setBackgroundResource(R.drawable.edittext_normal_bg);
					if(loginPwd.length()>0)
					{
						ValidateLoginPwd(loginPwd);
					}
				}
				else
				{
					loginPwdLayout.setBackgroundResource(R.drawable.edittext_focus_bg);
					InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(etLoginPwd, 0);
					if(loginPwd.length()<=0)
					{
						etLoginPwd.setText("");
					}
				}
			}
		});
		
		etLoginPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty password hides the icon and the strength hint instead of flagging an
				// error.
				String loginPwd=etLoginPwd.getText().toString().trim();
				if(loginPwd.length()>0)
				{
					ValidateLoginPwd(loginPwd);
				}
				else
				{
					ivLoginPwd.setVisibility(View.INVISIBLE);
					ivLoginPwdHint.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}

	
	/**
	 * Writes the result into isValidateLoginId as well as returning it, so GetValidateCode and
	 * RegisterNewUser both rely on the same flag; the icon is made visible in either case.
	 */
	private boolean ValidateMobileNum(String loginId)
	{
		if(loginId.length()>0&&ValidateTool.ValidateMobileNum(loginId))
		{
			isValidateLoginId=true;
			ivLoginId.setImageResource(R.drawable.email_register_validate_true);
		}
		else
		{
			isValidateLoginId=false;
			ivLoginId.setImageResource(R.drawable.email_register_validate_false);
		}
		ivLoginId.setVisibility(View.VISIBLE);
		
		return isValidateLoginId;
	}
	
	/**
	 * The error hint appears only for non-empty input, and a match hides it again.
	 */
	private boolean ValidateMsgCode(String code)
	{
		if(!ValidateCode(code))
		{
			isValidateCode=false;
			ivValidateCode.setImageResource(R.drawable.email_register_validate_false);
			if(code.length()>0)
			{
				ivValidateHint.setImageResource(R.drawable.validate_error);
				ivValidateHint.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			isValidateCode=true;
			ivValidateCode.setImageResource(R.drawable.email_register_validate_true);
			ivValidateHint.setVisibility(View.GONE);
		}
		ivValidateCode.setVisibility(View.VISIBLE);
		
		return isValidateCode;
	}
	
	/**
	 * Compares trimmed strings and stops at the first match. When the list has entries, the result
	 * is true exactly when one of them equals the input.
	 */
	private boolean ValidateCode(String code)
	{
		for(String str:codes)
		{
			if(str.trim().equals(code.trim()))
			{
				isValidateCode=true;
				break;
			}
			else
			{
				isValidateCode=false;
			}
		}
		
		return isValidateCode;
	}
	
	
    /**
     * On a failed check the hint icon keeps whatever image the layout gives it, since only its
     * visibility is changed.
     */
    private boolean ValidateLoginPwd(String loginPwd)
    {
    	if(!ValidateTool.ValidateLoginPwd(loginPwd))
		{
			isValidateLoginPwd=false;
			ivLoginPwd.setImageResource(R.drawable.email_register_validate_false);
			if(loginPwd.length()>0)
			{
				ivLoginPwdHint.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			isValidateLoginPwd=true;
			ivLoginPwd.setImageResource(R.drawable.email_register_validate_true);
			ivLoginPwdHint.setVisibility(View.GONE);
		}
		ivLoginPwd.setVisibility(View.VISIBLE);
		
		return isValidateLoginPwd;
    }
	
	
	/**
	 * First step of the code chain: only for a well-formed number it opens a progress dialog and
	 * asks the server whether the number is taken. The reply arrives in onDataArrived with
	 * methodFlag 11.
	 */
	public void GetValidateCode(View view)
	{
		if(ValidateMobileNum(etLoginId.getText().toString().trim()))
		{
			dialog=new LoadingDataDialog(MobileRegister.this, getLayoutInflater());
			dialog.setTitle("注册提示");
			dialog.setPromptContent("正在验证手机号码...");
			dialog.show();

			String url="RegisterServlet?loginId="+etLoginId.getText().toString();
			RegisterService.getInstance().IsExistThisUser(url);
		}	
	}
	
	/**
	 * Replaces myHandler with one on the calling thread's looper. Because MyHandler calls this
	 * while handling message 5, that is the handler's own thread.
	 */
	public void CacluteLeaveTime()
	{
		myHandler=new MyHandler(Looper.myLooper());
		
		new Thread()
		{
			@Override
			public void run() {
				// Example: starting at 120, messages 3 carry 120, 119 and so on down to 1, one
				// second apart, and message 4 follows once time reaches 0. An interrupt breaks out
				// with time still above 0, so no message 4 is sent.
				int time=120;
				while(time>0)
				{
					new CommonMethod().SendHandlerMessage(3,time,myHandler);
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException ex)
					{
						break;
					}
					time--;
				}
				
				if(time<=0)
				{
					new CommonMethod().SendHandlerMessage(4, time, myHandler);
				}
			}	
		}.start();  
	}
	
	
	/**
	 * Builds the four-digit code for the SMS and also keeps it in validateCode so onDataArrived
	 * can record it once the send is confirmed.
	 */
	public int GetRandom()
	{
		SecureRandom random=new SecureRandom();
		int code=0;
		do 
		{
			// nextDouble lies in [0,1), so the product truncates to 0 through 9999. For example,
			// 0.4567 gives 4567, which is kept, while 0.05 gives 500 and forces another draw.
			// Accepted codes are 1001 to 9999.
			code=(int)(random.nextDouble()*10000);	
		} while (code<=1000);
		
		validateCode=String.valueOf(code).trim();

		return code;
	}
	
	//关闭进度圈
	private void DismissDialog()
	{
		// Nulling the field after dismissing makes a repeat call do nothing; an exception from
		// dismiss is caught and ignored, and the field then keeps its value.
		if(dialog!=null)
		{
			try
			{
				dialog.dismiss();
				dialog=null;
			}
			catch(Exception ex)
			{
	
			}
		}
	}
	
	
	/**
	 * Submit handler: it registers only when all three flags are set and otherwise marks each
	 * failing field.
	 */
	public void RegisterNewUser(View view)
	{
		// Moving focus to the label makes the edit box that held focus run its focus-loss check,
		// so its flag reflects the latest text before the flags are read below.
		tvLoginId.requestFocus();
		InputMethodManager imManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		if(isValidateLoginId&&isValidateCode&&isValidateLoginPwd)	
		{
			dialog=new LoadingDataDialog(MobileRegister.this, getLayoutInflater());
			dialog.setTitle("登录提示");
			dialog.setPromptContent("正在提交用户资料...");
			dialog.show();
			
		   TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		   // The password is sent as its Encrypt.encryptMD5 digest, not as typed. The device,
		   // network and screen fields come from helper calls at submit time, and several profile
		   // fields are sent empty. The reply returns through onDataArrived with methodFlag 0.
		   String params="mobileNum="+etLoginId.getText().toString().trim()+"&loginPwd="+Encrypt.encryptMD5(etLoginPwd.getText().toString().trim())+"&perName="+"&gender=2"
				 +"&userDes="+"&headId=2"+"&userName="+"&userIdUnique="+"&channelCode=3&version_code="+CommonMethod.getAppVersionName(this)+"&osType=1"
				 +"&imei_num="+tm.getDeviceId()+"&os_version="+Build.VERSION.RELEASE+"&screen_type="+ScreenDisplay.getDisplay(this)
				 +"&neMode="+CommonMethod.getNetType(this)+"&ipAddr="+CommonMethod.getLocalIp()+"&emailAddr=";
		   
		   RegisterService.getInstance().RegisterUser(params);
		}
		else
		{
			// Every failing field gets a cross at once, and the hint images appear only where the
			// user has typed something.
			if(!isValidateLoginId)
			{
				ivLoginId.setImageResource(R.drawable.email_register_validate_false);
				ivLoginId.setVisibility(View.VISIBLE);
			}
			
			if(!isValidateCode)
			{
				ivValidateCode.setImageResource(R.drawable.email_register_validate_false);
				ivValidateCode.setVisibility(View.VISIBLE);
				if(etValidateCode.getText().toString().length()>0)
				{
					ivValidateHint.setImageResource(R.drawable.validate_error);
					ivValidateHint.setVisibility(View.VISIBLE);
				}
			}
			
			if(!isValidateLoginPwd)
			{
				ivLoginPwd.setImageResource(R.drawable.email_register_validate_false);
				ivLoginPwd.setVisibility(View.VISIBLE);
				if(etLoginPwd.getText().toString().length()>0)
				{
					ivLoginPwdHint.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
	public void CloseWindow(View view)
	{
		finish();
	}
	
	

	@SuppressLint("HandlerLeak") 
	class MyHandler extends  Handler
	{
		public MyHandler(Looper looper)
		{
			super(looper);
		}	
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg!=null)
			{
				switch(msg.what)
				{
				    case 0:
				    	Toast.makeText(MobileRegister.this, msg.obj.toString(), Toast.LENGTH_LONG).show();    	
				    	break;
				    // The number is taken, so the dialog closes and the phone field shows a cross
				    // even though its format was valid.
				    case 1:
				    	DismissDialog();
				    	Toast.makeText(MobileRegister.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				    	
				    	ivLoginId.setImageResource(R.drawable.email_register_validate_false);
						ivLoginId.setVisibility(View.VISIBLE);
				    	break;	    	
			   	    case 2:
			   	    	DismissDialog();
			     		Toast.makeText(MobileRegister.this, msg.obj.toString(), Toast.LENGTH_LONG).show();  		
			   	    	break;
				    case 3:
				    	btnLeaveTime.setText(msg.obj.toString());
				    	break;    			    
				    // With validateCode cleared, the get-code button returns in place of the
				    // countdown button, allowing another request.
				    case 4:
				    	MobileRegister.this.validateCode=null;
				    	
				    	btnGetValidateCode.setVisibility(View.VISIBLE);
						btnLeaveTime.setVisibility(View.GONE);
						ivValidateHint.setVisibility(View.GONE);
						break;    	
				    // Swaps the get-code button for the countdown button so no second request can
				    // start until message 4, then starts the countdown.
				    case 5:
				    	DismissDialog();
				    	Toast.makeText(MobileRegister.this, "验证码已发送请注意查收", Toast.LENGTH_SHORT).show();
				    	
				    	btnGetValidateCode.setVisibility(View.GONE);
				    	btnLeaveTime.setVisibility(View.VISIBLE);
				    	ivValidateHint.setImageResource(R.drawable.sended_validate_code);
				    	ivValidateHint.setVisibility(View.VISIBLE);
				    	
				    	CacluteLeaveTime();
				    	break;
				    case 6:
				    	DismissDialog();
				    	
				    	AlertDialog.Builder builder=new AlertDialog.Builder(MobileRegister.this);
				    	builder.setIcon(android.R.drawable.ic_lock_idle_lock)
				    				.setTitle(getString(R.string.noReceiveCodeTitle))
				    				.setMessage(getString(R.string.noReceiveCodeMsg))
				    				.setPositiveButton(getString(R.string.confirm), null)
				    				.show();
				    	break;
				    // Reached only after the server reports a new user. The dialog from
				    // GetValidateCode stays open with new text, and GetRandom sets validateCode
				    // before the send request goes out.
				    case 7://发送手机验证码
				    	if(dialog!=null&&dialog.isShowing())
				    	{
				    		dialog.setPromptContent("发送手机验证码中...");
				    	}
				    	String params="mobile_num=" + etLoginId.getText().toString() + "&email_addr=" + "&imei_num=" +"&content=" + GetRandom();
						RegisterService.getInstance().SendValidateCode(params);
						
				    	break;
				    case 8://注册成功
				    	// Registration succeeded: the number and password are handed to
				    	// CommonMethod.RecordUserLoginInfo joined by "&". The application's
				    	// loginUser is filled in, or created if absent, using the id stored in
				    	// CommonHelper.user_id by onDataArrived. It is then saved as Gson JSON
				    	// under "userInfo" in the "loginUser" preferences before the screen
				    	// closes.
				    	DismissDialog();
				    	String loginId=etLoginId.getText().toString().trim();
						String loginPwd=etLoginPwd.getText().toString().trim();
						String content=loginId+"&"+loginPwd;
						CommonMethod.RecordUserLoginInfo(content);
						
						User user=((MyApp)getApplication()).loginUser;
				    	if(user==null)
				    	{
				    		user=new User();
				    	}
				    	user.setUserType(1);
				    	user.setUserId(String.valueOf(CommonHelper.user_id));
				    	user.setNickName("pinker365");
				    	user.setMobileNum(loginId);
				    	user.setUserPwd(loginPwd);
				    	user.setIsModifyed(0);
				    	
				    	((MyApp)getApplication()).loginUser=user;
						SharedPreferences preferences=getSharedPreferences("loginUser",Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor=preferences.edit();
						editor.putString("userInfo", new Gson().toJson(user));
						// commit writes synchronously, so the saved user is on disk before finish
						// runs.
						editor.commit();
						
						Toast.makeText(MobileRegister.this, getString(R.string.registerSuccess), Toast.LENGTH_SHORT).show();
				    	
				    	finish();
				    	break;
				    default:
				    	break;
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		etLoginId=null;
		etLoginPwd=null;
		etValidateCode=null;
		tvLoginId=null;
		btnGetValidateCode=null;
		btnLeaveTime=null;
		ivLoginId=null;
		ivValidateCode=null;
		ivLoginPwd=null;
		ivLoginPwdHint=null;
		ivValidateHint=null;
		myHandler=null;
		validateCode=null;
		codes=null;
		
		loginIdLayout=null;
		loginPwdLayout=null;
		validateCodeLayout=null;
		
		RegisterService.getInstance().destroy();
		super.onDestroy();
	}
	
	
	/**
	 * Tapping the row around the field moves focus into its edit box and sets the focus
	 * background; if the row itself already holds focus, only the normal background is restored.
	 * The two methods below do the same for the code and password rows.
	 */
	public void ClickLoginIdLayout(View view)
	{
		if(!view.hasFocus())
		{
			etLoginId.requestFocus();
			view.setBackgroundResource(R.drawable.edittext_focus_bg);
		}
		else
		{
			view.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}
	
	
	public void ClickValidateLayout(View view)
	{
		if(!view.hasFocus())
		{
			etValidateCode.requestFocus();
			view.setBackgroundResource(R.drawable.edittext_focus_bg);
		}
		else
		{
			view.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}
	
	
	public void ClickLoginPwdLayout(View view)
	{
		if(!view.hasFocus())
		{
			etLoginPwd.requestFocus();
			view.setBackgroundResource(R.drawable.edittext_focus_bg);
		}
		else
		{
			view.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}


	@Override
	public void onRequestFailed(String msg, int methodFlag) {
		new CommonMethod().SendHandlerMessage(2, msg, myHandler);
	}


	@Override
	public void onDataArrived(Object obj, int methodFlag) {
		switch(methodFlag)
    	{
    		case 11://是否已存在该用户
    			String msg=obj.toString();
    			// Replies containing neither marker send no message, so the progress dialog stays
    			// open.
    			if(msg.contains("existUser"))
    			{   				
    				new CommonMethod().SendHandlerMessage(1, getString(R.string.havedMemberLogin), myHandler);
    			}
    			else if(msg.contains("newUser"))
    			{
    				new CommonMethod().SendHandlerMessage(7, "", myHandler);
    			}
    			break;
    		case 0://注册用户
    			String response=obj.toString();
    			try
    			{
    				// The reply is expected to be the new user id: "123" parses to 123 and leads
    				// to message 8, while text that fails to parse sets 0 and leads to the failure
    				// message.
    				CommonHelper.user_id=Integer.parseInt(response.trim());
    			}
    			catch(Exception ex)
    			{
    				CommonHelper.user_id=0;
    			}
    			
    			if(CommonHelper.user_id>0)
    			{
    				new CommonMethod().SendHandlerMessage(8, obj, myHandler);
    			}
    			else
    			{
    				new CommonMethod().SendHandlerMessage(2, getString(R.string.registerFailed), myHandler);
    			}
    			break;
    		case 1://发送验证码
    			String result=obj.toString();
    			CommonMethod commonMethod=new CommonMethod();
    			// The checks run in this order, so a reply containing both "limit" and "send" is
    			// treated as the limit case.
    			if(result.contains("limit"))
    			{
    				commonMethod.SendHandlerMessage(6, "", myHandler);
    			}
    			else if(result.contains("send"))
    			{
    				// Records the code that GetRandom set for this send, so later input can match
    				// it.
    				codes.add(validateCode);
    				
    				commonMethod.SendHandlerMessage(5, "", myHandler);
    			}
    			else if(result.contains("exception"))
    			{
    				commonMethod.SendHandlerMessage(2, getString(R.string.sendCodeFailed), myHandler);
    			}
    			else if(result.contains("timeout"))
    			{
    				commonMethod.SendHandlerMessage(2, getString(R.string.handlerTimeOut), myHandler);
    			}
    			else
    			{
    				commonMethod.SendHandlerMessage(2, getString(R.string.sendCodeFailed), myHandler);
    			}
    			break;
    		default:
    			break;
    	}
	}


	@Override
	public void onDataEmpty(String msg, int methodFlag) {
		
	}


	@Override
	public void onItemRefreshDataArrived(int itemIndex, Object obj,
			int methodFlag, int loadFalg) {
		
	}

}
