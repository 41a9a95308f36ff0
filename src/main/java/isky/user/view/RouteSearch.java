/*
 * Runs the carpool route search screen. The user picks a start and end city and fills two address
 * fields by typing, by voice, by shaking the phone, or from location callbacks. Search copies the
 * fields into members, shows a loading dialog and posts message 7 so that Validate runs on the
 * main thread through MyHandler. Validate chooses an in-city search, which geocodes the addresses
 * one after the other before opening SearchResult with coordinates, or an intercity search, which
 * opens it with city names only. location_flag and the two auto-search strings are shared by the
 * text watchers, the shake handler, the location callbacks and the clear methods, and track which
 * field holds a filled-in location.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import isky.app.interfaceDefine.LeaveAddrReverse;
import isky.app.interfaceDefine.LocationChangedListener;
import isky.app.interfaceDefine.ShakeListener;
import isky.entity.bean.AddressValidateBean;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.HtmlJSInterFace;
import isky.user.owner.view.LoadingDataDialog;

import java.util.ArrayList;

/**
 * Implements LocationChangedListener, so onChanged and onResever are called once InitSearchInfo
 * registers this activity in CommonHelper.locationChangedListener.
 */
@SuppressLint("HandlerLeak")
public class RouteSearch extends Activity implements LocationChangedListener
{
	private EditText etLeaveAddr, etArriveAddr;

	/**
	 * Bound to the looper of the thread running onCreate, which is the main thread, so background
	 * threads and callbacks post UI work through it.
	 */
	private MyHandler myHandler;

	private TextView tvStartCity, tvEndCity;

	// 当前输入的类型，0，表示无输入框获取焦点状态，1，表示出发地址输入框获取焦点，2，表示目的地址输入框获取焦点
	private int location_flag = 0;

	// 查找的信息类型，1，表示搜索司机的拼车信息，2，表示搜索乘车人信息, 其他值无效
	private int search_info_type = 0;

	/**
	 * Coordinates are kept as strings, and "0.0" marks unknown or cleared. The auto-search strings
	 * hold the text last filled in automatically, so the watchers can tell when the user shortens
	 * it. leave_addr, arrive_addr, leave_city and arrive_city are a snapshot taken by Search and
	 * read by every later step.
	 */
	private String start_longi = "0.0", start_lati = "0.0", end_longi = "0.0", end_lati = "0.0", leave_addr = "", arrive_addr = "", leave_city = "", arrive_city = "", start_auto_search_addr = "", end_auto_search_addr = "", city_name = "";

	// 定位获取到的信息
	private String locationInfo = "";

	/**
	 * Created in InitViews and stopped in onDestroy; it only calls onShake after SetViewsListener
	 * has attached the callback.
	 */
	private ShakeListener shakeListener;

	/**
	 * One loading dialog is reused by Search, ShowSearchAlertDialog and GoToInnerSearch.
	 * DismissDialog sets it to null, so each later step creates a new one when it needs it.
	 */
	private LoadingDataDialog dialog;

