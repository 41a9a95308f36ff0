/*
 * Lets a user fill in and publish a carpool offer or request, either within one city or between
 * two cities, then optionally share it to Sina Weibo and handle the VIP choice. UI work runs in
 * MyHandler, which receives numeric codes from worker threads, from PublishService callbacks
 * arriving through UIDataInterface, and from the weibo authorisation listener. Publishing runs
 * from PublishCarpoolInfo through ValidateCarpoolInfo to GoToInnerPublish or GoToOutsidePublish;
 * inner posts first resolve address coordinates through a hidden WebView. The shake, location and
 * text-change listeners share location_flag, which records which address box holds the current
 * location.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import isky.app.config.MyApp;
import isky.app.interfaceDefine.LeaveAddrReverse;
import isky.app.interfaceDefine.LocationChangedListener;
import isky.app.interfaceDefine.ShakeListener;
import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.PublishService;
import isky.entity.bean.AddressValidateBean;
import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;
import isky.entity.bean.User;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.HtmlJSInterFace;
import isky.sina.weibo.AuthoriseListener;
import isky.sina.weibo.SinaWeibo;
import isky.user.owner.view.LoadingDataDialog;
import isky.user.owner.view.PublishSuccessView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 用户发布拼车信息
 * 
 */
@SuppressLint({ "SetJavaScriptEnabled", "SimpleDateFormat", "HandlerLeak" })
public class Publish extends Activity implements UIDataInterface {
	// Views are looked up in two stages. The cities, date and address boxes are found on handler
	// code 1. tvLeaveTime, etNum, etFeeShare and etRemark are found only on code 2, so those four
	// stay null until the second message runs.
	TextView tvStartCity, tvEndCity, tvDate,tvLeaveTime;
	EditText etLeaveAddr,etArriveAddr,etNum,etFeeShare,etRemark;
	// Coordinates are kept as decimal strings, and "0.0" marks an unknown point; the shake handler
	// restores that value when it clears a box, and AddInnerRecord parses the strings back with
	// Double.parseDouble.
	String start_longi = "0.0", start_lati = "0.0";// 出发地经度、纬度
	String end_longi = "0.0", end_lati = "0.0";// 目的地经度、纬度
	// Filled from the boxes only in PublishCarpoolInfo, so validation and publishing read the text
	// as it was when publish was pressed; the city confirm dialog may overwrite them afterwards.
	String leave_addr = "", arrive_addr = "";// 出发地、目的地地址信息
	String leave_city = "", arrive_city = "";// 出发地、目的地城市信息
	// 0 means neither box holds the located address. Shaking sets 1 or 2, while clearing either
	// box or entering the flagged box's address by voice sets it back to 0.
	int location_flag=0;// 定位信息所在编辑框，1：出发地，2：目的地
	
	// PublishCarpoolInfo re-derives this from which bottom layout is visible, so the layout and
	// this value must change together, as SwitchUserType and both InitCarpoolType methods do.
	int info_type = 1;// 用户发布的拼车信息类型，1：车找人，2：人找车
	// num is the seat count when info_type is 1 and the passenger count when it is 2. Both values
	// are parsed in the validate methods and stay 0 when their box is empty.
	int num=0,fesShare=0;//车上人/座位数及分担油费
	// Server id of the posted record, parsed in onDataArrived. It stays 0 until a publish result
	// arrives and is then used for the weibo text, the join-info deletion and the result intent.
	int info_id=0;
	String city_name = "";// 城市名
	String locationInfo = "";// 当前定位描述信息	
	// Starting values for the time picker; the text of tvLeaveTime, not these numbers, is what
	// gets sent.
	int leaveHour=8,leaveMinute=0;
	// 1 means a weekly schedule described by periodInfo, and 0 means a one-off trip on leave_date.
	// When it is 1, the onceLeaveTime parameter is sent empty.
	int durationType=1;//时间段类型	
	String leave_date="";	
	// Seven 0/1 characters; character i stands for weekday number i+1 as shown in tvDate. The
	// default marks days 1 to 5.
	private String periodInfo="1111100";//某段时间期内的详细时间信息
	
	// isInner records which publish path ran last and picks the success code and the weibo
	// template. isChange stops SetDefaultLeaveDate from overwriting the date again until the city
	// dialog resets it.
	boolean isInner=true, isChange=false;//是否为城内信息、是否改变过发布类型
	ArrayList<OutsideBean> list=null;
	// Shared loading and prompt dialog. DismissWatingInfo sets it to null, so each flow creates a
	// new one when it finds null.
	LoadingDataDialog dialog=null;
	
	// Set from the success dialog's check boxes and from PublishService callbacks; handler codes
	// 10, 11 and 12 consult them to decide whether the screen may close.
	boolean isCheckSina=false,isCheckVip=false,vipSuccess=false;
	PublishSuccessView success_dialog;
	
	// 处理UI用的Handler
	MyHandler myHandler;
	ShakeListener shakeListener;
	LocationChangedListener locationChangedListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish);
		
		// Bound to the looper of the thread running onCreate, so every message it handles runs on
		// the UI thread and may touch views.
		myHandler = new MyHandler(Looper.myLooper());
		shakeListener = new ShakeListener(this);
		
		// Waits 500 ms off the UI thread, then hands code 1 and myHandler to
		// CommonMethod.SendHandlerMessage; case 1 of MyHandler does the actual view setup.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				
				new CommonMethod().SendHandlerMessage(1, null, myHandler);
			}
		}.start();		
	
	}
	
	/**
	 *  UI句柄处理类
	 *
	 */	
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}
		
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg != null) {
				// Codes: 0 is failure text, 1 and 2 are the two setup stages, 3 and 4 are inner
				// and intercity success, 5 is a toast, 6 is validation, 7 is weibo authorisation,
				// 9 and 12 are the share result, and 10 and 11 close the screen after the success
				// dialog.
				switch (msg.what) {
				case 0:
					// 发布请求失败
					if (msg.obj != null && msg.obj.toString().trim().length()>0 && dialog!=null)
					{						
						// Runs only when the text is non-blank and a dialog exists, so a failure
						// message sent without text leaves the screen unchanged.
						dialog.setPromptContent(msg.obj.toString().trim());
						dialog.HiddenHandlerButton(false);
					}
					break;
				case 1:
					// 初始化界面并注册监听器
					InstanceViews();
					// Order matters: InitViews and SetViewsListener use the views InstanceViews
					// found, and InitViews queues code 2 for the remaining views.
					InitViews();
					SetViewsListener();
					break;
				case 2:
					// 初始化其它控件
					InstanceSelectViews();					
					break;
				case 3:					
					// 城内拼车信息发布成功
					DismissWatingInfo();					
					// The local record and the activity result are built on a worker thread while
					// the success dialog opens here.
					AddInnerRecord();
					PublishSuccessHandler();
					break;
				case 4:
					// 跨城拼车信息发布成功
					DismissWatingInfo();
					AddOutsideRecord();
					PublishSuccessHandler();					
					break;
				case 5:
					// 显示Toast信息
					if(msg.obj!=null && msg.obj.toString().trim().length()>0)
					{
						ShowToastInfo(msg.obj.toString().trim());
					}					
					break;
				case 6:
					// 验证提交的数据
					ValidateCarpoolInfo();
					break;
				case 7:
					// 用户授权
					DismissWatingInfo();
					System.out.println(7);
					LoginAuthenication();
					break;
				case 9:
					// 新浪微博分享成功
					DismissWatingInfo();
					System.out.println(9);
					// obj is what PublishService passed with msgId 11. Closing both dialogs and
					// finishing ends the flow after a successful share.
					ShowToastInfo(msg.obj.toString());
					DismissSuccessDialog();
					finish();
					break;
				case 10:
					// 关闭成功对话框
					if (isCheckSina==false)
					{
						// When weibo sharing was chosen, the share result (code 9 or 12) decides
						// when the screen closes instead.
						DismissSuccessDialog();
						finish();
					}
					break;
				case 11:
					// 同步VIP平台成功
					if (isCheckSina==false)
					{
						// Code 11 follows a msgId 1 callback, which has already set vipSuccess.
						DismissWatingInfo();
						DismissSuccessDialog();
						finish();
					}
					break;
				case 12:
					// 新浪微博分享失败
					DismissWatingInfo();
					System.out.println(12);
					ShowToastInfo("未能同步分享到新浪微博");
					if (isCheckVip)
					{
						// After a failed share, the screen closes only when VIP was checked or the
						// VIP call already succeeded; otherwise the user stays on the page.
						finish();
					}
					else
					{
						if (vipSuccess)
						{
							finish();
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * 定义发布拼车信息主界面UI
	 */
	private void InstanceViews()
	{
		// Only the views that InitViews and the listeners need are found here; the rest wait for
		// code 2.
		tvDate=(TextView)findViewById(R.publish_id.tvDate);
		tvStartCity=(TextView)findViewById(R.publish_id.tvStartCity);
		tvEndCity=(TextView)findViewById(R.publish_id.tvEndCity);		
		
		etLeaveAddr=(EditText)findViewById(R.publish_id.etLeaveAddr);
		etArriveAddr=(EditText)findViewById(R.publish_id.etArriveAddr);
	}
	/**
	 * 编辑框焦点改变时，切换所在布局的背景并处理提示信息
	 */
	View.OnFocusChangeListener focusChangeListener=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// One listener serves all five edit boxes. The switch maps the box to its surrounding
			// layout so the highlight goes on the layout, and any other id falls back to the leave
			// box.
			EditText inputView=null;
			View layoutView=null;
			
			switch (v.getId())
			{
			case R.publish_id.etLeaveAddr:
				inputView = etLeaveAddr;
				layoutView = findViewById(R.publish_id.leaveLayout);
				break;
			case R.publish_id.etArriveAddr:
				inputView = etArriveAddr;
				layoutView = findViewById(R.publish_id.arriveLayout);
				break;
			case R.publish_id.etNum:
				inputView = etNum;
				layoutView = findViewById(R.publish_id.numLayout);
				break;
			case R.publish_id.etFeeShare:
				inputView = etFeeShare;
				layoutView = findViewById(R.publish_id.feeShareLayout);
				break;
			case R.publish_id.etRemark:
				inputView = etRemark;
				layoutView = findViewById(R.publish_id.remarkLayout);
				break;
			default :
				inputView = etLeaveAddr;
				layoutView = findViewById(R.publish_id.leaveLayout);
				break;				
			}
			
			if (hasFocus)
			{
				// Shows the keyboard for the box that just gained focus.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
				imm.showSoftInput(inputView, 0);
				layoutView.setBackgroundResource(R.drawable.edittext_focus_bg);
				
				int len=0;
				switch (v.getId())
				{
				case R.publish_id.etLeaveAddr:
					len=etLeaveAddr.getText().toString().length();
					if (location_flag==1)
					{
						// When this box holds the located address, the whole text is selected so
						// that typing replaces it.
						etLeaveAddr.setSelection(0, len);
					}
					if(len<=0)
					{
						// While an empty address box is focused, its hint invites the user to
						// shake for the current location.
						etLeaveAddr.setHint("摇一摇获取当前位置");
					}					
					break;
				case R.publish_id.etArriveAddr:
					len=etArriveAddr.getText().toString().length();
					if (location_flag==2)
					{
						etArriveAddr.setSelection(0, len);
					}
					if(len<=0)
					{
						etArriveAddr.setHint("摇一摇获取当前位置");
					}
					
					break;
				default:
					break;
				}
			}
			else
			{
				// Losing focus restores the normal background, and an empty address box gets the
				// search hint from resources back.
				layoutView.setBackgroundResource(R.drawable.edittext_normal_bg);
				
				int len=0;
				switch (v.getId())
				{
				case R.publish_id.etLeaveAddr:
					len=etLeaveAddr.getText().toString().length();
					if(len <=0)
					{
						etLeaveAddr.setHint(getString(R.string.search_input_hint));
					}
					break;
				case R.publish_id.etArriveAddr:
					len=etArriveAddr.getText().toString().length();
					if(len <=0)
					{
						etArriveAddr.setHint(getString(R.string.search_input_hint));
					}
					break;
				default:
					break;
				}
			}			
		}
	};
	/**
	 * 初始化界面数据
	 */
	private void InitViews()
	{		
		// Snapshot of the shared current-location text; the shake and location listeners refresh
		// it later.
		locationInfo=CommonHelper.currLocationInfo;
		// Registers this activity so PublishService reports publish, VIP and weibo results to
		// onDataArrived, onRequestFailed and onDataEmpty.
		PublishService.getInstance().delegate=this;
		
		//是否显示发布类型切换提示
		SharedPreferences settings = getSharedPreferences("typeChangePrompt",MODE_PRIVATE);
		boolean needPrompt = settings.getBoolean("needPrompt", false);

		// The tip image is shown until DismissChangePrompt stores needPrompt as true; a missing key
		// counts as false.
		if (needPrompt == false)
		{
			findViewById(R.publish_id.ivPrompt).setVisibility(View.VISIBLE);
		}
			
		Intent intent=getIntent();
		if(intent!=null)
		{			
			// This local shadows the isInner field, which is left untouched here and set only when
			// a publish path runs. A missing extra counts as true.
			boolean isInner=intent.getBooleanExtra("isInner", true);			
			if(isInner)
			{
				// 城内信息
				city_name=intent.getStringExtra("city_name");				
				// Falls back to the app-wide city when the caller passed none. Both labels then
				// show the same name, which makes the trip count as inner.
				if(city_name==null)
				{
					city_name=CommonHelper.city;					
				}
				tvStartCity.setText(city_name);
				tvEndCity.setText(city_name);				
				
				// These locals shadow the address fields and are used only to prefill the boxes.
				String leave_addr=intent.getStringExtra("leave_addr");
				String arrive_addr=intent.getStringExtra("arrive_addr");				
				
				//发布类型初始化				
				InitCarpoolType(intent);
				
				// With no prefilled addresses, the leave box gets the current location, the arrive
				// box takes focus and location_flag becomes 1. The role-based InitCarpoolType then
				// replaces the intent's type whenever a user is logged in.
				if ((leave_addr ==null || leave_addr.length()<=0) && (arrive_addr == null || arrive_addr.length()<=0) )
				{
					if(locationInfo!=null && locationInfo.length()>0)
					{
						// 填入当前定位位置
						etLeaveAddr.setText(locationInfo);
						etLeaveAddr.setTextColor(0xFF0162B9);
						
						//切换焦点						
						etArriveAddr.requestFocus();
						
						location_flag=1;						
						if(CommonHelper.currLocation!=null)
						{							
							start_lati=String.valueOf(CommonHelper.currLocation.getLatitude());
							start_longi=String.valueOf(CommonHelper.currLocation.getLongitude());							
						}						
					}	
					//按用户角色初始化发布类型
					InitCarpoolType();
				}
				else
				{
					etLeaveAddr.setTextColor(Color.BLACK);
					etLeaveAddr.setText(leave_addr);
					
					etLeaveAddr.setTextColor(Color.BLACK);
					etArriveAddr.setText(arrive_addr);
				}
			}
			else
			{
				// 跨城信息
				InitCarpoolType(intent);
				
				// Intercity entry: the date defaults to a one-off trip two days ahead, and both
				// city labels come from the intent.
				SetDefaultLeaveDate();
				tvStartCity.setText(intent.getStringExtra("leave_city"));
				tvEndCity.setText(intent.getStringExtra("arrive_city"));
			}
		}		
		
		// Queues code 2 so that InstanceSelectViews runs after this setup returns.
		Message message=myHandler.obtainMessage(2);
		message.sendToTarget();
	}
	
	/**
	 * 拼车类型初始化
	 * @param intent
	 */
	private void InitCarpoolType(Intent intent)
	{
		// The incoming type is inverted. An extra of 1, which is also the default when it is
		// missing, selects the passenger layout and sets info_type 2; an extra of 2 selects the
		// driver layout with info_type 1. Any other value changes nothing.
		int temp_info_type=intent.getIntExtra("info_type", 1);
		switch (temp_info_type)
		{		
		case 1:
			// 车找人
			info_type=2;
			findViewById(R.publish_id.driverBottomLayout).setVisibility(View.GONE);
			findViewById(R.publish_id.passengerBottomlayout).setVisibility(View.VISIBLE);
			
			((ImageView)findViewById(R.publish_id.ivTitle)).setImageResource(R.drawable.passenger_num);
			findViewById(R.publish_id.feeShareLayout).setVisibility(View.GONE);
			
			break;
		case 2:
			// 人找车
			info_type=1;				
			findViewById(R.publish_id.driverBottomLayout).setVisibility(View.VISIBLE);
			findViewById(R.publish_id.passengerBottomlayout).setVisibility(View.GONE);
			
			((ImageView)findViewById(R.publish_id.ivTitle)).setImageResource(R.drawable.leave_seat_num);
			findViewById(R.publish_id.feeShareLayout).setVisibility(View.VISIBLE);
			break;
		default:
			//暂无信息
			break;
		}
	}
	
	
	private void InitCarpoolType()
	{
		// 本城内拼车
		User user = ((MyApp) getApplication()).loginUser;
		if (user != null) {							
			
			// Uses the logged-in user's role. Role 2 selects the passenger layout, and role 1 or
			// any other value selects the driver layout with fee sharing. Without a logged-in
			// user, nothing changes.
			info_type=user.getUserRole();			
			switch (info_type) {
			case 1:
				info_type=1;				
				findViewById(R.publish_id.driverBottomLayout).setVisibility(View.VISIBLE);
				findViewById(R.publish_id.passengerBottomlayout).setVisibility(View.GONE);
				((ImageView)findViewById(R.publish_id.ivTitle)).setImageResource(R.drawable.leave_seat_num);
				findViewById(R.publish_id.feeShareLayout).setVisibility(View.VISIBLE);
				break;
			case 2:
				info_type=2;
				findViewById(R.publish_id.driverBottomLayout).setVisibility(View.GONE);
				findViewById(R.publish_id.passengerBottomlayout).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.publish_id.ivTitle)).setImageResource(R.drawable.passenger_num);
				findViewById(R.publish_id.feeShareLayout).setVisibility(View.GONE);
				break;
			default:
				info_type=1;
				findViewById(R.publish_id.driverBottomLayout).setVisibility(View.VISIBLE);
				findViewById(R.publish_id.passengerBottomlayout).setVisibility(View.GONE);
				((ImageView)findViewById(R.publish_id.ivTitle)).setImageResource(R.drawable.leave_seat_num);
				findViewById(R.publish_id.feeShareLayout).setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	/**
	 * 定义其它控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void InstanceSelectViews()
	{
		// Runs on code 2. The validate, publish and record methods read these views, so they
		// depend on this having run.
		tvLeaveTime=(TextView)findViewById(R.publish_id.tvLeaveTime);
		etNum=(EditText)findViewById(R.publish_id.etNum);
		etFeeShare=(EditText)findViewById(R.publish_id.etFeeShare);
		etRemark=(EditText)findViewById(R.publish_id.etRemark);
		
		//动态监测视图选择改变
		etLeaveAddr.setOnFocusChangeListener(focusChangeListener);
		etArriveAddr.setOnFocusChangeListener(focusChangeListener);
		etNum.setOnFocusChangeListener(focusChangeListener);
		etFeeShare.setOnFocusChangeListener(focusChangeListener);
		etRemark.setOnFocusChangeListener(focusChangeListener);
	}
	
	/**
	 * 注册界面监听器
	 */
	private void SetViewsListener()
	{
		// 出发地编辑框改变事件
		etLeaveAddr.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try
				{
					// Clearing either box resets location_flag to 0, whichever box held the
					// location, and restores the normal text colour. The catch only prints the
					// exception message.
					String addr=etLeaveAddr.getText().toString();
					if(addr.length()<=0)
					{
						location_flag=0;	
						etLeaveAddr.setTextColor(Color.BLACK);
					}
				}
				catch(Exception e)
				{
					if(e!=null && e.getMessage()!=null)
					{
						System.out.println(e.getMessage());
					}					
				}
			}
		});
		
		// 目的地编辑框改变事件
		etArriveAddr.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try
				{
					String addr=etArriveAddr.getText().toString();
					if(addr.length()<=0)
					{
						location_flag=0;	
						etArriveAddr.setTextColor(Color.BLACK);
					}
				}
				catch(Exception e)
				{
					if(e!=null && e.getMessage()!=null)
					{
						System.out.println(e.getMessage());
					}					
				}
			}
		});		
	
		// 摇一摇事件
		shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				// A shake fills whichever address box has focus with the current location; when
				// neither box is focused, nothing happens.
				if(etLeaveAddr!=null && etLeaveAddr.hasFocus())
				{
					// 出发地编辑框焦点
					try
					{
						etLeaveAddr.requestFocus();
						// If the other box held the location, it is cleared and its coordinates go
						// back to "0.0", so the located address sits in at most one box.
						switch(location_flag)
						{
							case 2:
								etArriveAddr.setText("");
								etArriveAddr.setTextColor(Color.BLACK);
								end_lati="0.0";
								end_longi="0.0";
								break;
							default:
								break;
						}
						// Blue text marks a located address.
						etLeaveAddr.setTextColor(0xFF0162B9);
												
						locationInfo=CommonHelper.currLocationInfo;
						if(locationInfo==null || locationInfo.length()<=0)
						{
							// Until a location description exists, the placeholder is shown.
							// ValidateInnerInfo rejects it, and ValidateCarpoolInfo treats it as
							// no address.
							locationInfo="正在定位中...";
						}
						etLeaveAddr.setText(locationInfo);
						etLeaveAddr.setSelection(0, etLeaveAddr.getText().toString().length());
						
						// Coordinates are copied only when a fix exists; otherwise the previous
						// values, possibly "0.0", remain.
						if(CommonHelper.currLocation!=null)
						{							
							start_lati=String.valueOf(CommonHelper.currLocation.getLatitude());
							start_longi=String.valueOf(CommonHelper.currLocation.getLongitude());							
						}
						
						location_flag=1;
					}
					catch(Exception e)
					{
						if(e!=null && e.getMessage()!=null)
						{
							System.out.println(e.getMessage());
						}						
					}
				}
				else if(etArriveAddr!=null && etArriveAddr.hasFocus())
				{
					// 目的地编辑框焦点
					try
					{
						etArriveAddr.requestFocus();
						
						switch(location_flag)
						{
							case 1:
								etLeaveAddr.setText("");
								etLeaveAddr.setTextColor(Color.BLACK);
								start_lati="0.0";
								start_longi="0.0";
								break;
							default:
								break;
						}
						
						etArriveAddr.setTextColor(0xFF0162B9);
						
						locationInfo=CommonHelper.currLocationInfo;
						if(locationInfo==null || locationInfo.length()<=0)
						{
							locationInfo="正在定位中...";
						}
						etArriveAddr.setText(locationInfo);
						etArriveAddr.setSelection(0, etArriveAddr.getText().toString().length());
						
						if(CommonHelper.currLocation!=null)
						{							
							end_lati=String.valueOf(CommonHelper.currLocation.getLatitude());
							end_longi=String.valueOf(CommonHelper.currLocation.getLongitude());							
						}
						
						location_flag=2;
					}
					catch(Exception e)
					{
						if(e!=null && e.getMessage()!=null)
						{
							System.out.println(e.getMessage());
						}						
					}
				}
			}
		});
		
		// Installed into the static CommonHelper.locationChangedListener below, so later fixes
		// update the coordinates of whichever box location_flag names.
		locationChangedListener=new LocationChangedListener() {
			
			@Override
			public void onChanged(Location location) {
				switch (location_flag)
				{
					case 1:
						if(location!=null)
						{
							start_lati=String.valueOf(location.getLatitude());
							start_longi=String.valueOf(location.getLongitude());
						}						
						break;
					case 2:
						if(location!=null)
						{
							end_lati=String.valueOf(location.getLatitude());
							end_longi=String.valueOf(location.getLongitude());
						}
						
						break;
					default:
						// With no box flagged, a fix fills the start coordinates only if the leave
						// box is empty, and then claims that box by setting location_flag to 1.
						if(location!=null && etLeaveAddr!=null && etLeaveAddr.getText().toString().trim().length()<=0)
						{
							start_lati=String.valueOf(location.getLatitude());
							start_longi=String.valueOf(location.getLongitude());
							location_flag=1;
						}
						break;
				}
			}
			
			@Override
			public void onResever(Bundle bundle) {
				// The "street" text of a resolved fix goes into the flagged box, or into an empty
				// leave box when none is flagged; a blank or missing street is ignored.
				locationInfo=bundle.getString("street");
				
				if (locationInfo!=null && locationInfo.trim().length()>0)
				{
					switch (location_flag)
					{
						case 1:
							if (etLeaveAddr != null)
							{
								etLeaveAddr.setText(locationInfo);
							}
							
							break;
						case 2:
							if (etArriveAddr != null)
							{
								etArriveAddr.setText(locationInfo);
							}
							
							break;
						default:
							if(etLeaveAddr!=null && etLeaveAddr.getText().toString().trim().length()<=0)
							{
								etLeaveAddr.setTextColor(0xFF0162B9);
								etLeaveAddr.setText(locationInfo);
							}
							break;
					}
				}
			}
		};
		
		// 设置位置回调监听器
		CommonHelper.locationChangedListener=locationChangedListener;
	}
	
	/**
	 * 不再提示小功能切换
	 * @param v
	 */
	public void DismissChangePrompt(View v)
	{
		// 隐藏小提示功能
		v.setVisibility(View.GONE);
		
		// Hides v, the tip view the click came from, and commits the flag synchronously so the
		// next InitViews reads it.
		SharedPreferences preferences = getSharedPreferences("typeChangePrompt",MODE_PRIVATE); 
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("needPrompt", true);
		editor.commit();
	}
	
	/**
	 * 切换用户类型
	 * @param v
	 */
	public void SwitchUserType(View v)
	{
		// Toggles between the driver layout (info_type 1, with seat count and fee sharing) and the
		// passenger layout (info_type 2, fee box hidden); other values are left alone.
		switch (info_type)
		{
			case 1:							
				info_type=2;
				findViewById(R.publish_id.driverBottomLayout).setVisibility(View.GONE);
				findViewById(R.publish_id.passengerBottomlayout).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.publish_id.ivTitle)).setImageResource(R.drawable.passenger_num);
				findViewById(R.publish_id.feeShareLayout).setVisibility(View.GONE);
				break;
			case 2:				
				info_type=1;
				findViewById(R.publish_id.driverBottomLayout).setVisibility(View.VISIBLE);
				findViewById(R.publish_id.passengerBottomlayout).setVisibility(View.GONE);
				((ImageView)findViewById(R.publish_id.ivTitle)).setImageResource(R.drawable.leave_seat_num);
				findViewById(R.publish_id.feeShareLayout).setVisibility(View.VISIBLE);
				break;
			default:
				//暂无信息
				break;
		}				
	}
	
	/**
	 * 出发时间选择
	 * @param v
	 */
	public void SelectLeaveTime(View v)
	{
		// Opens a 24-hour picker at the last chosen time, which is 08:00 by default.
		TimePickerDialog dialog=new TimePickerDialog(v.getContext(), 
				new TimePickerDialog.OnTimeSetListener() {					
			     public void onTimeSet(TimePicker view, int hourOfDay , int minute) {
			    	 
			    	 leaveHour=hourOfDay;
			    	 leaveMinute=minute;
			    	 
			    	 // Pads single digits with a leading zero: 7 and 5 give "07:05", while 14 and
			    	 // 30 give "14:30".
			    	 tvLeaveTime.setText((hourOfDay >= 10 ? hourOfDay : ("0" + hourOfDay)) + ":"
								+ (minute >= 10 ? minute : ("0" + minute)));
			     }
	    },leaveHour,leaveMinute , true);

		dialog.show();
	}
	/**
	 * 定制发车日期
	 * @param v
	 */
	public void LeaveDateSelect(View v)
	{
		// TimeSelector receives the current mode and both schedules, with isOnce true when
		// durationType is 0 or less. Its reply comes back through onActivityResult.
		Intent intent=new Intent(v.getContext(),TimeSelector.class);
		intent.putExtra("isOnce", durationType<=0);
		intent.putExtra("periodInfo", periodInfo);
		intent.putExtra("leave_date", leave_date);
		startActivityForResult(intent, 300);
	}
	
	/**
	 * 语音输入出发点
	 * @param v
	 */
	public void SpeakInputLeaveAddr(View v)
	{
		RecognizerDialog recognizerDialog=new RecognizerDialog(v.getContext(), "appid=your_app_id");
		// Uses the recogniser's POI engine, which is geared to place names.
		recognizerDialog.setEngine("poi", "", "");
		
		// 获取出发地地址
		recognizerDialog.setListener(new RecognizerDialogListener() {
			
			@Override
			public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
				// 处理语音
				if (isLast)
				{
					// Only the final callback is handled. The first result's text, with full-width
					// commas and periods removed, replaces the leave address.
					String result="";
					int start=-1;
					
					if (results != null)
					{
						if (results.size()>0)
						{
							// start is -1, so this reads index 0.
							RecognizerResult firstResult=results.get(start + 1);
							String text=firstResult.text.replace("，", "").replace("。", "").trim();	
							
							if (text.length()>0)
							{
								result +=text;
								// Spoken text is not the located address, so the flag is dropped
								// when it pointed at this box; the stored start coordinates stay
								// as they were.
								if(location_flag==1)
								{
									location_flag=0;
								}
								System.out.println(result);
								
								etLeaveAddr.setTextColor(Color.BLACK);
								etLeaveAddr.setText(result);
							}
							else
							{
								ShowToastInfo("很遗憾，未能识别出你的语言内容，请再试一次。");
							}
						}
						else
						{
							ShowToastInfo("没有找到匹配的语音结果，请再试一次。");
						}
					}	
					else
					{
						ShowToastInfo("请求失败，请再试一次。");
					}
				}
			}
			
			@Override
			public void onEnd(SpeechError error) {
				// Only logs the outcome, printing the error code, description and type when
				// recognition failed.
				String result="";				
				if (error == null)
				{
					result +="请求成功\n";
				}
				else
				{
					result +="请求过程中发生错误，错误码：" + error.getErrorCode() + "，错误描述：" + error.getErrorDesc()+"错误类型: "+error.getErrorType()+"\n";
				}
				
				System.out.println(result);				
			}
		});
		
		recognizerDialog.show();
	}
	
	/**
	 * 语音输入目的地
	 * @param v
	 */
	public void SpeakInputDestination(View v)
	{
		// Same flow as SpeakInputLeaveAddr, but it writes into the arrive box and drops
		// location_flag only when it was 2.
		RecognizerDialog recognizerDialog=new RecognizerDialog(v.getContext(), "appid=your_app_id");
		recognizerDialog.setEngine("poi", "", "");
		
		// 获取目的地地址
		recognizerDialog.setListener(new RecognizerDialogListener() {
			
			@Override
			public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
				// 处理语音
				if (isLast)
				{
					String result="";
					int start=-1;
					
					if (results != null)
					{
						if (results.size()>0)
						{
							RecognizerResult firstResult=results.get(start + 1);
							String text=firstResult.text.replace("，", "").replace("。", "").trim();
							
							if (text.length()>0)
							{								
								result +=text;
								if(location_flag==2)
								{
									location_flag=0;
								}
								System.out.println(result);
								
								etArriveAddr.setTextColor(Color.BLACK);
								etArriveAddr.setText(result);
							}
							else
							{
								ShowToastInfo("很遗憾，未能识别出你的语言内容，请再试一次。");
							}							
						}
						else
						{
							ShowToastInfo("没有找到匹配的语音结果，请再试一次。");
						}
					}	
					else
					{
						ShowToastInfo("请求失败，请再试一次。");
					}
				}
			}
			
			@Override
			public void onEnd(SpeechError error) {
				String result="";				
				if (error == null)
				{
					result +="请求成功\n";
				}
				else
				{
					result +="请求过程中发生错误，错误码：" + error.getErrorCode() + "，错误描述：" + error.getErrorDesc()+"错误类型: "+error.getErrorType()+"\n";
				}
				
				System.out.println(result);				
			}
		});
		
		recognizerDialog.show();
	}
	
	/**
	 * 选择出发地城市
	 * @param v
	 */
	public void SelectLeaveCity(View v)
	{
		// Asks CityListSelector for a city, passing 100 both as an extra and as the request code;
		// onActivityResult matches on the result code the selector returns.
		Intent intent=new Intent(v.getContext(), CityListSelector.class);
		intent.putExtra("requestCode", 100);
		startActivityForResult(intent, 100);
	}
	/**
	 * 选择目的地城市
	 * @param v
	 */
	public void SelectArriveCity(View v)
	{
		// Same as SelectLeaveCity, using 200 for the destination label.
		Intent intent=new Intent(v.getContext(), CityListSelector.class);
		intent.putExtra("requestCode", 200);
		startActivityForResult(intent, 200);
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		
		// Branches on resultCode. 100 and 200 set the start or end label and re-derive the date
		// mode, 300 is a one-off date, and 400 is a weekly schedule.
		switch (resultCode)
		{
			case 100:
				if (data!=null)
				{
					tvStartCity.setText(data.getStringExtra("city_name"));
					OnChangeCity();
				}
				break;
			case 200:
				if (data!=null)
				{
					tvEndCity.setText(data.getStringExtra("city_name"));	
					OnChangeCity();
				}				
				break;
			case 300:
				if (data!=null)
				{
					// A one-off date switches durationType to 0 and resets periodInfo to days 1 to
					// 5. If selectDateInfo is missing, leave_date is still taken but tvDate and
					// the mode stay unchanged.
					String selectDateInfo=data.getStringExtra("selectDateInfo");
					leave_date=data.getStringExtra("leave_date");
										
					if (selectDateInfo!=null)
					{
						durationType=0;
						periodInfo="1111100";
						
						tvDate.setText(selectDateInfo);
					}											
				}
				break;
			case 400:
				if (data!=null)
				{
					// periodInfo arrives as seven 0/1 flags joined by "&". For "1&1&1&1&1&0&0",
					// the loop builds "每周1,2,3,4,5" for tvDate and the stored value becomes
					// "1111100".
					periodInfo=data.getStringExtra("periodInfo");				
										
					if (periodInfo!=null)
					{
						durationType=1;
						leave_date="";
						String[] days=periodInfo.split("&");
						if (days!=null)
						{
							String periodInfoFormat="每周";
							for (int i=0;i<days.length;i++)
							{
								if (days[i].equals("1"))
								{
									if (periodInfoFormat.equals("每周"))
									{
										// The first chosen day is appended without a comma, and
										// later days follow a comma.
										periodInfoFormat +=(i+1);
									}
									else
									{
										periodInfoFormat +="," + (i+1);
									}							
								}
							}
							
							tvDate.setText(periodInfoFormat);
						}
						
						periodInfo=periodInfo.replace("&", "");
					}											
				}
				break;						
			default:
				break;
		}
		
	}
	/**
	 * 选择不同的城市后，刷新日期默认视图
	 */
	private void OnChangeCity()
	{
		// This is the same-city test used throughout: the names are equal or either contains the
		// other. An empty label is contained in every string, so it always counts as same-city.
		String leave_city=tvStartCity.getText().toString();
		String arrive_city=tvEndCity.getText().toString();
		
		if(leave_city.equals(arrive_city)
				|| leave_city.contains(arrive_city) || arrive_city.contains(leave_city))
		{
			// 城内拼车
			durationType=1;
			periodInfo="1111100";
			
			// Same-city trips reset to the weekly schedule of days 1 to 5.
			tvDate.setText("每周1,2,3,4,5");
		}
		else
		{
			//默认跨城拼车时间
			SetDefaultLeaveDate();
		}		
	}
	/**
	 * 设置出发时间
	 */
	private void SetDefaultLeaveDate()
	{
		// 默认跨城信息发布日期
		if (isChange==false)
		{
			// Runs once; later calls do nothing until ShowSearchAlertDialog sets isChange back to
			// false.
			isChange=true;
			
			// 选中的时间为往后两天的默认一次性时间
			durationType=0;
			Calendar calendar = Calendar.getInstance();
			// The date two days from today, formatted yyyy-MM-dd.
			calendar.add(Calendar.DATE, 2);
			leave_date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

			int dayofWeek = calendar.get(Calendar.DAY_OF_WEEK);
			// Calendar numbers Sunday 1 through Saturday 7, so subtracting 1 gives 0 for Sunday
			// and 1 to 6 for Monday to Saturday. For example, Saturday's 7 becomes 6 and maps to
			// 周六.
			dayofWeek = (dayofWeek - 1) % 7;

			String temp = "";
			switch (dayofWeek) {
			case 1:
				temp = "周一";
				break;
			case 2:
				temp = "周二";
				break;
			case 3:
				temp = "周三";
				break;
			case 4:
				temp = "周四";
				break;
			case 5:
				temp = "周五";
				break;
			case 6:
				temp = "周六";
				break;
			case 0:
				temp = "周日";
				break;
			default:
				break;
			}
			try
			{
				tvDate.setText(leave_date + "(" + temp + ")");
			}
			catch(Exception e)
			{
				if (e!=null && e.getMessage()!=null)
				{					
					System.out.println(e.getMessage());
				}
			}
		}				
	}
	/**
	 * 验证城内拼车信息
	 * @return
	 */
	private boolean ValidateInnerInfo()
	{
		boolean status=false;

		// An empty, non-numeric or out-of-int-range entry leaves num at 0.
		String temp_num=etNum.getText().toString().trim();
		try
		{
			num=Integer.parseInt(temp_num);
		}
		catch(Exception e)
		{
			num=0;
		}
		
		// Checks run in this order: leave address present, not the placeholder, arrive address
		// present, not the placeholder, then the count and the fee. Each failure shows one toast,
		// which also closes the loading dialog through ShowToastInfo, and returns false.
		if(leave_addr.length()<=0)
		{
			ShowToastInfo("出发地不能为空");
		}
		else
		{
			if (leave_addr.equals("正在定位中..."))
			{
				ShowToastInfo("正在等待定位，请稍等或手动填写出发地地址");
			}
			else if(arrive_addr.length()<=0)
			{				
				ShowToastInfo("目的地不能为空");
			}	
			else if(arrive_addr.equals("正在定位中..."))
			{
				ShowToastInfo("正在等待定位，请稍等或手动填写目的地地址");
			}
			else
			{
				// An empty count is allowed and sent as 0, but a typed value must be positive: "3"
				// passes, while "0", "-2" and "abc" fail.
				if(temp_num.length()>0 && num<=0)
				{					
					switch (info_type)
					{
						case 1:
							ShowToastInfo("座位数只能为正整数");
							break;
						case 2:
							ShowToastInfo("乘客数只能为正整数");
							break;
						default:
							break;
					}
				}
				else
				{
					if (info_type==1)
					{
						/*******车找人，分担油费**************/
						temp_num=etFeeShare.getText().toString().trim();
						
						try
						{
							fesShare=Integer.parseInt(temp_num);
						}
						catch(Exception e)
						{
							fesShare=0;
						}
						
						// The fee follows the same rule and is checked only for info_type 1. For
						// type 2, fesShare keeps any earlier value, but publishing sends 0 in that
						// case.
						if(temp_num.length()>0 && fesShare<=0)
						{
							ShowToastInfo("油费分担只能为正整数");
						}
						else
						{
							status= true;
						}
					}
					else
					{
						/*******人找车，乘车人数**************/
						status= true;
					}
				}	
			}
		}
		
		return status;
	}
	/**
	 * 验证跨城拼车信息
	 * @return
	 */
	private boolean ValidateOutsideInfo()
	{
		boolean status=false;

		// Uses the same count and fee rules as ValidateInnerInfo but no address checks, since
		// intercity posts may leave both addresses empty.
		String temp_num=etNum.getText().toString().trim();
		try
		{
			num=Integer.parseInt(temp_num);
		}
		catch(Exception e)
		{
			num=0;
		}	
		
		if(temp_num.length()>0 && num<=0)
		{					
			switch (info_type)
			{
				case 1:
					ShowToastInfo("座位数只能为正整数");
					break;
				case 2:
					ShowToastInfo("乘客数只能为正整数");
					break;
				default:
					break;
			}
		}
		else
		{
			if (info_type==1)
			{
				/*******车找人，分担油费**************/
				temp_num=etFeeShare.getText().toString().trim();
				
				try
				{
					fesShare=Integer.parseInt(temp_num);
				}
				catch(Exception e)
				{
					fesShare=0;
				}
				
				if(temp_num.length()>0 && fesShare<=0)
				{
					ShowToastInfo("油费分担只能为正整数");
				}
				else
				{
					status= true;
				}
			}
			else
			{
				/*******人找车，乘车人数**************/
				status= true;
			}
		}	
		
		return status;
	}
	
	/**
	 * 发布拼车信息
	 * @param v
	 */
	public void PublishCarpoolInfo(View v)
	{
		// The loading dialog opens before validation, and ShowToastInfo closes it on any
		// validation failure.
		HideSofeInputKeyBoard();
		
		dialog=new LoadingDataDialog(this,getLayoutInflater());
		dialog.setTitle("发布提示");
		dialog.setPromptContent("正在验证你输入的拼车信息...");		
		dialog.show();
		
		// 1、验证接口数据
		leave_city=tvStartCity.getText().toString();
		arrive_city=tvEndCity.getText().toString();
		// Cities and addresses are captured once here; everything after reads these fields rather
		// than the views.
		leave_addr=etLeaveAddr.getText().toString().trim();
		arrive_addr=etArriveAddr.getText().toString().trim();
		
		// info_type is re-derived from the visible layout so it matches what is on screen.
		if(findViewById(R.publish_id.driverBottomLayout).getVisibility()==View.VISIBLE)
		{
			info_type=1;
		}
		else
		{
			info_type=2;
		}
		
		// Validation runs 500 ms later on the UI thread through handler code 6, after the dialog
		// has appeared.
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				
				new CommonMethod().SendHandlerMessage(6, null, myHandler);
			}			
			
		}.start();
	}
	/**
	 * 验证城内+跨城类型
	 */
	private void ValidateCarpoolInfo()
	{
		boolean isInnerCarpool=false;
		
		// 判断城内、城际信息
		if(leave_city.equals(arrive_city)
				|| leave_city.contains(arrive_city) || arrive_city.contains(leave_city))
		{
			//城内
			isInnerCarpool=true;
		}
		else
		{
			// 城际
			isInnerCarpool=false;			
		}
		
		// Inner trips need both addresses, while intercity trips may omit them.
		if(isInnerCarpool)
		{
			if(ValidateInnerInfo())
			{
				// 验证出发地地址、目的地地址是否为城市名
				AddressValidateBean from_bean=new CommonMethod().IsCityAddress(leave_addr, this);
				AddressValidateBean to_bean=new CommonMethod().IsCityAddress(arrive_addr, this);
				
				if (from_bean.getIsCityAddr() || to_bean.getIsCityAddr())
				{
					ShowSearchAlertDialog(from_bean,to_bean);
				}
				else
				{
					GoToInnerPublish();
				}				
			}
		}
		else
		{
			if(ValidateOutsideInfo())
			{
				// 判断出发地地址、目的地地址是否有一个为非正在定位
				boolean isLeaveAddrNotEmpty=false,isArriveAddNotEmpty=false;
				if(leave_addr.length()>0 && !leave_addr.equals("正在定位中..."))
				{
					// 非空，非定位
					isLeaveAddrNotEmpty=true;
				}
				
				if(arrive_addr.length()>0 && !arrive_addr.equals("正在定位中..."))
				{
					// 非空，非定位
					isArriveAddNotEmpty=true;
				}
				
				// For intercity trips, the city-name check is skipped when both addresses are
				// empty or still show the placeholder.
				if (isLeaveAddrNotEmpty|| isArriveAddNotEmpty)
				{
					// 验证出发地地址、目的地地址是否为城市名
					AddressValidateBean from_bean=new CommonMethod().IsCityAddress(leave_addr, this);
					AddressValidateBean to_bean=new CommonMethod().IsCityAddress(arrive_addr, this);
					
					if (from_bean.getIsCityAddr() || to_bean.getIsCityAddr())
					{
						ShowSearchAlertDialog(from_bean,to_bean);
					}
					else
					{
						GoToOutsidePublish();
					}
				}
				else
				{
					GoToOutsidePublish();
				}								
			}
		}
	}
	/**
	 * 解析地址的经纬度
	 * @param addr
	 * @param leaveAddrReverse
	 */
	private void reverseLocation(String addr,LeaveAddrReverse leaveAddrReverse)
	{
		// An offscreen WebView loads the bundled index.html with JavaScript on and HtmlJSInterFace
		// exposed as reverseInterface, built from leave_city and the address. The answer returns
		// through OnReversed as longitude and latitude strings.
		WebView accessWebView=new WebView(this);
		accessWebView.getSettings().setJavaScriptEnabled(true);
		
		accessWebView.addJavascriptInterface(new HtmlJSInterFace(accessWebView,leave_city,addr,leaveAddrReverse),"reverseInterface");
		accessWebView.loadUrl("file:///android_asset/index.html");
	}
	/**
	 * 取得目的地经纬度后提交城内拼车信息
	 */
	private void HasArriveAddr()
	{
		// Both locals stay 0, so this branch sends passengerNum 0 for drivers and leaveSeat 0 for
		// passengers, as the other branch does.
		int seatNum=0,passengerNum=0;
		// When the destination equals the current location text, the end coordinates already came
		// from the location listeners and are sent as they are; otherwise they are resolved first.
		if (arrive_addr.equals(CommonHelper.currLocationInfo))
		{
			dialog.setPromptContent("正在提交你填写的拼车信息...");
			
			// A driver (info_type 1) sends num as leaveSeat along with its fee share, while a
			// passenger sends num as passengerNum with a fee of 0. onceLeaveTime is empty for
			// weekly schedules.
			String params="userId="+CommonHelper.user_id
		 			 +"&infoType="+info_type
		 			 +"&cityId="+CommonHelper.city_id
		 			 +"&leaveAddr="+leave_addr
		 			 +"&leaveAddrLongi="+start_longi
		 			 +"&leaveAddrLati="+start_lati
		 			 +"&arriveAddr="+arrive_addr
		 			 +"&arriveAddrLongi="+end_longi
		 			 +"&arriveAddrLati="+end_lati
		 			 +"&splieFee="+(info_type==1?fesShare:0)
		 			 +"&leaveTime="+tvLeaveTime.getText().toString()
		 			 +"&passengerNum="+((info_type==1)? passengerNum:num)
		 			 +"&leaveSeat="+((info_type==1)?num:seatNum)
		 			 +"&remark="+etRemark.getText().toString()
		 			 +"&infoId="+info_id
		 			 + "&currCityName=" + leave_city
		 			 + "&periodInfo=" + periodInfo
		 			 + "&onceLeaveTime=" + (durationType == 1 ? "" : leave_date)
		 			 + "&durationType=" + durationType;
					 
					PublishService.getInstance().publishInnerInfo(params);
		}
		else
		{
			dialog.setPromptContent("正在解析目的地经纬度信息...");
			reverseLocation(arrive_addr,new LeaveAddrReverse()  {
				
				@Override
				public void OnReversed(String longi, String lati) {
					// The resolved coordinates replace the end coordinates before the parameters
					// are built.
					end_longi=longi;
					end_lati=lati;
										
					dialog.setPromptContent("正在提交你填写的拼车信息...");
					
					String params="userId="+CommonHelper.user_id
				 			 +"&infoType="+info_type
				 			 +"&cityId="+CommonHelper.city_id
				 			 +"&leaveAddr="+leave_addr
				 			 +"&leaveAddrLongi="+start_longi
				 			 +"&leaveAddrLati="+start_lati
				 			 +"&arriveAddr="+arrive_addr
				 			 +"&arriveAddrLongi="+end_longi
				 			 +"&arriveAddrLati="+end_lati
				 			 +"&splieFee="+(info_type==1?fesShare:0)
				 			 +"&leaveTime="+tvLeaveTime.getText().toString()
				 			 +"&passengerNum="+((info_type==1)? 0:num)
				 			 +"&leaveSeat="+((info_type==1)?num:0)
				 			 +"&remark="+etRemark.getText().toString()
				 			 +"&infoId="+info_id
				 			 + "&currCityName=" + leave_city
				 			 + "&periodInfo=" + periodInfo
				 			 + "&onceLeaveTime=" + (durationType == 1 ? "" : leave_date)
				 			 + "&durationType=" + durationType;
							 
							PublishService.getInstance().publishInnerInfo(params);
				}
			});
		}
	}
	/**
	 * 地址中含有城市名时，提示是否为长途拼车信息
	 * @param from_bean
	 * @param to_bean
	 */
	private void ShowSearchAlertDialog(
			final AddressValidateBean from_bean
		,final AddressValidateBean to_bean)
	{
		// Builds the question from the matched city names, or from the current cities for
		// addresses that did not match, e.g. "猜你想要发布的是 A到B 的长途拼车信息?".
		String content="猜你想要发布的是 ";
		if (from_bean.getIsCityAddr())
		{
			// 出发地部分修改
			content +=from_bean.getMatchCityName() + "到";
		}
		else
		{
			content +=leave_city + "到";
		}
		
		if (to_bean.getIsCityAddr())
		{
			// 目的地部分修改
			content +=to_bean.getMatchCityName();
		}
		else
		{
			content += arrive_city;
		}
		
		content +=" 的长途拼车信息?";
		
		// Reuses the loading dialog and turns it into a two-button question.
		if(dialog==null)
		{
			dialog=new LoadingDataDialog(this,getLayoutInflater());
		}
		dialog.setTitle("温馨提示");
		dialog.setPromptContent(content);		
		dialog.HiddenHandlerButton(false);
		
		dialog.btnRefresh.setText("是的，返回修改");
		dialog.btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Yes: the matched city replaces the city, and its street part replaces the
				// address. The labels and boxes are updated, and clearing isChange lets a one-off
				// date two days ahead be set. Nothing is published; the user presses publish
				// again.
				if (from_bean.getIsCityAddr())
				{
					// 出发地部分修改
					leave_city=from_bean.getMatchCityName();
					leave_addr=from_bean.getStreetAddress();
				}
				
				if (to_bean.getIsCityAddr())
				{
					// 目的地部分修改
					arrive_city=to_bean.getMatchCityName();
					arrive_addr=to_bean.getStreetAddress();
				}
				
				isChange=false;
				tvStartCity.setText(leave_city);
				tvEndCity.setText(arrive_city);
				
				etLeaveAddr.setText(leave_addr);
				etArriveAddr.setText(arrive_addr);
				
				//赋值默认日期
				SetDefaultLeaveDate();
				
				if(dialog!=null && dialog.isShowing())
				{
					dialog.dismiss();
					dialog=null;
				}					
			}				

		});
		dialog.btnCancel.setText("不是，继续发布");
		dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog!=null && dialog.isShowing())
				{
					dialog.dismiss();
					dialog=null;
				}
				
				// No: publishes with the cities unchanged, picking the path by the same same-city
				// test as ValidateCarpoolInfo.
				if (leave_city.equals(arrive_city)
						|| leave_city.contains(arrive_city) || arrive_city.contains(leave_city))
				{
					//城内
					GoToInnerPublish();
				}
				else
				{
					// 城际
					GoToOutsidePublish();
				}
			}
		});
		
		if(dialog.isShowing()==false)
		{
			dialog.show();
		}		
	}
	/**
	 * 执行发布城内拼车信息操作
	 */
	private void GoToInnerPublish()
	{		
		// isInner selects handler code 3 and the inner weibo template once the result arrives.
		isInner=true;		
		
		CommonMethod.RecordSearchCarpoolInfo(this, 1, " ", leave_addr, arrive_addr);
		
		if(dialog==null)
		{
			dialog=new LoadingDataDialog(this,getLayoutInflater());
		}
		dialog.setTitle("发布提示");		
		dialog.btnRefresh.setText("再次发布");
		// Retry rebuilds the parameters from the current fields and coordinates and posts again
		// without resolving the addresses again.
		dialog.btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.HiddenHandlerButton(true);
				dialog.setPromptContent("正在发布拼车信息...");
				
				String params="userId="+CommonHelper.user_id
			 			 +"&infoType="+info_type
			 			 +"&cityId="+CommonHelper.city_id
			 			 +"&leaveAddr="+leave_addr
			 			 +"&leaveAddrLongi="+start_longi
			 			 +"&leaveAddrLati="+start_lati
			 			 +"&arriveAddr="+arrive_addr
			 			 +"&arriveAddrLongi="+end_longi
			 			 +"&arriveAddrLati="+end_lati
			 			 +"&splieFee="+(info_type==1?fesShare:0)
			 			 +"&leaveTime="+tvLeaveTime.getText().toString()
			 			 +"&passengerNum="+((info_type==1)? 0:num)
			 			 +"&leaveSeat="+((info_type==1)?num:0)
			 			 +"&remark="+etRemark.getText().toString()
			 			 +"&infoId="+info_id
			 			 + "&currCityName=" + leave_city
			 			 + "&periodInfo=" + periodInfo
			 			 + "&onceLeaveTime=" + (durationType == 1 ? "" : leave_date)
			 			 + "&durationType=" + durationType;
						 
				PublishService.getInstance().publishInnerInfo(params);
			}
		});
		dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DismissWatingInfo();
			}
		});
		dialog.show();
		
		// Start coordinates are resolved first unless the leave address equals the current
		// location text. HasArriveAddr then handles the destination and sends the request, so the
		// post goes out only after both lookups.
		if (leave_addr.equals(CommonHelper.currLocationInfo))
		{
			// 出发地是当前定位地信息
			HasArriveAddr();
		}
		else
		{
			// 解析经纬度
			dialog.setPromptContent("正在解析出发地经纬度信息...");
			reverseLocation(leave_addr,new LeaveAddrReverse()  {
				
				@Override
				public void OnReversed(String longi, String lati) {
					start_longi=longi;
					start_lati=lati;
					
					HasArriveAddr();
				}
			});
		}	
	}
	/**
	 * 执行跨城拼车信息发布操作
	 */
	private void GoToOutsidePublish()
	{
		// Intercity posts send city names and free-text places but no coordinates.
		isInner=false;		
		// The retry button captures this string and resends it unchanged.
		String params = "userId="+ CommonHelper.user_id
				 + "&infoType="+ info_type
				 + "&splieFee="+ (info_type == 1 ? fesShare : 0)
				 + "&leaveSeat="+ (info_type == 1 ? num : 0)
				 + "&passengerNum="+ (info_type!=1 ? num : 0)
				 + "&infoId="+ info_id 
				 + "&durationType="+ durationType				 
				 + "&leaveCityName="+ leave_city
				 + "&arriveCityName="+ arrive_city
				 + "&leavePlace="+ leave_addr
				 + "&arrivePlace="+ arrive_addr 
		 		 + "&leaveTime="+tvLeaveTime.getText().toString()
				 + "&remark="+ etRemark.getText().toString() 
				 + "&periodInfo=" + periodInfo 
				 + "&onceLeaveTime="+ (durationType == 1 ? "" : leave_date);
				
		if(dialog==null)
		{
			dialog=new LoadingDataDialog(this,getLayoutInflater());
		}
		dialog.setTitle("发布提示");
		dialog.setPromptContent("正在提交你填写的拼车信息...");
		dialog.btnRefresh.setText("再次发布");
		dialog.btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.HiddenHandlerButton(true);
				dialog.setPromptContent("正在提交你填写的拼车信息...");
				PublishService.getInstance().PublishOutsideInfo(params);
			}
		});
		dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DismissWatingInfo();				
			}
		});
		dialog.show();
		
		// Posts immediately; the result reaches onDataArrived with msgId 0.
		PublishService.getInstance().PublishOutsideInfo(params);
	}
	/**
	 * 关闭等待对话框
	 */
	private void DismissWatingInfo()
	{
		// Nulls dialog after dismissing it so the next flow creates a fresh one; a dialog that
		// exists but is not showing is kept.
		if(dialog!=null && dialog.isShowing())
		{
			dialog.dismiss();
			dialog=null;
		}
	}
	
	/**
	 * 隐藏键盘
	 */
	private void HideSofeInputKeyBoard()
	{
		try
		{
			InputMethodManager manager = ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));
		   // getCurrentFocus returns null when nothing has focus; the resulting exception is
		   // caught and only printed.
		   manager.hideSoftInputFromWindow(getCurrentFocus()
		               .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch(Exception e)
		{
			if(e!=null && e.getMessage()!=null)
			{
				System.out.println(e.getMessage());
			}
		}
	}
	
	/**
	 * 返回操作
	 * @param v
	 */
	public void OnBack(View v)
	{
		this.finish();
	}
	
	/**
	 * 资源回收
	 */
	@Override
	public void onDestroy() {
		try
		{
			// Views, the handler and stored state are dropped. Any exception is ignored so that
			// super.onDestroy still runs.
			tvStartCity=null;
			tvEndCity=null;
			tvDate=null;
			etLeaveAddr=null;
			etArriveAddr=null;
			tvLeaveTime=null;
			etNum=null;
			etFeeShare=null;
			etRemark=null;			
			
			myHandler=null;
			shakeListener=null;
			
			list=null;
			start_longi=null;
			start_lati=null;
			
			end_longi=null;
			end_lati=null;			
			
			leave_addr=null;
			arrive_addr=null;
			leave_city=null;
			arrive_city=null;
			
			city_name=null;
			locationInfo=null;
			leave_date=null;
			periodInfo=null;
			
			// Clears the static hook so later location updates no longer reach this activity's
			// listener.
			CommonHelper.locationChangedListener=null;
		}
		catch(Exception e)
		{			
		}		
		
		super.onDestroy();
	}
	
	/**
	 * 发布至新浪微博
	 */
	private void ShareToSinaBlog() {		
		SharedPreferences sharedPreferences = getSharedPreferences("sina", MODE_PRIVATE);
		// The token comes from the stored "sina" preference first, and otherwise from the
		// logged-in user's OAuth token when the user id is positive.
		String access_token = sharedPreferences.getString("access_token", "");
		
		if (access_token == null || access_token.trim().length() <= 0) {
			// 本地无token，从app获取token
			MyApp myapp = ((MyApp) getApplication());
			User user = myapp.loginUser;
			if (user != null && user.getUserId()>0) {
				access_token = user.getOauthToken();
			}
		}
		
		if (access_token != null && access_token.trim().length() > 0) {
			Update();
		}
		else
		{
			// With no token anywhere, code 7 starts authorisation, and that calls Update on
			// success.
			Message message = myHandler.obtainMessage(7,"你尚未登录过新浪微博，请授权后再发表微博");
			myHandler.sendMessage(message);
		}
	}

	/**
	 * 新浪微博分享
	 */
	private void Update() {
		// Reuses the open dialog for the sharing message or opens a new one.
		if(dialog!=null && dialog.isShowing())
		{
			dialog.setPromptContent("正在分享到新浪微博...");
		}
		else
		{
			dialog=new LoadingDataDialog(this,getLayoutInflater());
			dialog.setTitle("发布提示");
			dialog.setPromptContent("正在分享到新浪微博...");			
			dialog.show();
		}
		
		SharedPreferences sharedPreferences = getSharedPreferences("sina", MODE_PRIVATE);
		String token = sharedPreferences.getString("access_token", "");
		
		if (token == null || token.trim().length() <= 0) {
			// 本地无token，从app获取token
			MyApp myapp = ((MyApp) getApplication());
			User user = myapp.loginUser;
			if (user != null && user.getUserId()>0) {
				token = user.getOauthToken();
			}
		}
		
		// Results are handled by onDataArrived with msgId 11, by onRequestFailed with cause
		// "sina", and by onDataEmpty, which starts authorisation again.
		PublishService.getInstance().PublishSinaWeibo(SetSinaWeiboContent(), token);
	}
	/**
	 * 设置微博发表的内容
	 */
	private String  SetSinaWeiboContent()
	{
		String result="",temp="";
		
		// The template is chosen by info_type and isInner. Inner posts name leave_city, both
		// addresses, tvDate and the leave time, while intercity posts name CommonHelper.city, both
		// cities and tvDate. Each ends with a link built from info_id, and any other info_type
		// gives an empty string.
		switch (info_type)
		{
			case 1:
				//车找人
				temp="我自己有车，想找人和我一起拼车减轻点油费负担";				
				
				if(isInner)
				{
					//城内拼车微博内容
					result="#拼啦拼车#本人在"+leave_city+"工作，在"+leave_addr+" ~ "+arrive_addr+"之间往返，"
							+tvDate.getText().toString()+","+tvLeaveTime.getText().toString()
							+"出发，"+temp+"，有木有人和我一起拼车上下班。更多详细拼车信息: http://www.carpool.example/li/li_"+info_id+".html";
				}
				else
				{
					//跨城拼车
					 result="#拼啦拼车#本人在"+CommonHelper.city+"居住，近期有一个"+
							 leave_city+" ~ "+arrive_city+"的行程，"+tvDate.getText().toString()+"出发，"
							 +temp+"，有木有人和我一起顺路拼车。更多拼车详细信息尽在http://www.carpool.example/sh/oi/oi_"+info_id+".html";
				}
				
				break;
			case 2:
				//人找车
				if (isInner)
				{
					temp="公交太堵，地铁太挤，打车太贵，我愿意承担一部分油费，我想搭个顺风车";					
					
					//城内拼车微博内容
					result="#拼啦拼车#本人在"+leave_city+"工作，在"+leave_addr+" ~ "+arrive_addr+"之间往返，"
							+tvDate.getText().toString()+","+tvLeaveTime.getText().toString()
							+"出发，"+temp+"，有木有人和我一起拼车上下班。更多详细拼车信息: http://www.carpool.example/li/li_"+info_id+".html";
				}
				else
				{
					//跨城拼车
					temp="我想搭个顺风车，我愿意承担一部分油费，";
					result="#拼啦拼车#本人在"+CommonHelper.city+"居住，近期有一个"
							+leave_city+" ~ "+arrive_city+"的行程，"+tvDate.getText().toString()+"出发，"
							+temp+"，有木有人和我一起顺路拼车。更多拼车详细信息尽在http://www.carpool.example/sh/oi/oi_"+info_id+".html";
				}					
				break;
			default:
				//暂无信息
				break;
		}
		
		return result;
	}	
	
	/**
	 * 登录中断重新授权
	 */
	private void LoginAuthenication()
	{
		// Success retries the share through Update, failure or error text becomes a toast through
		// code 5, and cancelling closes the screen.
		SinaWeibo.getInstance().UserAuthorise(this, new AuthoriseListener() {
			
			@Override
			public void AuthoriseSuccessed(Bundle bundle) {
				Update();
			}
			
			@Override
			public void AuthoriseFailed(String errorCode) {
				if (errorCode != null && myHandler != null) {
					Message message = myHandler.obtainMessage(5, errorCode);
					myHandler.sendMessage(message);
				}
			}
			
			@Override
			public void AuthoriseError(String errorMessage) {
				if (errorMessage != null && myHandler != null) {
					Message message = myHandler.obtainMessage(5, errorMessage);
					myHandler.sendMessage(message);
				}
			}
			
			@Override
			public void AuthoriseCancel() {
				finish();
			}
		});
	}
	
	@Override
	public void onDataArrived(Object obj, int msgId) {
		// msgId 0 is the publish result, 1 the VIP result, and 11 the weibo share result. Each is
		// turned into a handler code so the UI work runs in MyHandler.
		switch (msgId)
		{
		case 0:
			//发布结果
			if(obj!=null)
			{
				if(myHandler!=null)
				{
					String params=obj.toString();
					try
					{
						// info_id is the second "&"-separated token. A reply of "success&57" gives
						// 57 and then handler code 3 or 4, while a reply without a numeric second
						// token gives 0.
						info_id=Integer.parseInt(params.split("&")[1]);
					}
					catch(Exception e)
					{
						info_id=0;
					}
					
					Message message=new Message();
					if(params.contains("success"))
					{
						if (isInner)
						{
							message = myHandler.obtainMessage(3, "拼车信息发布成功");
						}
						else
						{
							message = myHandler.obtainMessage(4, "拼车信息发布成功");
						}
					}
					else if (params.contains("fail"))
					{
						message = myHandler.obtainMessage(0, "糟糕,发布失败,请再试一次");
					}
					else if (params.contains("exception"))
					{
						message = myHandler.obtainMessage(0, "提交拼车数据发生异常，请检查网络设置是否可用");
					}
					else
					{
						// A non-empty reply matching none of the words sends a blank message (what
						// 0, no obj), which case 0 ignores.
						if(params.trim().length()<=0)
						{
							message = myHandler.obtainMessage(0, "提交拼车数据发生异常，请检查网络设置是否可用");
						}
					}
					
					myHandler.sendMessage(message);
				}
			}
			else
			{
				new CommonMethod().SendHandlerMessage(0, "提交拼车数据发生异常，请检查网络设置是否可用", myHandler);
			}			
			
			break;
		case 1:
			// Marks VIP success before sending code 11, which closes the screen unless weibo
			// sharing was chosen.
			vipSuccess=true;
			
			new CommonMethod().SendHandlerMessage(11, obj, myHandler);			
			break;
		case 11:
			System.out.println("分享成功");
			new CommonMethod().SendHandlerMessage(9, obj, myHandler);			
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataEmpty(String msg, int msgId) {
		// Treated as expired authorisation: code 7 runs LoginAuthenication.
		System.out.println("授权过期：" + msg);
		// 发送授权请求消息
		new CommonMethod().SendHandlerMessage(7, msg, myHandler);		
	}
	
	@Override
	public void onItemRefreshDataArrived(int index, Object obj, int msgId,
			int dataType) {
	}
	
	@Override
	public void onRequestFailed(String cause, int msgId) 
	{
		// Cause "sina" is a failed share (code 12), and any other text is shown in the dialog
		// (code 0). A null cause clears vipSuccess and sends code 10, which closes the screen when
		// weibo sharing was not chosen.
		if (cause != null)
		{
			if(cause.equals("sina"))
			{
				System.out.println(cause);
				new CommonMethod().SendHandlerMessage(12, cause, myHandler);			
			}
			else
			{
				new CommonMethod().SendHandlerMessage(0, cause, myHandler);
			}
		}
		else
		{
			vipSuccess=false;
			
			new CommonMethod().SendHandlerMessage(10, cause, myHandler);
		}
	}
	
	/**
	 *  发布信息已成功之后，监听微博、VIP分享的事件监听器
	 */
	private void PublishSuccessHandler()
	{
		// Opens the success dialog; its finish button decides what follows from the weibo and VIP
		// check boxes.
		success_dialog=new PublishSuccessView(this, getLayoutInflater());
		success_dialog.show();
		
		success_dialog.btnFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isCheckSina=success_dialog.ckbSina.isChecked();
				isCheckVip=success_dialog.ckbVip.isChecked();
				
				// VIP checked without weibo: the screen closes at once.
				if(isCheckSina==false && isCheckVip)
				{
					// 只选中申请VIP
					success_dialog.dismiss();
					finish();
				}
				else
				{
					// VIP unchecked and not yet confirmed: the posted record's join info is
					// deleted by info_id through the inner or intercity call chosen by isInner.
					// The loading dialog shows this only when no share follows.
					if(isCheckVip==false && vipSuccess==false)
					{
						if (isCheckSina==false)
						{
							// 取消申请VIP
							if(dialog!=null)
							{
								dialog.setPromptContent("正在取消免费VIP服务...");
							}
							else
							{
								dialog=new LoadingDataDialog(Publish.this, getLayoutInflater());
								dialog.setTitle("发布提示");
								dialog.setPromptContent("正在取消免费VIP服务...");		
								dialog.show();
							}
						}
						if (isInner)
						{
							PublishService.getInstance().DelInnerJoinInfo(info_id);
						}
						else
						{
							// 是否有人下单，并取消VIP服务
							PublishService.getInstance().DelOutsideJoinInfo(info_id);
						}
						
						if (isCheckSina==false)
						{
							if (success_dialog!=null)
							{
								success_dialog.dismiss();
							}
						}
					}
					
					// Weibo checked: the success dialog closes and sharing starts, and the share
					// result then decides when the screen closes.
					if(isCheckSina)
					{
						// 分享至新浪微博
						success_dialog.dismiss();
						ShareToSinaBlog();
					}					
				}
			}
		});
	}
	/**
	 * 关闭对话框
	 */
	private void DismissSuccessDialog()
	{
		// Nulling the field lets later codes call this again without a second dismiss.
		if (success_dialog!=null)
		{
			success_dialog.dismiss();
			success_dialog=null;
		}
	}
	
	/**
	 * 城内拼车信息发布成功后，记录该信息并设置返回结果
	 */
	private void AddInnerRecord()
	{
		// Runs on a worker thread. It appends the posted trip to the shared CommonHelper.inners
		// list, creating the list if missing, and sets activity result 5 with the trip's details.
		new Thread() {
			@Override
			public void run() {
				
				if(CommonHelper.inners==null)
				{
					CommonHelper.inners=new ArrayList<InnerBean>();
				}
				
				try
				{
					//刷新一条拼车信息
					InnerBean bean=new InnerBean();
					bean.setInfoId(info_id);
					bean.setInfoType(info_type);
					bean.setCityName(leave_city);
					bean.setLeavePlace(leave_addr);
					// Coordinates are parsed from their strings, which hold "0.0" when unknown.
					// Any exception skips adding the bean, but the result intent is still built.
					bean.setLeaveLati(Double.parseDouble(start_lati));
					bean.setLeaveLongi(Double.parseDouble(start_longi));
					
					bean.setArrivePlace(arrive_addr);
					bean.setArriveLati(Double.parseDouble(end_lati));
					bean.setArriveLongi(Double.parseDouble(end_longi));
					
					bean.setLeaveDate(durationType == 1 ? "" : leave_date);	
					bean.setLeaveTime(tvLeaveTime.getText().toString());
					
					bean.setDurationType(durationType);
					bean.setPinDate(periodInfo);
					bean.setPassengerNum(info_type==1? 0:num);
					bean.setSeatNum(info_type==1?num:0);
					
					bean.setSplitFee(info_type==1? fesShare:0);
					bean.setRemark(etRemark.getText().toString());
					bean.setDeclareStatus(1);					
					
					CommonHelper.inners.add(bean);
				}
				catch(Exception e)
				{	
				}
				
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putInt("carpool_type", 1);
				bundle.putInt("info_id", info_id);
				bundle.putInt("info_type", info_type);
				bundle.putString("leave_addr", leave_addr);
				bundle.putString("arrive_addr", arrive_addr);
				bundle.putInt("declare_status", 1);
				bundle.putInt("return_flag", 0);
				bundle.putString("title", "");
				bundle.putString("content", "");
				// Weekly schedules report the tvDate text, such as "每周1,2,3,4,5", and one-off
				// trips report the yyyy-MM-dd date.
				bundle.putString("leave_date", (durationType == 1 ? tvDate.getText().toString() : leave_date));
				bundle.putString("leave_time", tvLeaveTime.getText().toString());
				bundle.putString("way_info", "");
				bundle.putInt("count", -1);
				bundle.putInt("un_read_count", 0);
				bundle.putDouble("start_longi", Double.parseDouble(start_longi));
				bundle.putDouble("start_lati", Double.parseDouble(start_lati));
				bundle.putDouble("end_longi", Double.parseDouble(end_longi));
				bundle.putDouble("end_lati", Double.parseDouble(end_lati));
				bundle.putString("city_name", leave_city);
				intent.putExtras(bundle);
				
				// When the launching intent carried a positive resultCode extra, the result intent
				// also gets resultCode 6 and is stored in CommonHelper.intent.
				int resultCode=getIntent().getIntExtra("resultCode", -1);
				if (resultCode>0)
				{
					intent.putExtra("resultCode", 6);
					
					CommonHelper.intent=intent;
				}					
				
				setResult(5, intent);
			}
		}.start();
	}
	
	/**
	 * 跨城拼车信息发布成功后，记录该信息并设置返回结果
	 */
	private void AddOutsideRecord()
	{
		// Intercity counterpart of AddInnerRecord: it appends to CommonHelper.outsides, stores
		// resultCode 8 when asked, and sets result 6.
		new Thread() {
			@Override
			public void run() {
				
				if(CommonHelper.outsides==null)
				{
					CommonHelper.outsides=new ArrayList<OutsideBean>();
				}
				
				try
				{
					// 刷新一条跨城拼车信息
					OutsideBean bean=new OutsideBean();
					bean.setInfoId(info_id);
					bean.setInfoType(info_type);
					bean.setDeclareStatus(1);					
					
					bean.setLeaveCityName(leave_city);
					bean.setArriveCityName(arrive_city);					
					
					bean.setLeavePlace(leave_addr);	
					bean.setArrivePlace(arrive_addr);
					
					bean.setLeaveDate(durationType == 1 ? "" : leave_date);
					bean.setLeaveTime(tvLeaveTime.getText().toString());	
					
					bean.setDurationType(durationType);
					bean.setPinDate(periodInfo);
					bean.setPassengerNum(info_type==1? 0:num);
					bean.setSeatNum(info_type==1?num:0);
					
					bean.setSplitFee(info_type==1? fesShare:0);
					bean.setInfoDes(etRemark.getText().toString());					
					
					CommonHelper.outsides.add(bean);
				}
				catch(Exception e)
				{
				}						
				
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putInt("carpool_type", 2);
				bundle.putInt("info_id", info_id);
				bundle.putInt("info_type", info_type);
				// Here the address keys carry the city names, and no coordinates are included.
				bundle.putString("leave_addr", leave_city);
				bundle.putString("arrive_addr", arrive_city);
				bundle.putInt("declare_status", 1);
				bundle.putInt("return_flag", 0);
				bundle.putString("title", "");
				bundle.putString("content", "");
				bundle.putString("leave_date", (durationType == 1 ? tvDate.getText().toString() : leave_date));
				bundle.putString("leave_time", tvLeaveTime.getText().toString());
				bundle.putString("way_info", "");
				bundle.putInt("count", -1);
				bundle.putInt("un_read_count", 0);
				
				intent.putExtras(bundle);
				
				int resultCode=getIntent().getIntExtra("resultCode", -1);
				if (resultCode>0)
				{
					intent.putExtra("resultCode", 8);
					
					CommonHelper.intent=intent;
				}
				
				setResult(6, intent);
			}
		}.start();
	}
	
	/**
	 * 显示Toast信息
	 */
	private void ShowToastInfo(String message)
	{		
		// Every toast closes the loading dialog first, which is how validation failures end the
		// waiting state.
		DismissWatingInfo();
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 *  出发地布局所有位置点击的事件
	 * @param v
	 */
	public void OnClickLeaveLayout(View v)
	{
		// v is the clicked layout. If it lacks focus, focus moves to its edit box and the layout
		// is highlighted; otherwise the normal background returns. The arrive, number, fee and
		// remark layouts follow the same pattern.
		if (v.hasFocus()!=true)
		{
			etLeaveAddr.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		}
		else
		{
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}		
	}
	/**
	 *  目的地布局所有位置点击的事件
	 * @param v
	 */
	public void OnClickArriveLayout(View v)
	{
		if (v.hasFocus()!=true)
		{
			etArriveAddr.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		}
		else
		{
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}
	/**
	 *  出发时间布局所有位置点击的事件
	 * @param v
	 */
	public void OnClickLeaveTimeLayout(View v)
	{
		
	}
	
	/**
	 *  人数/座位数布局所有位置点击的事件
	 * @param v
	 */
	public void OnClickNumLayout(View v)
	{
		if (v.hasFocus()!=true)
		{
			etNum.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		}
		else
		{
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}
	
	/**
	 *  分担油费布局所有位置点击的事件
	 * @param v
	 */
	public void OnClickFeeShareLayout(View v)
	{
		if (v.hasFocus()!=true)
		{
			etFeeShare.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		}
		else
		{
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}
	/**
	 * 备注布局所有位置点击的事件
	 * @param v
	 */
	public void OnClickRemarkLayout(View v)
	{
		if (v.hasFocus()!=true)
		{
			etRemark.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		}
		else
		{
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}
}