	// 是否为城内搜索，默认为城内
	private boolean isInner = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_search);
		// 实例化UI
		InstanceViews();
		// 初始化数据
		InitViews();
		// UI绑定监听器
		SetViewsListener();
	}

	/**
	 * 功能描述：实例化UI<br>
	 */
	private void InstanceViews()
	{
		this.tvStartCity = (TextView) findViewById(R.route_search_id.tvStartCity);
		this.tvEndCity = (TextView) findViewById(R.route_search_id.tvEndCity);
		etLeaveAddr = (EditText) findViewById(R.route_search_id.etLeaveAddr);
		etArriveAddr = (EditText) findViewById(R.route_search_id.etArriveAddr);
	}

	/**
	 * 功能描述：初始化数据<br>
	 */
	private void InitViews()
	{
		// Message 2 is handled only after onCreate returns, so InitSearchInfo fills the fields
		// after SetViewsListener has attached the watchers and focus listeners.
		this.myHandler = new MyHandler(Looper.myLooper());
		this.shakeListener = new ShakeListener(this);
		Message message = this.myHandler.obtainMessage(2);
		message.sendToTarget();
	}

	/**
	 * 功能描述：UI绑定监听器<br>
	 */
	private void SetViewsListener()
	{
		etLeaveAddr.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				try
				{
					// An emptied field sends no message, so its coordinates and location_flag stay
					// as they were.
					String currentAddr = etLeaveAddr.getText().toString();
					if (currentAddr.length() > 0)
					{
						// Fires only when the text gets shorter than the auto-filled value, i.e.
						// the user is deleting from a located address or typing over it. With
						// location_flag 1 the field and its coordinates are cleared through message 3
						// instead of here, so the clearing setText runs after this callback returns
						// rather than inside it; text typed over the address (not a part of it left
						// by deleting) is put back. Afterwards the reset start_auto_search_addr keeps
						// this from firing again.
						if (start_auto_search_addr.length() > currentAddr.length())
						{
							switch (location_flag)
							{
								case 1:
									// Example: the auto text is "Main Street 5" (13 chars) and the
									// user deletes back to "Main Street", a prefix, so the message
									// carries "" and the field is cleared. If the user selects it
									// all and types "Park", the message carries "Park", which is
									// appended after the clear.
									Message message = myHandler.obtainMessage(3, start_auto_search_addr.startsWith(currentAddr) ? "" : currentAddr);
									message.sendToTarget();
									break;
							}
						}
					}
				}
				catch (Exception e)
				{
					if (e != null && e.getMessage() != null) { System.out.println(e.getMessage()); }
				}
			}
		});

		etArriveAddr.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				try
				{
					String currentAddr = etArriveAddr.getText().toString();
					if (currentAddr.length() > 0)
					{
						// Same rule as the start field, for the destination: it fires only while
						// location_flag is 2 and sends message 4.
						if (end_auto_search_addr.length() > currentAddr.length())
						{
							switch (location_flag)
							{
								case 2:
									Message message = myHandler.obtainMessage(4, end_auto_search_addr.startsWith(currentAddr) ? "" : currentAddr);
									message.sendToTarget();
									break;
							}
						}
					}
				}
				catch (Exception e)
				{
					if (e != null && e.getMessage() != null) { System.out.println(e.getMessage()); }
				}
			}
		});

		this.etArriveAddr.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView arg0, int actionID, KeyEvent event)
			{
				switch (actionID)
				{
					default:
						break;
				}
				// Returning false for every action leaves the keyboard action to the default
				// handling.
				return false;
			}
		});

		this.etLeaveAddr.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				int length = etLeaveAddr.getText().toString().length();
				if (hasFocus)
				{
					// When the field holds a located address, selecting all of it means the next
					// keystroke replaces it, and the watcher then clears its coordinates through
					// message 3.
					if (location_flag == 1)
					{
						etLeaveAddr.setSelection(0, length);
					}
					if (length <= 0)
					{
						etLeaveAddr.setHint("摇一摇获取当前位置");
					}
				}
				else
				{
					if (length <= 0)
					{
						etLeaveAddr.setHint(getString(R.string.search_input_hint));
					}
				}
			}
		});

		this.etArriveAddr.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				int length = etArriveAddr.getText().toString().length();
				if (hasFocus)
				{
					// Same as the start field: the whole located text is selected, so typing over
					// it goes through the watcher and message 4.
					if (location_flag == 2)
					{
						etArriveAddr.setSelection(0, length);
					}
					if (length <= 0)
					{
						etArriveAddr.setHint("摇一摇获取当前位置");
					}
				}
				else
				{
					if (length <= 0)
					{
						etArriveAddr.setHint(getString(R.string.search_input_hint));
					}
				}
			}
		});

		this.shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener()
		{
			@Override
			public void onShake()
			{
				// A shake fills only the focused field, and nothing happens when neither field has
				// focus. Only one field holds a location at a time, so when location_flag is 2 the
				// destination field and its coordinates are cleared first.
				if (etLeaveAddr.hasFocus())
				{
					try
					{
						etLeaveAddr.requestFocus();
						switch (location_flag)
						{
							case 2:
								etArriveAddr.setText("");
								etArriveAddr.setTextColor(Color.BLACK);
								end_lati = "0.0";
								end_longi = "0.0";
								break;
						}
						etLeaveAddr.setTextColor(0xFF0162B9);
						locationInfo = CommonHelper.currLocationInfo;
						// Before any location text exists, the placeholder is shown; Validate and
						// GoToInnerSearch treat it as an empty address.
						if (locationInfo == null || locationInfo.length() <= 0)
						{
							locationInfo = "正在定位中...";
						}
						// The auto text is set before setText, so the watcher sees equal lengths
						// and does not fire for this fill.
						start_auto_search_addr = locationInfo;
						etLeaveAddr.setText(locationInfo);
						etLeaveAddr.setSelection(0, etLeaveAddr.getText().toString().length());
						// Without a current fix the old coordinates stay. Because location_flag
						// becomes 1, the next onChanged call supplies them.
						if (CommonHelper.currLocation != null)
						{
							start_lati = String.valueOf(CommonHelper.currLocation.getLatitude());
							start_longi = String.valueOf(CommonHelper.currLocation.getLongitude());
						}
						location_flag = 1;
					}
					catch (Exception e)
					{
						if (e != null && e.getMessage() != null) { System.out.println(e.getMessage()); }
					}
				}
				else if (etArriveAddr.hasFocus())
				{
					try
					{
						// Mirrors the start branch: the start field is cleared when it held the
						// location, then the destination takes it and location_flag becomes 2.
						etArriveAddr.requestFocus();
						switch (location_flag)
						{
							case 1:
								etLeaveAddr.setText("");
								etLeaveAddr.setTextColor(Color.BLACK);
								start_lati = "0.0";
								start_longi = "0.0";
								break;
						}
						etArriveAddr.setTextColor(0xFF0162B9);
						locationInfo = CommonHelper.currLocationInfo;
						if (locationInfo == null || locationInfo.length() <= 0)
						{
							locationInfo = "正在定位中...";
						}
						end_auto_search_addr = locationInfo;
						etArriveAddr.setText(locationInfo);
						etArriveAddr.setSelection(0, etArriveAddr.getText().toString().length());
						if (CommonHelper.currLocation != null)
						{
							end_lati = String.valueOf(CommonHelper.currLocation.getLatitude());
							end_longi = String.valueOf(CommonHelper.currLocation.getLongitude());
						}
						location_flag = 2;
					}
					catch (Exception e)
					{
						if (e != null && e.getMessage() != null) { System.out.println(e.getMessage()); }
					}
				}
			}
		});
	}

	/**
	 * 功能描述：Activity执行完成后的回调函数<br>
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 100 and 200 match SelectLeaveCity and SelectArriveCity. Only the city
		// label changes, and data is null when the selector closes without a result.
		switch (requestCode)
		{
			case 100:
				if (data != null)
				{
					this.tvStartCity.setText(data.getStringExtra("city_name"));
				}
				break;
			case 200:
				if (data != null)
				{
					this.tvEndCity.setText(data.getStringExtra("city_name"));
				}
				break;
		}
	}

	/**
	 * 功能描述：返回<br>
	 * 
	 * @param v
	 */
	public void OnBack(View v)
	{
		this.finish();
	}

	/**
	 * 功能描述：选择出发操作<br>
	 * 
	 * @param v
	 */
	public void SelectLeaveCity(View v)
	{
		Intent intent = new Intent(v.getContext(), CityListSelector.class);
		intent.putExtra("requestCode", 100);
		startActivityForResult(intent, 100);
	}

	/**
	 * 功能描述：选择到达操作<br>
	 * 
	 * @param v
	 */
	public void SelectArriveCity(View v)
	{
		Intent intent = new Intent(v.getContext(), CityListSelector.class);
		intent.putExtra("requestCode", 200);
		startActivityForResult(intent, 200);
	}

	/**
	 * 功能描述：查询坐车的拼车信息<br>
	 * 
	 * @param v
	 */
	public void SelectDriverCarpoolInfo(View v)
	{
		// The type is set before Search and later travels as the info_type extra; 1 and 2 are the
		// only values the extra is set from.
		this.search_info_type = 1;
		this.Search();
	}

	/**
	 * 功能描述：查询有车的拼车信息<br>
	 * 
	 * @param v
	 */
	public void SelectPassengerCarpoolInfo(View v)
	{
		this.search_info_type = 2;
		this.Search();
	}

	/**
	 * 功能描述：语音输入出发地<br>
	 * 
	 * @param v
	 */
	public void SpeakInputLeaveAddr(View v)
	{
		RecognizerDialog dialog = new RecognizerDialog(v.getContext(), "appid=YOUR_IFLYTEK_APPID");
		dialog.setEngine("poi", "", "");
		dialog.setListener(new RecognizerDialogListener()
		{
			@Override
			public void onResults(ArrayList<RecognizerResult> recognizerResults, boolean isLast)
			{
				// Only the final callback is used, and only its first result, with the full-width
				// comma and full stop removed.
				if (isLast)
				{
					String resultString = "";
					if (recognizerResults != null)
					{
						if (recognizerResults.size() > 0)
						{
							RecognizerResult singleResult = recognizerResults.get(0);
							String singleText = singleResult.text.replace("，", "").replace("。", "").trim();
							if (singleText.length() > 0)
							{
								resultString += singleText;
								// location_flag is reset only when the location was in this field,
								// so a location in the destination field stays in place.
								if (location_flag == 1)
								{
									location_flag = 0;
								}
								System.out.println(resultString);
								// Set before setText so the watcher does not fire. The old
								// coordinates are not cleared, but GoToInnerSearch geocodes this
								// text because it differs from the current location text.
								start_auto_search_addr = resultString;
								etLeaveAddr.setTextColor(Color.BLACK);
								etLeaveAddr.setText(resultString);
							}
							else
							{
								ShowToast("很遗憾，未能识别出你的语言内容，请再试一次。");
							}
						}
						else
						{
							ShowToast("没有找到匹配的语音结果，请再试一次。");
						}
					}
					else
					{
						ShowToast("请求失败，请再试一次。");
					}
				}
			}

			@Override
			public void onEnd(SpeechError error)
			{
				String errorString = "";
				if (error == null)
				{
					errorString = "请求成功\n";
				}
				else
				{
					errorString = "请求过程中发生错误，错误码：" + error.getErrorCode() + "，错误描述：" + error.getErrorDesc() + "错误类型: " + error.getErrorType() + "\n";
				}
				// onEnd only logs the outcome; failures reach the user through the toasts in
				// onResults.
				System.out.println(errorString);
			}
		});
		dialog.show();
	}

	/**
	 * 功能描述：语音输入目的地<br>
	 * 
	 * @param v
	 */
	public void SpeakInputDestination(View v)
	{
		RecognizerDialog dialog = new RecognizerDialog(v.getContext(), "appid=YOUR_IFLYTEK_APPID");
		dialog.setEngine("poi", "", "");
		dialog.setListener(new RecognizerDialogListener()
		{
			@Override
			public void onResults(ArrayList<RecognizerResult> recognizerResults, boolean isLast)
			{
				if (isLast)
				{
					String resultString = "";
					if (recognizerResults != null)
					{
						if (recognizerResults.size() > 0)
						{
							RecognizerResult singleResult = recognizerResults.get(0);
							String singleText = singleResult.text.replace("，", "").replace("。", "").trim();
							if (singleText.length() > 0)
							{
								resultString += singleText;
								// Mirrors the start field: the flag is cleared only when the
								// destination held the location.
								if (location_flag == 2)
								{
									location_flag = 0;
								}
								System.out.println(resultString);
								end_auto_search_addr = resultString;
								etArriveAddr.setTextColor(Color.BLACK);
								etArriveAddr.setText(resultString);
							}
							else
							{
								ShowToast("很遗憾，未能识别出你的语言内容，请再试一次。");
							}
						}
						else
						{
							ShowToast("没有找到匹配的语音结果，请再试一次。");
						}
					}
					else
					{
						ShowToast("请求失败，请再试一次。");
					}
				}
			}

			@Override
			public void onEnd(SpeechError error)
			{
				String errorString = "";
				if (error == null)
				{
					errorString = "请求成功\n";
				}
				else
				{
					errorString = "请求过程中发生错误，错误码：" + error.getErrorCode() + "，错误描述：" + error.getErrorDesc() + "错误类型: " + error.getErrorType() + "\n";
				}
				System.out.println(errorString);
			}
		});
		dialog.show();
	}

	/**
	 * 功能描述：显示消息提醒框<br>
	 * 
	 * @param text
	 */
	private void ShowToast(String text)
	{
		// Dismissing first ends the waiting state when validation stops with a message.
		DismissDialog();
		Toast.makeText(RouteSearch.this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 功能描述：隐藏键盘<br>
	 */
	private void HideSofeInputKeyBoard()
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏输入法
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e)
		{
			if (e != null && e.getMessage() != null) { System.out.println(e.getMessage()); }
		}
	}

	/**
	 * 功能描述：执行城内搜索<br>
	 */
	public void ExecuteInnerSearch()
	{
		new Thread()
		{
			public void run()
			{
				// Runs on a worker thread, so the dialog is dismissed on the main thread through
				// message 5. The coordinates are sent as strings and may still be "0.0" when
				// unknown.
				new CommonMethod().SendHandlerMessage(5, null, myHandler);
				Intent intent = new Intent(RouteSearch.this, SearchResult.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("leave_addr", leave_addr);
				intent.putExtra("leave_addr_lati", start_lati);
				intent.putExtra("leave_addr_longi", start_longi);
				intent.putExtra("arrive_addr", arrive_addr);
				intent.putExtra("arrive_addr_lati", end_lati);
				intent.putExtra("arrive_addr_longi", end_longi);
				intent.putExtra("isInner", isInner);
				intent.putExtra("info_type", search_info_type);
				// Only the start city goes in, since an in-city search has one city.
				intent.putExtra("city_name", leave_city);
				startActivity(intent);
			}
		}.start();
	}

	/**
	 * 功能描述：解析地址的经纬度信息<br>
	 * 
	 * @param address
	 * @param reverse
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void reverseLocation(String address, LeaveAddrReverse reverse)
	{
		// Geocodes through a WebView kept off screen that loads a local asset page with
		// JavaScript. HtmlJSInterFace receives the page as "reverseInterface", along with
		// leave_city, the address and the callback, and returns the result through OnReversed.
		// leave_city is passed for both the start and the destination address.
		WebView webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		HtmlJSInterFace jsInterface = new HtmlJSInterFace(webView, leave_city, address, reverse);
		webView.addJavascriptInterface(jsInterface, "reverseInterface");
		webView.loadUrl("file:///android_asset/index.html");
	}

	/**
	 * 功能描述：进行搜索<br>
	 */
	public void Search()
	{
		// Later steps read these members rather than the views.
		this.leave_addr = this.etLeaveAddr.getText().toString().trim();
		this.arrive_addr = this.etArriveAddr.getText().toString().trim();
		this.leave_city = this.tvStartCity.getText().toString();
		this.arrive_city = this.tvEndCity.getText().toString();
		this.HideSofeInputKeyBoard();

		// 弹出对话框
		this.dialog = new LoadingDataDialog(this, this.getLayoutInflater());
		this.dialog.setTitle("查询提示");
		this.dialog.setPromptContent("正在验证你输入的查询信息...");
		this.dialog.show();
		new Thread()
		{
			public void run()
			{
				try
				{
					// The delay keeps the dialog visible for about half a second; an interrupt is
					// ignored and message 7 is sent anyway.
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
				}
				new CommonMethod().SendHandlerMessage(7, null, myHandler);
			}
		}.start();
	}

	/**
	 * 功能描述：搜索之前验证<br>
	 */
	private void Validate()
	{
		// The placeholder shown while locating counts as no address.
		boolean hasLeaveAddress = this.leave_addr.length() > 0 && !this.leave_addr.equals("正在定位中...");
		boolean hasArriveAddress = this.arrive_addr.length() > 0 && !this.arrive_addr.equals("正在定位中...");
		// 出发城市和目的地城市相同，进入城内，否则为城际
		if (this.leave_city.equals(this.arrive_city) || this.leave_city.contains(this.arrive_city) || this.arrive_city.contains(this.leave_city))
		{
			// 出发地址和目的地址都未填写时无法查询
			if (!hasLeaveAddress && !hasArriveAddress)
			{
				this.ShowToast("出发地址和目的地地址至少填写一个才能查询");
			}
			else
			{
				// 判断用户输入的地址是否只是单纯的城市名称
				AddressValidateBean leaveBean = new CommonMethod().IsCityAddress(this.leave_addr, this);
				// IsCityAddress checks whether each typed address is only a city name; if either
				// is, the user is asked before the search goes on.
				AddressValidateBean arriveBean = new CommonMethod().IsCityAddress(this.arrive_addr, this);
				if (leaveBean.getIsCityAddr() || arriveBean.getIsCityAddr())
				{
					this.ShowSearchAlertDialog(leaveBean, arriveBean);
				}
				else
				{
					this.GoToInnerSearch();
				}
			}
		}
		else
		{
			// 出发地址和目的地址都未填写时直接进入城际搜索，否则地址中含有城市名称时弹出询问对话框
			if (!hasLeaveAddress && !hasArriveAddress)
			{
				this.GoToOutSideSearch();
			}
			else
			{
				// 判断用户输入的地址是否只是单纯的城市名称
				AddressValidateBean leaveBean = new CommonMethod().IsCityAddress(this.leave_addr, this);
				AddressValidateBean arriveBean = new CommonMethod().IsCityAddress(this.arrive_addr, this);
				if (leaveBean.getIsCityAddr() || arriveBean.getIsCityAddr())
				{
					this.ShowSearchAlertDialog(leaveBean, arriveBean);
				}
				else
				{
					this.GoToOutSideSearch();
				}
			}
		}
	}

	/**
	 * 功能描述：显示查询提醒对话框<br>
	 */
	private void ShowSearchAlertDialog(final AddressValidateBean leaveBean, final AddressValidateBean arriveBean)
	{
		String title = "猜你想要查找的是 ";
		// The title uses the matched city name for an address that is only a city name, and the
		// selected label otherwise. Example: start "ABC" matched and destination not matched gives
		// "ABC到" followed by arrive_city.
		if (leaveBean.getIsCityAddr())
		{
			title += leaveBean.getMatchCityName() + "到";
		}
		else
		{
			title += this.leave_city + "到";
		}
		if (arriveBean.getIsCityAddr())
		{
			title += arriveBean.getMatchCityName();
		}
		else
		{
			title += this.arrive_city;
		}
		title += " \n的长途拼车信息?";

		if (this.dialog == null)
		{
			this.dialog = new LoadingDataDialog(this, this.getLayoutInflater());
		}
		this.dialog.setTitle("温馨提示");
		this.dialog.setPromptContent(title);
		this.dialog.HiddenHandlerButton(false);
		this.dialog.btnRefresh.setText("是的，返回修改");
		// The "go back and edit" button writes the matched city and street address into the labels
		// and fields, then dismisses without searching.
		this.dialog.btnRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (leaveBean.getIsCityAddr())
				{
					leave_city = leaveBean.getMatchCityName();
					leave_addr = leaveBean.getStreetAddress();
				}
				if (arriveBean.getIsCityAddr())
				{
					arrive_city = arriveBean.getMatchCityName();
					arrive_addr = arriveBean.getStreetAddress();
				}
				tvStartCity.setText(leave_city);
				tvEndCity.setText(arrive_city);
				etLeaveAddr.setText(leave_addr);
				etArriveAddr.setText(arrive_addr);
				DismissDialog();
			}
		});
		this.dialog.btnCancel.setText("不是，继续查询");
		// The "continue" button re-runs the same-city test on leave_city and arrive_city, which
		// this dialog has not changed, and searches with them.
		this.dialog.btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.HiddenHandlerButton(true);
				if (leave_city.equals(arrive_city) || leave_city.contains(arrive_city) || arrive_city.contains(leave_city))
				{
					GoToInnerSearch();
				}
				else
				{
					GoToOutSideSearch();
				}
			}
		});
		// The dialog may still be showing from Search, in which case only its content changes.
		if (!this.dialog.isShowing())
		{
			this.dialog.show();
		}
	}

	/**
	 * 功能描述：消除对话框<br>
	 */
	private void DismissDialog()
	{
		// A dialog that is not showing is kept rather than set to null.
		if (this.dialog != null && this.dialog.isShowing())
		{
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	/**
	 * 功能描述：去城内搜索<br>
	 */
	private void GoToInnerSearch()
	{
		// 设置为城内搜索
		this.isInner = true;
		// 记录查询信息
		CommonMethod.RecordSearchCarpoolInfo(this, 1, " ", this.leave_addr, this.arrive_addr);
		// 弹出对话框
		if (this.dialog == null)
		{
			this.dialog = new LoadingDataDialog(this, this.getLayoutInflater());
		}
		this.dialog.setTitle("查询提示");
		// 判断出发地址是否需要执行地理编码
		if (this.leave_addr.length() > 0 && !this.leave_addr.equals("正在定位中...") && !this.leave_addr.equals(CommonHelper.currLocationInfo))
		{
			this.dialog.setPromptContent("正在解析出发地经纬度信息...");
			if (!this.dialog.isShowing())
			{
				this.dialog.show();
			}
			// The start geocode must finish before HasArriveAddr runs, so the search launches only
			// after both coordinates are set.
			this.reverseLocation(this.leave_addr, new LeaveAddrReverse()
			{
				@Override
				public void OnReversed(String longi, String lati)
				{
					start_longi = longi;
					start_lati = lati;
					HasArriveAddr();
				}
			});
		}
		else
		{
			if (!this.dialog.isShowing())
			{
				this.dialog.show();
			}
			this.HasArriveAddr();
		}
	}

	/**
	 * 功能描述：有到达地址<br>
	 */
	private void HasArriveAddr()
	{
		// 判断目的地址是否需要执行地理编码
		if (this.arrive_addr.length() > 0 && !this.arrive_addr.equals("正在定位中...") && !this.arrive_addr.equals(CommonHelper.currLocationInfo))
		{
			// The prompt update goes through message 6 because this may run inside the geocode
			// callback.
			new CommonMethod().SendHandlerMessage(6, "正在解析目的地经纬度信息...", this.myHandler);
			this.reverseLocation(this.arrive_addr, new LeaveAddrReverse()
			{
				@Override
				public void OnReversed(String longi, String lati)
				{
					end_longi = longi;
					end_lati = lati;
					ExecuteInnerSearch();
				}
			});
		}
		else
		{
			// Reached directly when no destination needs geocoding; the stored end coordinates are
			// used as they are.
			this.ExecuteInnerSearch();
		}
	}

	/**
	 * 功能描述：去城际搜索<br>
	 */
	private void GoToOutSideSearch()
	{
		// 记录查询信息
		CommonMethod.RecordSearchCarpoolInfo(this, 2, " ", this.leave_city, this.arrive_city);
		// 直接跳转到结果页面
		this.DismissDialog();
		// 设置为城际搜索
		this.isInner = false;
		Intent intent2 = new Intent(this, SearchResult.class);
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent2.putExtra("start_city_name", this.leave_city);
		intent2.putExtra("end_city_name", this.arrive_city);
		// No coordinates are sent; isInner is false, which tells SearchResult to read the
		// city-name extras.
		intent2.putExtra("isInner", this.isInner);
		intent2.putExtra("info_type", this.search_info_type);
		startActivity(intent2);
	}

	@Override
	public void onDestroy()
	{
		try
		{
			this.etLeaveAddr = null;
			this.etArriveAddr = null;
			this.myHandler = null;
			this.tvStartCity = null;
			this.tvEndCity = null;
			this.start_longi = null;
			this.start_lati = null;
			this.end_longi = null;
			this.end_lati = null;
			this.leave_addr = null;
			this.arrive_addr = null;
			this.leave_city = null;
			this.arrive_city = null;
			this.start_auto_search_addr = null;
			this.end_auto_search_addr = null;
			this.city_name = null;
			this.locationInfo = null;
			// Unregistering stops CommonHelper from delivering location callbacks to this finished
			// activity. Exceptions are ignored, and finally still runs super.onDestroy.
			CommonHelper.locationChangedListener = null;
			this.shakeListener.stop();
			this.shakeListener = null;
		}
		catch (Exception e)
		{
		}
		finally
		{
			super.onDestroy();
		}
	}

	@Override
	public void onChanged(Location location)
	{
		// location_flag chooses which coordinates a fix updates. With flag 0 and an empty start
		// field, the fix becomes the start, and flag 1 makes the next onResever fill the start
		// text.
		switch (this.location_flag)
		{
			case 1:
				if (location != null)
				{
					this.start_lati = String.valueOf(location.getLatitude());
					this.start_longi = String.valueOf(location.getLongitude());
				}
				break;
			case 2:
				if (location != null)
				{
					this.end_lati = String.valueOf(location.getLatitude());
					this.end_longi = String.valueOf(location.getLongitude());
				}
				break;
			default:
				if (location != null && this.etLeaveAddr.getText().toString().trim().length() <= 0)
				{
					this.start_lati = String.valueOf(location.getLatitude());
					this.start_longi = String.valueOf(location.getLongitude());
					location_flag = 1;
				}
				break;
		}
	}

	@Override
	public void onResever(Bundle locationInfo)
	{
		// Only the "street" entry is used, and blank values are ignored.
		this.locationInfo = locationInfo.getString("street");
		if (this.locationInfo != null && this.locationInfo.trim().length() > 0)
		{
			switch (this.location_flag)
			{
				case 1:
					// The auto text is updated before setText, so a new street name of any length
					// does not make the watcher clear the field.
					this.start_auto_search_addr = this.locationInfo;
					etLeaveAddr.setText(this.locationInfo);
					break;
				case 2:
					end_auto_search_addr = this.locationInfo;
					etArriveAddr.setText(this.locationInfo);
					break;
				default:
					// With no field tied to the location, the street fills the start field only if
					// it is empty, and location_flag is left unchanged.
					if (etLeaveAddr.getText().toString().trim().length() <= 0)
					{
						start_auto_search_addr = this.locationInfo;
						etLeaveAddr.setTextColor(0xFF0162B9);
						etLeaveAddr.setText(this.locationInfo);
					}
					break;
			}
		}
	}

	/**
	 * 功能描述：初始化搜索信息<br>
	 */
	private void InitSearchInfo()
	{
		this.locationInfo = CommonHelper.currLocationInfo;
		// Both labels start as the current city, so by default Validate takes the in-city path.
		this.city_name = CommonHelper.city;
		this.tvStartCity.setText(this.city_name);
		this.tvEndCity.setText(this.city_name);
		CommonHelper.locationChangedListener = this;
		// With a known location, the start field shows it in blue, focus moves to the destination,
		// and location_flag becomes 1, so later fixes update the start coordinates.
		if (this.locationInfo != null && this.locationInfo.length() > 0)
		{
			this.start_auto_search_addr = this.locationInfo;
			etLeaveAddr.setText(this.locationInfo);
			etLeaveAddr.setTextColor(0xFF0162B9);
			etArriveAddr.requestFocus();
			if (CommonHelper.currLocation != null)
			{
				this.start_lati = String.valueOf(CommonHelper.currLocation.getLatitude());
				this.start_longi = String.valueOf(CommonHelper.currLocation.getLongitude());
			}
			this.location_flag = 1;
		}
	}

	/**
	 * 功能描述：清空出发地址信息<br>
	 */
	private void ClearLeaveAddressInfo()
	{
		// Resets the start side to the unknown state: coordinates "0.0", no auto text, an empty
		// black field, and location_flag 0.
		this.start_lati = "0.0";
		this.start_longi = "0.0";
		this.start_auto_search_addr = "";
		this.etLeaveAddr.setText("");
		this.etLeaveAddr.setTextColor(Color.BLACK);
		this.location_flag = 0;
	}

	/**
	 * 功能描述：清空到达地址信息<br>
	 */
	private void ClearArriveAddressInfo()
	{
		this.end_lati = "0.0";
		this.end_longi = "0.0";
		this.end_auto_search_addr = "";
		this.etArriveAddr.setText("");
		this.etArriveAddr.setTextColor(Color.BLACK);
		// Resets location_flag even if it pointed at the start field; only one field is tied to
		// the location at a time.
		this.location_flag = 0;
	}

	/**
	 * 功能描述：消息处理<br>
	 */
	class MyHandler extends Handler
	{
		public MyHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg == null) { return; }
			// Codes: 0 toast, 2 initial fill, 3 and 4 clear a field then append the kept text, 5
			// dismiss, 6 update the prompt, 7 validate. All of them run on the main looper.
			switch (msg.what)
			{
				case 0:
					ShowToast(msg.obj.toString());
					break;
				case 2:
					InitSearchInfo();
					break;
				case 3:
					ClearLeaveAddressInfo();
					// The append happens after the clear has emptied the auto text and reset the
					// flag, so the watcher does not fire again for it.
					etLeaveAddr.append(msg.obj.toString());
					break;
				case 4:
					ClearArriveAddressInfo();
					etArriveAddr.append(msg.obj.toString());
					break;
				case 5:
					DismissDialog();
					break;
				case 6:
					if (dialog != null && msg.obj != null)
					{
						dialog.setPromptContent(msg.obj.toString());
					}
					break;
				case 7:
					Validate();
					break;
			}
		}
	}
}
