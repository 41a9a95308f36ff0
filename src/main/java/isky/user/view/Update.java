/*
 * Lets the user edit an existing carpool record, either within one city (inner) or between two
 * cities (outside), starting from a JSON record in the launching intent. onCreate waits 500 ms on
 * a thread and then posts message 5 to MyHandler, which binds the views, fills them and wires the
 * listeners. On submit, PublishCarpoolInfo snapshots the form and posts message 1, and
 * ValidateCarpoolInfo picks the inner or outside path. That path builds a query string for
 * UpdateService, whose replies reach onDataArrived as this activity's delegate. Replies become
 * message 3 or 4, which update the lists cached in CommonHelper, leave a result Intent in
 * CommonHelper.intent and finish the activity.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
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

import com.google.gson.Gson;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import isky.app.interfaceDefine.LeaveAddrReverse;
import isky.app.interfaceDefine.LocationChangedListener;
import isky.app.interfaceDefine.ShakeListener;
import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.UpdateService;
import isky.entity.bean.AddressValidateBean;
import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.HtmlJSInterFace;
import isky.user.owner.view.LoadingDataDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 修改拼车信息的界面
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class Update extends Activity implements UIDataInterface {
	/**始发地城市，目的地城市，日期，出发时间，始发地，目的地，座位数,拼车费用分摊,备注**/
	private TextView tvStartCity, tvEndCity, tvDate, tvLeaveTime;
	// These views are null until MyHandler handles message 5, and onDestroy sets them back to
	// null.
	private EditText etLeaveAddr, etArriveAddr, etNum, etFeeShare, etRemark;
	// Every UI step posted from a background thread or a service callback goes through this
	// handler. onDestroy nulls it, and onDataArrived then drops late replies.
	private MyHandler myHandler;

	// When the device is shaken, the focused address field is filled with the current location
	// (see SetViewsListener).
	private ShakeListener shakeListener;
	// One loading or prompt dialog is shared by the submit, prompt and update steps.
	// DismissWatingInfo and the prompt buttons set it to null after dismissing it, so later steps
	// build a new one whenever it is null.
	private LoadingDataDialog dialog;
	// Registered in the static CommonHelper.locationChangedListener so location updates reach this
	// screen, and unregistered in onDestroy.
	private LocationChangedListener locationChangedListener;

	// Coordinates are kept as text because they go straight into query strings. Double.parseDouble
	// later reads them in MyHandler and the record methods, so they must stay numeric text such as
	// "0.0".
	private String start_longi = "0.0", start_lati = "0.0", end_longi = "0.0",
			end_lati = "0.0";
	// These hold a snapshot of the form taken in PublishCarpoolInfo. Validation, the prompt dialog
	// and the query strings read these values, not the views.
	private String leave_addr = "", arrive_addr = "", leave_city = "",
			arrive_city = "";
	// Shows which address field holds the device location: 0 for neither, 1 for the departure
	// field, 2 for the destination field. Shaking into one field clears the other if it held the
	// location, so at most one is marked.
	private int location_flag = 0;
	// The type is 1 for a driver and 2 for a passenger. At submit time it is re-read from which
	// bottom layout is visible.
	private int info_type = 1;
	// For a driver, num is the seat count and fesShare is the fee split. For a passenger, num is
	// the passenger count and fesShare is sent as 0.
	private int num = 0;
	private int fesShare = 0;
	// info_id can be replaced by the id the server returns after a type switch. origi_info_id
	// keeps the id the record arrived with, so the cached list entry can still be found.
	private int info_id = 0;
	private int origi_info_id = 0;

	private String locationInfo = "";
	// Defaults to 08:00 and seeds the TimePickerDialog. The fill methods overwrite it from the
	// record's time text.
	private int leaveHour = 8;
	private int leaveMinute = 0;
	// 0 means a single date and 1 means weekly. LeaveDateSelect passes isOnce when the value is 0
	// or less, and queries send an empty onceLeaveTime when it is 1.
	private int durationType = 1;
	private String leave_date = "";
	// Holds one character per weekday position, where '1' marks a selected day, stored without
	// separators. The same format comes out of the weekly case in onActivityResult.
	private String periodInfo = "1111100";

	// origial_isInner is fixed from the intent, while isInner is set to the kind being submitted.
	// When the two differ, the switchTo handles are sent instead of inner or outside.
	private boolean origial_isInner = true;
	private boolean isInner = true;

	ArrayList<OutsideBean> list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_carpool);

		// onCreate runs on the main thread, so the handler delivers messages there and they may
		// touch views.
		myHandler = new MyHandler(Looper.myLooper());
		shakeListener = new ShakeListener(this);

		// Setup is deferred by 500 ms and then posted as message 5, so the views are bound, filled
		// and given listeners later, on the main thread. Until then every view field is null.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
				}

				new CommonMethod().SendHandlerMessage(5, null, myHandler);
			}
		}.start();
	}

	// Must run before InitViews, because the fill methods write into these views.
	private void InstanceViews() {
		tvStartCity = (TextView) findViewById(R.update_carpool_id.tvStartCity);
		tvEndCity = (TextView) findViewById(R.update_carpool_id.tvEndCity);
		etLeaveAddr = (EditText) findViewById(R.update_carpool_id.etLeaveAddr);
		etArriveAddr = (EditText) findViewById(R.update_carpool_id.etArriveAddr);
		tvDate = (TextView) findViewById(R.update_carpool_id.tvDate);
		tvLeaveTime = (TextView) findViewById(R.update_carpool_id.tvLeaveTime);
		etNum = (EditText) findViewById(R.update_carpool_id.etNum);
		etFeeShare = (EditText) findViewById(R.update_carpool_id.etFeeShare);
		etRemark = (EditText) findViewById(R.update_carpool_id.etRemark);
	}

	/**
	 * 初始化控件值
	 */
	private void InitViews() {
		locationInfo = CommonHelper.currLocationInfo;
		// Registering as the delegate is what routes the update replies into onDataArrived and
		// onRequestFailed.
		UpdateService.getInstance().delegate = this;
		Intent intent = getIntent();
		// With no extras the record is treated as inner, info_id is 0, and info_type is 0. With
		// type 0 neither layout case in the fill methods runs.
		isInner = intent.getBooleanExtra("isInner", true);
		origial_isInner = isInner;
		info_id = intent.getIntExtra("info_id", 0);
		origi_info_id = info_id;
		info_type = intent.getIntExtra("info_type", 0);
		// 提示提示框是否已经隐藏不再显示
		SharedPreferences preferences = getSharedPreferences(
				"typeChangePrompt", Context.MODE_PRIVATE);
		// The prompt image stays visible until DismissChangePrompt stores needPrompt as true.
		// After that it remains hidden on every later visit.
		if (!preferences.getBoolean("needPrompt", false)) {
			findViewById(R.update_id.ivPrompt).setVisibility(View.VISIBLE);
		}

		if (isInner) {
			InitInnerInfo(intent.getStringExtra("data"));
		} else {
			InitOutsideInfo(intent.getStringExtra("data"));
		}
		// Message 2 is handled only after the current message 5 returns, so the focus listeners
		// are attached once the views are filled.
		Message message = myHandler.obtainMessage(2);
		message.sendToTarget();
	}

	/**
	 * 初始化城际拼车信息
	 * 
	 * @param dataStr
	 */
	private void InitInnerInfo(String dataStr) {
		try {
			// The method re-reads the id from the intent instead of relying on the copy made in
			// InitViews.
			info_id = getIntent().getIntExtra("info_id", 0);
			// If parsing or any later step throws, control jumps to the outer catch, and the
			// fields after that point keep their defaults.
			InnerBean bean = new Gson().fromJson(dataStr, InnerBean.class);
			tvStartCity.setText(bean.getCityName());
			// An inner record has one city, so both city views get it. The two names then match
			// and ValidateCarpoolInfo stays on the inner path unless the user picks another city.
			tvEndCity.setText(bean.getCityName());

			tvLeaveTime.setText(bean.getLeaveTime());
			try {
				// For the time "08:30", the first character is "0", so the hour comes from the
				// second digit, 8, and the minute is 30. For "18:30" the hour is 18. A null time,
				// a missing colon or a non-number falls back to 08:00.
				String[] data = bean.getLeaveTime().split(":");
				String hour = data[0].substring(0, 1);
				if (hour != null) {
					if (hour.equals("0")) {
						leaveHour = Integer.parseInt(data[0].substring(1, 2));
					} else {
						leaveHour = Integer.parseInt(data[0]);
					}
				}

				leaveMinute = Integer.parseInt(data[1]);
			} catch (Exception e) {
				leaveHour = 8;
				leaveMinute = 0;
			}

			leave_addr = bean.getLeavePlace();
			etLeaveAddr.setText(leave_addr);

			arrive_addr = bean.getArrivePlace();
			etArriveAddr.setText(arrive_addr);

			durationType = bean.getDurationType();
			leave_date = bean.getLeaveDate();
			periodInfo = bean.getPinDate();
			// Numeric coordinates become text such as "0.0", to match the string fields read later
			// by the query builders.
			start_lati = String.valueOf(bean.getLeaveLati());
			start_longi = String.valueOf(bean.getLeaveLongi());
			end_lati = String.valueOf(bean.getArriveLati());
			end_longi = String.valueOf(bean.getArriveLongi());

			// For an overdue record, the date is replaced with today and shown with a weekday
			// label. The month and day are not zero-padded here, unlike the yyyy-MM-dd format used
			// by SetDefaultLeaveDate.
			if (bean.getIsOverdue() > 0) {
				Calendar calendar = Calendar.getInstance();
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0 to
				// 6. The modulo then leaves the value unchanged, and case 0 is the Sunday label.
				int dayofWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				int day_of_week = dayofWeek % 7;
				String dayOfWeek = "";
				switch (day_of_week) {
				case 0:
					dayOfWeek = "周日";
					break;
				case 1:
					dayOfWeek = "周一";
					break;
				case 2:
					dayOfWeek = "周二";
					break;
				case 3:
					dayOfWeek = "周三";
					break;
				case 4:
					dayOfWeek = "周四";
					break;
				case 5:
					dayOfWeek = "周五";
					break;
				case 6:
					dayOfWeek = "周六";
					break;
				default:
					break;
				}
				leave_date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
				// An overdue record becomes a single-date record for today, so onceLeaveTime is
				// sent with the new date.
				durationType = 0;
				tvDate.setText(leave_date + "(" + dayOfWeek + ")");
			} else {
				// A record that is not overdue keeps its single date or weekly days.
				tvDate.setText(leave_date);
			}

			// 信息类型，1：车主，2：乘客
			switch (info_type) {
			// Drivers see the seat count and the fee-split row. Passengers see the passenger
			// count, and the fee row is hidden.
			case 1:
				findViewById(R.update_carpool_id.driverBottomLayout).setVisibility(View.VISIBLE);
				findViewById(R.update_carpool_id.passengerBottomlayout).setVisibility(View.GONE);
				((ImageView) findViewById(R.update_carpool_id.ivTitle)).setImageResource(R.drawable.leave_seat_num);
				findViewById(R.update_carpool_id.feeShareLayout).setVisibility(View.VISIBLE);

				// A zero count or fee leaves the box empty. Validation accepts an empty box and
				// submits 0.
				if (bean.getSeatNum() > 0) {
					etNum.setText(String.valueOf(bean.getSeatNum()));
				}
				if (bean.getSplitFee() > 0) {
					etFeeShare.setText(String.valueOf(bean.getSplitFee()));
				}
				num = bean.getSeatNum();
				fesShare = bean.getSplitFee();
				break;
			case 2:
				findViewById(R.update_carpool_id.driverBottomLayout).setVisibility(View.GONE);
				findViewById(R.update_carpool_id.passengerBottomlayout).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.update_carpool_id.ivTitle)).setImageResource(R.drawable.passenger_num);
				findViewById(R.update_carpool_id.feeShareLayout).setVisibility(View.GONE);

				if (bean.getPassengerNum() > 0) {
					etNum.setText(String.valueOf(bean.getPassengerNum()));
				}
				num = bean.getPassengerNum();
				break;
			default:
				break;
			}
			etRemark.setText(bean.getRemark());
		} catch (Exception e) {
			if(e != null && e.getMessage() != null){
				System.out.println(e.getMessage());
			}
			System.out.println("exception");
		}
	}

	/**
	 * 初始化城城拼车信息
	 * 
	 * @param dataStr
	 */
	private void InitOutsideInfo(String dataStr) {
		try {
			info_id = getIntent().getIntExtra("info_id", 0);
			// Parses the intent's "data" extra directly. This is the same string InitViews passes
			// in as dataStr.
			OutsideBean bean = new Gson().fromJson(getIntent().getStringExtra("data"), OutsideBean.class);
			tvStartCity.setText(bean.getLeaveCityName());
			tvEndCity.setText(bean.getArriveCityName());
			durationType = bean.getDurationType();
			leave_date = bean.getLeaveDate();
			periodInfo = bean.getPinDate();
			// Outside records keep the durationType they arrived with, even when the date is
			// replaced by today.
			if (bean.getIsOverdue() > 0) {
				Calendar calendar = Calendar.getInstance();
				int dayofWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				int day_of_week = dayofWeek % 7;
				String dayOfWeek = "";
				switch (day_of_week) {
				case 0:
					dayOfWeek = "周日";
					break;
				case 1:
					dayOfWeek = "周一";
					break;
				case 2:
					dayOfWeek = "周二";
					break;
				case 3:
					dayOfWeek = "周三";
					break;
				case 4:
					dayOfWeek = "周四";
					break;
				case 5:
					dayOfWeek = "周五";
					break;
				case 6:
					dayOfWeek = "周六";
					break;
				default:
					break;
				}

				leave_date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
				tvDate.setText(leave_date + "(" + dayOfWeek + ")");
			} else {
				tvDate.setText(leave_date);
			}
			// Uses the same time parsing as InitInnerInfo: "07:45" gives 7 and 45, and a bad
			// format falls back to 08:00.
			tvLeaveTime.setText(bean.getLeaveTime());
			try {
				String[] data = bean.getLeaveTime().split(":");
				String hour = data[0].substring(0, 1);
				if (hour != null) {
					if (hour.equals("0")) {
						leaveHour = Integer.parseInt(data[0].substring(1, 2));
					} else {
						leaveHour = Integer.parseInt(data[0]);
					}
				}

				leaveMinute = Integer.parseInt(data[1]);
			} catch (Exception e) {
				leaveHour = 8;
				leaveMinute = 0;
			}

			// 信息类型，1：车主，2：乘客
			switch (info_type) {
			case 1:
				findViewById(R.update_carpool_id.driverBottomLayout).setVisibility(View.VISIBLE);
				findViewById(R.update_carpool_id.passengerBottomlayout).setVisibility(View.GONE);
				((ImageView) findViewById(R.update_carpool_id.ivTitle)).setImageResource(R.drawable.leave_seat_num);
				findViewById(R.update_carpool_id.feeShareLayout).setVisibility(View.VISIBLE);

				if (bean.getSeatNum() > 0) {
					etNum.setText(String.valueOf(bean.getSeatNum()));
				}
				if (bean.getSplitFee() > 0) {
					etFeeShare.setText(String.valueOf(bean.getSplitFee()));
				}
				num = bean.getSeatNum();
				fesShare = bean.getSplitFee();
				break;
			case 2:
				findViewById(R.update_carpool_id.driverBottomLayout).setVisibility(View.GONE);
				findViewById(R.update_carpool_id.passengerBottomlayout).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.update_carpool_id.ivTitle)).setImageResource(R.drawable.passenger_num);
				findViewById(R.update_carpool_id.feeShareLayout).setVisibility(View.GONE);

				if (bean.getPassengerNum() > 0) {
					etNum.setText(String.valueOf(bean.getPassengerNum()));
				}
				num = bean.getPassengerNum();
				break;
			default:
				break;
			}
			// Outside records keep their remark under infoDes, so it is read and written back
			// through that field.
			etRemark.setText(bean.getInfoDes());
		} catch (Exception e) {
			if(e != null && e.getMessage() != null){
				System.out.println(e.getMessage());
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void InstanceSelectViews() {
		// One shared listener serves all five inputs. It is a field initializer, so it already
		// exists when this runs.
		etLeaveAddr.setOnFocusChangeListener(focusChangeListener);
		etArriveAddr.setOnFocusChangeListener(focusChangeListener);
		etNum.setOnFocusChangeListener(focusChangeListener);
		etFeeShare.setOnFocusChangeListener(focusChangeListener);
		etRemark.setOnFocusChangeListener(focusChangeListener);
	}

	private void SetViewsListener() {
		// Whenever the departure text becomes empty, location_flag resets to 0 and the text turns
		// black, whichever field held the location. Voice or typed input therefore starts
		// unmarked.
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
				try {
					String addr = etLeaveAddr.getText().toString();
					if (addr.length() <= 0) {
						location_flag = 0;
						etLeaveAddr.setTextColor(Color.BLACK);
					}
				} catch (Exception e) {
					if(e != null && e.getMessage() != null){
						System.out.println(e.getMessage());
					}
				}
			}
		});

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
				try {
					String addr = etArriveAddr.getText().toString();
					if (addr.length() <= 0) {
						location_flag = 0;
						etArriveAddr.setTextColor(Color.BLACK);
					}
				} catch (Exception e) {
					if(e != null && e.getMessage() != null){
						System.out.println(e.getMessage());
					}
				}
			}
		});

		// A shake does nothing unless one of the two address fields has focus.
		shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				if (etLeaveAddr != null && etLeaveAddr.hasFocus()) {
					try {
						etLeaveAddr.requestFocus();
						// If the destination held the location, it is cleared along with its
						// coordinates. The location then moves to the departure field, which keeps
						// at most one field marked.
						switch (location_flag) {
						case 2:
							etArriveAddr.setText("");
							etArriveAddr.setTextColor(Color.BLACK);
							end_lati = "0.0";
							end_longi = "0.0";
							break;

						default:
							break;
						}
						etLeaveAddr.setTextColor(0xff0162b9);
						locationInfo = CommonHelper.currLocationInfo;
						// With no known street, the field gets the "locating" placeholder text.
						// Validation rejects that text, and onResever replaces it once a street
						// arrives.
						if (locationInfo == null || locationInfo.length() <= 0) {
							locationInfo = "正在定位中...";
						}

						etLeaveAddr.setText(locationInfo);
						// Selecting all the text lets the user overwrite the located address by
						// typing.
						etLeaveAddr.setSelection(0, etLeaveAddr.getText().toString().length());
						// Coordinates change only when a location fix exists. Otherwise the
						// earlier values stay in place.
						if (CommonHelper.currLocation != null) {
							start_lati = String.valueOf(CommonHelper.currLocation.getLatitude());
							start_longi = String.valueOf(CommonHelper.currLocation.getLongitude());
						}
						location_flag = 1;
					} catch (Exception e) {
						if(e != null && e.getMessage() != null){
							System.out.println(e.getMessage());
						}
					}
				} else if (etArriveAddr != null && etArriveAddr.hasFocus()) {
					try {
						etArriveAddr.requestFocus();
						switch (location_flag) {
						case 1:
							etLeaveAddr.setText("");
							etLeaveAddr.setTextColor(Color.BLACK);
							start_lati = "0.0";
							start_longi = "0.0";
							break;

						default:
							break;
						}
						etArriveAddr.setTextColor(0xff0162b9);
						locationInfo = CommonHelper.currLocationInfo;
						if (locationInfo == null || locationInfo.length() <= 0) {
							locationInfo = "正在定位中...";
						}

						etArriveAddr.setText(locationInfo);
						etArriveAddr.setSelection(0, etArriveAddr.getText().toString().length());
						if (CommonHelper.currLocation != null) {
							end_lati = String.valueOf(CommonHelper.currLocation.getLatitude());
							end_longi = String.valueOf(CommonHelper.currLocation.getLongitude());
						}
						location_flag = 2;
					} catch (Exception e) {
						if(e != null && e.getMessage() != null){
							System.out.println(e.getMessage());
						}
					}
				}
			}
		});
		// onResever writes the street into whichever field location_flag marks. With no mark, it
		// fills the departure field only if that field is empty, so text the user has typed is
		// never overwritten.
		locationChangedListener = new LocationChangedListener() {

			@Override
			public void onResever(Bundle bundle) {
				locationInfo = bundle.getString("street");
				if (locationInfo != null && locationInfo.trim().length() > 0) {
					switch (location_flag) {
					case 1:
						if (etLeaveAddr != null) {
							etLeaveAddr.setText(locationInfo);
						}
						break;
					case 2:
						if (etArriveAddr != null) {
							etArriveAddr.setText(locationInfo);
						}
						break;
					default:
						if (etLeaveAddr != null && etLeaveAddr.getText().toString().trim().length() <= 0) {
							etLeaveAddr.setTextColor(0xff0162b9);
							etLeaveAddr.setText(locationInfo);
						}
						break;
					}
				}
			}

			@Override
			public void onChanged(Location location) {
				// Coordinates follow the marked field. In the unmarked case, an empty departure
				// field takes the fix and becomes marked 1, so the street that arrives next fills
				// it too.
				switch (location_flag) {
				case 1:
					if (location != null) {
						start_lati = String.valueOf(location.getLatitude());
						start_longi = String.valueOf(location.getLongitude());
					}
					break;
				case 2:
					if (location != null) {
						end_lati = String.valueOf(location.getLatitude());
						end_longi = String.valueOf(location.getLongitude());
					}
					break;
				default:
					if (location != null && etLeaveAddr != null	&& etLeaveAddr.getText().toString().trim().length() <= 0) {
						start_lati = String.valueOf(location.getLatitude());
						start_longi = String.valueOf(location.getLongitude());
						location_flag = 1;
					}
					break;
				}
			}
		};
		// Held statically in CommonHelper, so it outlives this activity unless onDestroy clears
		// it.
		CommonHelper.locationChangedListener = locationChangedListener;
	}

	public void DismissChangePrompt(View v) {
		// Hides the tapped prompt and saves needPrompt as true, which makes InitViews skip showing
		// it on later visits.
		v.setVisibility(View.GONE);
		SharedPreferences preferences = getSharedPreferences(
				"typeChangePrompt", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("needPrompt", true);
		editor.commit();
	}

	/**
	 * 返回按钮触发事件
	 * 
	 * @param v
	 */
	public void OnBack(View v) {
		Update.this.finish();
	}

	/**
	 * 用户类型转换触发方法
	 * 
	 * @param v
	 */
	public void SwitchUserType(View v) {
		// Only the visible layout and the icon change here. PublishCarpoolInfo re-derives
		// info_type from which layout is visible, and a type of 0 is left untouched.
		switch (info_type) {
		case 1:
			info_type = 2;
			findViewById(R.update_carpool_id.driverBottomLayout).setVisibility(View.GONE);
			findViewById(R.update_carpool_id.passengerBottomlayout).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.update_carpool_id.ivTitle)).setImageResource(R.drawable.passenger_num);
			findViewById(R.update_carpool_id.feeShareLayout).setVisibility(View.GONE);
			break;
		case 2:
			info_type = 1;
			findViewById(R.update_carpool_id.driverBottomLayout).setVisibility(View.VISIBLE);
			findViewById(R.update_carpool_id.passengerBottomlayout).setVisibility(View.GONE);
			((ImageView) findViewById(R.update_carpool_id.ivTitle)).setImageResource(R.drawable.leave_seat_num);
			findViewById(R.update_carpool_id.feeShareLayout).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择出发时间触发事件
	 * 
	 * @param v
	 */
	public void SelectLeaveTime(View v) {
		// Opens in 24-hour mode at the current leaveHour and leaveMinute.
		new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				leaveHour = hourOfDay;
				leaveMinute = minute;

				// Pads single digits: hour 9 and minute 5 give "09:05", while 14 and 30 give
				// "14:30".
				tvLeaveTime.setText((hourOfDay >= 10 ? hourOfDay : ("0" + hourOfDay)) + ":" + (minute >= 10 ? minute : ("0" + minute)));
			}
		}, leaveHour, leaveMinute, true).show();
	}

	/**
	 * 选择出发日期触发事件
	 */
	public void LeaveDateSelect(View v) {
		Intent intent = new Intent(v.getContext(), TimeSelector.class);
		// TimeSelector receives the current mode, the weekday flags and the single date. The
		// result comes back through onActivityResult.
		intent.putExtra("isOnce", durationType <= 0);
		intent.putExtra("periodInfo", periodInfo);
		intent.putExtra("leave_date", leave_date);
		startActivityForResult(intent, 300);
	}

	/**
	 * 设置默认出发日期
	 */
	@SuppressLint("SimpleDateFormat")
	private void SetDefaultLeaveDate() {
		// The form becomes a single trip two days from now, formatted as yyyy-MM-dd. The weekday
		// label is computed for that shifted date, not for today.
		durationType = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		leave_date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
		int dayofWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		int day_of_week = dayofWeek % 7;
		String dayOfWeek = "";
		switch (day_of_week) {
		case 0:
			dayOfWeek = "周日";
			break;
		case 1:
			dayOfWeek = "周一";
			break;
		case 2:
			dayOfWeek = "周二";
			break;
		case 3:
			dayOfWeek = "周三";
			break;
		case 4:
			dayOfWeek = "周四";
			break;
		case 5:
			dayOfWeek = "周五";
			break;
		case 6:
			dayOfWeek = "周六";
			break;
		default:
			break;
		}
		try {
			tvDate.setText(leave_date + "(" + dayOfWeek + ")");
		} catch (Exception e) {
			if(e != null && e.getMessage() != null){
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * 语音输入出发地址的点击触发事件
	 */
	public void SpeakInputLeaveAddr(View v) {
		// Uses the recognizer's "poi" engine to dictate the departure address into the field.
		RecognizerDialog dialog = new RecognizerDialog(v.getContext(), "appid=YOUR_APP_ID");
		dialog.setEngine("poi", "", "");
		dialog.setListener(new RecognizerDialogListener() {

			@Override
			public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
				// Only the final batch is used, and only its first result. The Chinese comma and
				// full stop are stripped before the text is checked for emptiness.
				if (isLast) {
					String result = "";
					if (results != null) {
						if (results.size() > 0) {
							RecognizerResult recognizerResult = results.get(0);
							String textFormat = recognizerResult.text.replace("，", "").replace("。", "").trim();
							if (textFormat.length() > 0) {
								result += (textFormat);
								// Dictated text replaces a located address, so the mark is cleared
								// only when the departure field held it. The coordinates stay as
								// they were until GoToInnerUpdate resolves the address again.
								if (location_flag == 1) {
									location_flag = 0;
								}
								System.out.println(result);
								etLeaveAddr.setTextColor(Color.BLACK);
								etLeaveAddr.setText(result);
							} else {
								ShowToastInfo("很遗憾，未能识别出你的语言内容，请再试一次。");
							}
						} else {
							ShowToastInfo("没有找到匹配的语音结果，请再试一次。");
						}
					} else {
						ShowToastInfo("请求失败，请再试一次。");
					}
				}
			}

			@Override
			public void onEnd(SpeechError error) {
				// Only logs the outcome. Failures the user sees are reported by onResults.
				String resultinfo = "";
				if (error == null) {
					resultinfo = "请求成功\n";
				} else {
					resultinfo = "请求过程中发生错误，错误码：" + error.getErrorCode() + "，错误描述："
							+ error.getErrorDesc() + "错误类型: "
							+ error.getErrorType() + "\n";
				}
				System.out.println(resultinfo);
			}
		});
		dialog.show();
	}

	/**
	 * 语音输入目的地触发事件
	 */
	public void SpeakInputDestination(View v) {
		// Mirrors SpeakInputLeaveAddr for the destination field and clears the mark only when it
		// is 2.
		RecognizerDialog dialog = new RecognizerDialog(v.getContext(), "appid=YOUR_APP_ID");
		dialog.setEngine("poi", "", "");
		dialog.setListener(new RecognizerDialogListener() {

			@Override
			public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
				if (isLast) {
					String result = "";
					if (results != null) {
						if (results.size() > 0) {
							RecognizerResult recognizerResult = results.get(0);
							String textFormat = recognizerResult.text.replace("，", "").replace("。", "").trim();
							if (textFormat.length() > 0) {
								result += (textFormat);
								if (location_flag == 2) {
									location_flag = 0;
								}
								System.out.println(result);
								etArriveAddr.setTextColor(Color.BLACK);
								etArriveAddr.setText(result);
							} else {
								ShowToastInfo("很遗憾，未能识别出你的语言内容，请再试一次。");
							}
						} else {
							ShowToastInfo("没有找到匹配的语音结果，请再试一次。");
						}
					} else {
						ShowToastInfo("请求失败，请再试一次。");
					}
				}
			}

			@Override
			public void onEnd(SpeechError error) {
				String resultinfo = "";
				if (error == null) {
					resultinfo = "请求成功\n";
				} else {
					resultinfo = "请求过程中发生错误，错误码：" + error.getErrorCode() + "，错误描述："
							+ error.getErrorDesc() + "错误类型: "
							+ error.getErrorType() + "\n";
				}
				System.out.println(resultinfo);
			}
		});
		dialog.show();
	}

	/**
	 * 选择出发城市触发事件
	 */
	public void SelectLeaveCity(View v) {
		// Passes 100 both as an extra and as the request code. onActivityResult, however, branches
		// on the result code the selector returns.
		Intent intent = new Intent(v.getContext(), CityListSelector.class);
		intent.putExtra("requestCode", 100);
		startActivityForResult(intent, 100);
	}

	/**
	 * 选择目的城市触发事件
	 */
	public void SelectArriveCity(View v) {
		Intent intent = new Intent(v.getContext(), CityListSelector.class);
		intent.putExtra("requestCode", 200);
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode: 100 and 200 set a city name, 300 sets a single
		// date, and 400 sets weekly days. Any other code, including a cancel, changes nothing.
		switch (resultCode) {
		// 选择出发城市
		case 100:
			if(data != null){
				tvStartCity.setText(data.getStringExtra("city_name"));
			}
			break;
		// 选择目的城市
		case 200:
			if(data != null){
				tvEndCity.setText(data.getStringExtra("city_name"));
			}
			break;
		// 选择单次出发日期
		case 300:
			if(data != null) {
				// leave_date and durationType are taken from the result even when no label comes
				// back. periodInfo is cleared and the label shown only when a label is present.
				String selectDateInfo = data.getStringExtra("selectDateInfo");
				leave_date = data.getStringExtra("leave_date");
				durationType = data.getIntExtra("durationType", 0);
				
				if(selectDateInfo != null) {
					System.out.println(selectDateInfo);
					System.out.println(leave_date);
					periodInfo = "";
					tvDate.setText(selectDateInfo);
				}
			}
			break;
		// 选择周期出发
		case 400:
			if(data != null) {
				periodInfo = data.getStringExtra("periodInfo");
				if(periodInfo != null) {
					durationType = data.getIntExtra("durationType", 0);
					leave_date = "";
					System.out.println(periodInfo);
					// For example, "1&0&1&0&0&0&0" shows the label with 1,3 appended and is stored
					// as "1010000". leave_date is emptied because a weekly trip has no single
					// date.
					String[] days = periodInfo.split("&");
					if(days != null) {
						String periodInfoFormat = "每周";
						for(int i=0; i<days.length; i++) {
							if(days[i].equals("1")) {
								if(periodInfoFormat.equals("每周")) {
									periodInfoFormat += (i+1);
								}else {
									periodInfoFormat += ("," + (i+1));
								}
							}
						}
						tvDate.setText(periodInfoFormat);
					}
					periodInfo = periodInfo.replace("&", "");
					System.out.println(periodInfo);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 验证城际拼车信息
	 * 
	 * @return
	 */
	private boolean ValidateInnerInfo() {
		// Checks run in a fixed order, and the first failure shows a toast and returns false.
		// ShowToastInfo also dismisses the loading dialog, so a failed check ends the submit.
		boolean valid = false;
		String numStr = etNum.getText().toString().trim();
		try {
			// An empty or non-numeric count parses to 0. Empty is accepted and submitted as 0,
			// while "abc" or "-2" is rejected by the count check below.
			num = Integer.parseInt(numStr);
		} catch (Exception e) {
			num = 0;
		}

		// Inner records require both addresses, and the "locating" placeholder counts as missing.
		if (leave_addr.length() <= 0) {
			ShowToastInfo("出发地不能为空");
		} else if (leave_addr.equals("正在定位中...")) {
			ShowToastInfo("正在等待定位，请稍等或手动填写出发地址");
		} else if (arrive_addr.length() <= 0) {
			ShowToastInfo("目的地不能为空");
		} else if (arrive_addr.equals("正在定位中...")) {
			ShowToastInfo("正在等待定位，请稍等或手动填写目的地地址");
		} else if (numStr.length() > 0 && num <= 0) {
			switch (info_type) {
			case 1:
				ShowToastInfo("座位数只能为正整数");
				break;
			case 2:
				ShowToastInfo("乘客数只能为正整数");
				break;
			default:
				break;
			}
		} else if (info_type == 1) {
			// Only drivers submit a fee. An empty fee is accepted as 0, and "0" or "-5" is
			// rejected.
			String feeStr = etFeeShare.getText().toString().trim();
			try {
				fesShare = Integer.parseInt(feeStr);
			} catch (Exception e) {
				fesShare = 0;
			}
			if (feeStr.length() > 0 && fesShare <= 0) {
				ShowToastInfo("油费分摊只能为正整数");
			} else {
				valid = true;
			}
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 验证城城拼车信息
	 * 
	 * @return
	 */
	private boolean ValidateOutsideInfo() {
		// Same count and fee checks as ValidateInnerInfo, but without the address checks, because
		// outside records may leave the addresses empty.
		boolean valid = false;
		String numStr = etNum.getText().toString().trim();
		try {
			num = Integer.parseInt(numStr);
		} catch (Exception e) {
			num = 0;
		}

		if (numStr.length() > 0 && num <= 0) {
			switch (info_type) {
			case 1:
				ShowToastInfo("座位数只能为正整数");
				break;
			case 2:
				ShowToastInfo("乘客数只能为正整数");
				break;
			default:
				break;
			}
		} else if (info_type == 1) {
			String feeStr = etFeeShare.getText().toString().trim();
			try {
				fesShare = Integer.parseInt(feeStr);
			} catch (Exception e) {
				fesShare = 0;
			}
			if (feeStr.length() > 0 && fesShare <= 0) {
				ShowToastInfo("油费分摊只能为正整数");
			} else {
				valid = true;
			}
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 拼车信息提交
	 */
	public void PublishCarpoolInfo(View v) {
		// Throws nothing if no view has focus, because HideSofeInputKeyBoard catches the failure.
		HideSofeInputKeyBoard();

		// Snapshots the form into the fields that validation and the query builders read.
		leave_city = tvStartCity.getText().toString();
		arrive_city = tvEndCity.getText().toString();
		leave_addr = etLeaveAddr.getText().toString().trim();
		arrive_addr = etArriveAddr.getText().toString().trim();

		// The visible layout decides the type, so the type shown on screen is the one that gets
		// submitted.
		if (findViewById(R.update_carpool_id.driverBottomLayout).getVisibility() == View.VISIBLE) {
			info_type = 1;
		} else {
			info_type = 2;
		}

		// Replaces any earlier dialog reference. The later steps reuse this dialog.
		dialog = new LoadingDataDialog(this, getLayoutInflater());
		dialog.setTitle("更新提示");
		dialog.setPromptContent("正在验证你输入的拼车信息...");
		dialog.show();
		// Posting message 1 after 500 ms lets the dialog draw before validation runs on the main
		// thread.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {

				}
				new CommonMethod().SendHandlerMessage(1, null, myHandler);
			}
		}.start();
	}

	/**
	 * 验证拼车信息是否正确并判断是否为城际拼车或城城拼车
	 */
	private void ValidateCarpoolInfo() {
		// Names that contain one another count as the same city, so a short and a long form of one
		// city name take the inner path. If one name is empty, contains("") is true and the record
		// also goes inner.
		if (leave_city.equals(arrive_city) || leave_city.contains(arrive_city)
				|| arrive_city.contains(leave_city)) {
			if (ValidateInnerInfo()) {
				// If either address is reported as naming a city, the user is asked whether a
				// long-distance record was meant before anything is sent.
				AddressValidateBean from_bean = new CommonMethod().IsCityAddress(leave_addr, this);
				AddressValidateBean to_bean = new CommonMethod().IsCityAddress(arrive_addr, this);

				if (from_bean.getIsCityAddr() || to_bean.getIsCityAddr()) {
					ShowSearchAlertDialog(from_bean, to_bean);
				} else {
					GoToInnerUpdate();
				}
			}
		} else {
			if (ValidateOutsideInfo()) {
				boolean isLeaveAddrNotEmpty = false;
				boolean isArriveAddNotEmpty = false;
				// Outside addresses are optional and are checked only when one holds real text.
				// Both are still passed to IsCityAddress.
				if (leave_addr.length() > 0 && !leave_addr.equals("正在定位中...")) {
					isLeaveAddrNotEmpty = true;
				}
				if (arrive_addr.length() > 0 && !arrive_addr.equals("正在定位中...")) {
					isArriveAddNotEmpty = true;
				}
				if (isLeaveAddrNotEmpty || isArriveAddNotEmpty) {
					AddressValidateBean from_bean = new CommonMethod().IsCityAddress(leave_addr, this);
					AddressValidateBean to_bean = new CommonMethod().IsCityAddress(arrive_addr, this);

					if (from_bean.getIsCityAddr() || to_bean.getIsCityAddr()) {
						ShowSearchAlertDialog(from_bean, to_bean);
					} else {
						GoToOutsideUpdate();
					}
				} else {
					GoToOutsideUpdate();
				}
			}
		}
	}

	/**
	 * 当出发或目的地址包含市区时构建智能提示对话框，提示用户是否需要发布长途拼车信息
	 * 
	 * @param from_bean
	 * @param to_bean
	 */
	private void ShowSearchAlertDialog(final AddressValidateBean from_bean,
			final AddressValidateBean to_bean) {
		// Each side shows the city matched in its address if one was reported, and otherwise the
		// city from the form.
		String message = "猜你想要发布的是 ";
		if (from_bean.getIsCityAddr()) {
			message += from_bean.getMatchCityName() + "到";
		} else {
			message += leave_city + "到";
		}
		if (to_bean.getIsCityAddr()) {
			message += to_bean.getMatchCityName();
		} else {
			message += arrive_city;
		}
		message += " 的长途拼车信息?";

		// Reuses the validation dialog when it still exists and turns it into a two-button prompt.
		if (dialog == null) {
			dialog = new LoadingDataDialog(this, getLayoutInflater());
		}
		dialog.setTitle("温馨提示");
		dialog.setPromptContent(message);
		dialog.HiddenHandlerButton(false);
		dialog.btnRefresh.setText("是的，返回修改");
		dialog.btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On "yes", the matched city and street replace the form values, and the date
				// resets to a single trip two days ahead. Nothing is sent, and the user must
				// submit again.
				if (from_bean.getIsCityAddr()) {
					leave_city = from_bean.getMatchCityName();
					leave_addr = from_bean.getStreetAddress();
				}
				if (to_bean.getIsCityAddr()) {
					arrive_city = to_bean.getMatchCityName();
					arrive_addr = to_bean.getStreetAddress();
				}
				tvStartCity.setText(leave_city);
				tvEndCity.setText(arrive_city);
				etLeaveAddr.setText(leave_addr);
				etArriveAddr.setText(arrive_addr);
				SetDefaultLeaveDate();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		dialog.btnCancel.setText("不是，继续更新");
		dialog.btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On "no", the dialog is dropped before routing. The GoTo methods then create a
				// fresh dialog, and the inner or outside choice is made again from the current
				// city names.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}

				if (leave_city.equals(arrive_city)
						|| leave_city.contains(arrive_city)
						|| arrive_city.contains(leave_city)) {
					GoToInnerUpdate();
				} else {
					GoToOutsideUpdate();
				}
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 更新城际拼车信息
	 */
	private void GoToInnerUpdate() {
		// MyHandler reads isInner after the reply to choose which cached list and which result
		// extras to use.
		isInner = true;
		if (dialog == null) {
			dialog = new LoadingDataDialog(this, getLayoutInflater());
		}
		dialog.setTitle("更新提示");
		// The retry button sends again with the coordinates already held, without resolving the
		// addresses again.
		dialog.btnRefresh.setText("再次更新");
		dialog.btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.HiddenHandlerButton(true);
				dialog.setPromptContent("正在更新拼车信息...");
				UpdateInnerInfo();
			}
		});
		dialog.btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DismissWatingInfo();
			}
		});
		dialog.show();
		// An address equal to the current location text already has coordinates from the location
		// listener. Any other address is resolved first, and resolution then chains departure to
		// destination to UpdateInnerInfo.
		if (leave_addr.equals(CommonHelper.currLocationInfo)) {
			System.out.println("location(" + start_longi + "," + start_lati
					+ ")");
			HasArriveAddr();
		} else {
			dialog.setPromptContent("正在解析出发地经纬度信息...");
			reverseLocation(leave_addr, new LeaveAddrReverse() {

				@Override
				public void OnReversed(String longi, String lati) {
					start_longi = longi;
					start_lati = lati;
					System.out.println(start_longi + " | " + start_lati + " | " + leave_addr);
					HasArriveAddr();
				}
			});
		}
	}

	/**
	 * 更新城城拼车信息
	 */
	private void GoToOutsideUpdate() {
		// Outside records carry city names and not coordinates, so the query is sent at once
		// without any address resolution.
		isInner = false;
		if (dialog == null) {
			dialog = new LoadingDataDialog(this, getLayoutInflater());
		}
		dialog.setTitle("更新提示");
		dialog.setPromptContent("正在更新你填写的拼车信息...");
		dialog.btnRefresh.setText("再次更新");
		dialog.btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.HiddenHandlerButton(true);
				dialog.setPromptContent("正在更新拼车信息...");
				// The retry button builds the same query as the first attempt below, from whatever
				// the fields hold at the time of the click.
				if (origial_isInner) {
					String params = "handle=switchToOutside&userId=" + CommonHelper.user_id
							+ "&infoType=" + info_type
							+ "&splieFee=" + (info_type == 1 ? fesShare : 0)
							+ "&leaveSeat=" + (info_type == 1 ? num : 0)
							+ "&passengerNum=" + (info_type == 1 ? 0 : num)
							+ "&infoId=" + info_id
							+ "&durationType=" + durationType
							+ "&leaveCityName=" + leave_city
							+ "&arriveCityName=" + arrive_city
							+ "&leavePlace=" + leave_addr
							+ "&arrivePlace=" + arrive_addr
							+ "&leaveTime=" + tvLeaveTime.getText().toString()
							+ "&remark=" + etRemark.getText().toString()
							+ "&periodInfo=" + periodInfo
							+ "&onceLeaveTime=" + (durationType == 1 ? "" : leave_date);

					UpdateService.getInstance().UpdateCarpoolInfo(params, true);
				} else {
					String params = "handle=outside&userId=" + CommonHelper.user_id
							+ "&infoType=" + info_type
							+ "&splieFee=" + (info_type == 1 ? fesShare : 0)
							+ "&leaveSeat=" + (info_type == 1 ? num : 0)
							+ "&passengerNum=" + (info_type == 1 ? 0 : num)
							+ "&infoId=" + info_id
							+ "&durationType=" + durationType
							+ "&leaveCityName=" + leave_city
							+ "&arriveCityName=" + arrive_city
							+ "&leavePlace=" + leave_addr
							+ "&arrivePlace=" + arrive_addr
							+ "&leaveTime=" + tvLeaveTime.getText().toString()
							+ "&remark=" + etRemark.getText().toString()
							+ "&periodInfo=" + periodInfo
							+ "&onceLeaveTime=" + (durationType == 1 ? "" : leave_date);
					UpdateService.getInstance().UpdateCarpoolInfo(params, false);
				}
			}
		});
		dialog.btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DismissWatingInfo();
			}
		});
		dialog.show();

		// A record that arrived as inner is converted with the switchToOutside handle and the flag
		// true. Otherwise the same-type outside handle is sent with false.
		if (origial_isInner) {
			String params = "handle=switchToOutside&userId=" + CommonHelper.user_id
					+ "&infoType=" + info_type
					+ "&splieFee=" + (info_type == 1 ? fesShare : 0)
					+ "&leaveSeat=" + (info_type == 1 ? num : 0)
					+ "&passengerNum=" + (info_type == 1 ? 0 : num)
					+ "&infoId=" + info_id
					+ "&durationType=" + durationType
					+ "&leaveCityName=" + leave_city
					+ "&arriveCityName=" + arrive_city
					+ "&leavePlace=" + leave_addr
					+ "&arrivePlace=" + arrive_addr
					+ "&leaveTime=" + tvLeaveTime.getText().toString()
					+ "&remark=" + etRemark.getText().toString()
					+ "&periodInfo=" + periodInfo
					+ "&onceLeaveTime=" + (durationType == 1 ? "" : leave_date);

			UpdateService.getInstance().UpdateCarpoolInfo(params, true);
		} else {
			String params = "handle=outside&userId=" + CommonHelper.user_id
					+ "&infoType=" + info_type
					+ "&splieFee=" + (info_type == 1 ? fesShare : 0)
					+ "&leaveSeat=" + (info_type == 1 ? num : 0)
					+ "&passengerNum=" + (info_type == 1 ? 0 : num)
					+ "&infoId=" + info_id
					+ "&durationType=" + durationType
					+ "&leaveCityName=" + leave_city
					+ "&arriveCityName=" + arrive_city
					+ "&leavePlace=" + leave_addr
					+ "&arrivePlace=" + arrive_addr
					+ "&leaveTime=" + tvLeaveTime.getText().toString()
					+ "&remark=" + etRemark.getText().toString()
					+ "&periodInfo=" + periodInfo
					+ "&onceLeaveTime=" + (durationType == 1 ? "" : leave_date);
			UpdateService.getInstance().UpdateCarpoolInfo(params, false);
		}
	}

	/**
	 * 地址经纬度坐标解析方法
	 * 
	 * @param addr
	 */
	private void reverseLocation(String addr, LeaveAddrReverse leaveAddrReverse) {
		// Loads the bundled page in an off-screen WebView and exposes HtmlJSInterFace to its
		// script as "reverseInterface". The result comes back through the callback's OnReversed as
		// longitude and latitude text. leave_city is passed as the city for both addresses.
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new HtmlJSInterFace(webView, leave_city, addr, leaveAddrReverse), "reverseInterface");
		webView.loadUrl("file:///android_asset/index.html");
	}

	/**
	 * 目的地为当前定位地址时直接更新城际拼车信息，否则先解析目的地经纬度再更新
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void HasArriveAddr() {
		// Second step of the inner chain. The destination is resolved only when it differs from
		// the current location text, and UpdateInnerInfo runs in either case.
		if (arrive_addr.equals(CommonHelper.currLocationInfo)) {
			System.out.println("location(" + start_longi + "," + start_lati
					+ ")");
			UpdateInnerInfo();
		} else {
			dialog.setPromptContent("正在解析目的地经纬度信息...");
			reverseLocation(arrive_addr, new LeaveAddrReverse() {

				@Override
				public void OnReversed(String longi, String lati) {
					end_longi = longi;
					end_lati = lati;
					System.out.println(end_longi + " | " + end_lati + " | " + arrive_addr);
					UpdateInnerInfo();
				}
			});
		}
	}

	/**
	 * 更新城际拼车信息
	 */
	private void UpdateInnerInfo() {
		dialog.setPromptContent("正在更新你填写的拼车信息...");
		// A record that arrived as outside is converted with the switchToInner handle and the flag
		// true. For a driver with num 3, the query sends leaveSeat=3 and passengerNum=0, and a
		// passenger swaps the two.
		if (!origial_isInner) {
			String params = "handle=switchToInner&userId=" + CommonHelper.user_id
					+ "&infoType=" + info_type
					+ "&cityId=" + CommonHelper.city_id
					+ "&leaveAddr=" + leave_addr
					+ "&leaveAddrLongi=" + start_longi
					+ "&leaveAddrLati=" + start_lati
					+ "&arriveAddr=" + arrive_addr
					+ "&arriveAddrLongi=" + end_longi
					+ "&arriveAddrLati=" + end_lati
					+ "&splieFee=" + (info_type == 1 ? fesShare : 0)
					+ "&leaveTime=" + tvLeaveTime.getText().toString()
					+ "&passengerNum=" + (info_type == 1 ? 0 : num)
					+ "&leaveSeat=" + (info_type == 1 ? num : 0)
					+ "&remark=" + etRemark.getText().toString()
					+ "&infoId=" + info_id
					+ "&currCityName=" + leave_city
					+ "&periodInfo=" + periodInfo
					+ "&onceLeaveTime=" + (durationType == 1 ? "" : leave_date)
					+ "&durationType=" + durationType;
			UpdateService.getInstance().UpdateCarpoolInfo(params, true);
		} else {
			String params = "handle=inner&userId=" + CommonHelper.user_id
					+ "&infoType=" + info_type
					+ "&cityId=" + CommonHelper.city_id
					+ "&leaveAddr=" + leave_addr
					+ "&leaveAddrLongi=" + start_longi
					+ "&leaveAddrLati=" + start_lati
					+ "&arriveAddr=" + arrive_addr
					+ "&arriveAddrLongi=" + end_longi
					+ "&arriveAddrLati=" + end_lati
					+ "&splieFee=" + (info_type == 1 ? fesShare : 0)
					+ "&leaveTime=" + tvLeaveTime.getText().toString()
					+ "&passengerNum=" + (info_type == 1 ? 0 : num)
					+ "&leaveSeat=" + (info_type == 1 ? num : 0)
					+ "&remark=" + etRemark.getText().toString()
					+ "&infoId=" + info_id
					+ "&currCityName=" + leave_city
					+ "&periodInfo=" + periodInfo
					+ "&onceLeaveTime=" + (durationType == 1 ? "" : leave_date)
					+ "&durationType=" + durationType;
			UpdateService.getInstance().UpdateCarpoolInfo(params, false);
		}
	}

	/**
	 * 取消等待框
	 */
	private void DismissWatingInfo() {
		// Setting the field to null makes the next step build a new dialog instead of reusing a
		// dismissed one.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the static location listener stops location updates from reaching this finished
		// screen. A null myHandler makes onDataArrived ignore replies that arrive late.
		try {
			tvStartCity = null;
			tvEndCity = null;
			tvDate = null;
			tvLeaveTime = null;
			etLeaveAddr = null;
			etArriveAddr = null;
			etNum = null;
			etFeeShare = null;
			etRemark = null;
			myHandler = null;
			shakeListener = null;
			list = null;
			start_longi = null;
			start_lati = null;
			end_longi = null;
			end_lati = null;
			leave_addr = null;
			arrive_addr = null;
			leave_city = null;
			arrive_city = null;
			locationInfo = null;
			leave_date = null;
			periodInfo = null;
			CommonHelper.locationChangedListener = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * 类型未转换的情况下更新城际拼车信息记录
	 */
	private void UpdateInnerRecord() {
		// Runs on a new thread. It finds the cached entry by its original id and overwrites it
		// with the submitted values. With no match the list is unchanged, and a parse error stops
		// the loop silently.
		new Thread() {
			public void run() {
				if(CommonHelper.inners == null){
					CommonHelper.inners = new ArrayList<InnerBean>();
				}
				
				try{
					InnerBean bean;
					int index, size = CommonHelper.inners.size();
					for(index=0; index<size; index++) {
						bean = CommonHelper.inners.get(index);
						if(bean.getInfoId() == origi_info_id) {
							bean.setInfoId(info_id);
							bean.setInfoType(info_type);
							bean.setLeavePlace(leave_addr);
							bean.setLeaveLati(Double.parseDouble(start_lati));
							bean.setLeaveLongi(Double.parseDouble(start_longi));
							bean.setArrivePlace(arrive_addr);
							bean.setArriveLati(Double.parseDouble(end_lati));
							bean.setArriveLongi(Double.parseDouble(end_longi));
							bean.setLeaveDate(durationType == 1 ? "" : leave_date);
							bean.setLeaveTime(tvLeaveTime.getText().toString());
							bean.setDurationType(durationType);
							bean.setPinDate(periodInfo);
							bean.setPassengerNum(info_type == 1 ? 0 : num);
							bean.setSeatNum(info_type == 1 ? num : 0);
							bean.setSplitFee(info_type == 1 ? fesShare : 0);
							bean.setRemark(etRemark.getText().toString());
							bean.setDeclareStatus(1);
							break;
						}
					}
				}catch(Exception e){
					
				}
			}
		}.start();
	}
	
	/**
	 * 类型转换后插入城际拼车信息记录
	 */
	private void InsertInnerRecord() {
		// On a type switch, the old outside entry is removed by its original id, and a new inner
		// entry is appended under the id the server returned. If the outside list is null, the
		// failure is caught and the removal is skipped.
		new Thread(){
			public void run(){
				try{
					OutsideBean bean;
					int index, size = CommonHelper.outsides.size();
					for(index=0; index<=size-1; index++){
						bean = CommonHelper.outsides.get(index);
						if(bean.getInfoId() == origi_info_id) {
							CommonHelper.outsides.remove(bean);
							break;
						}
					}
				}catch(Exception e){
					
				}
				
				if(CommonHelper.inners == null){
					CommonHelper.inners = new ArrayList<InnerBean>();
				}
				InnerBean bean = new InnerBean();
				bean.setInfoId(info_id);
				bean.setInfoType(info_type);
				bean.setLeavePlace(leave_addr);
				bean.setLeaveLati(Double.parseDouble(start_lati));
				bean.setLeaveLongi(Double.parseDouble(start_longi));
				bean.setArrivePlace(arrive_addr);
				bean.setArriveLati(Double.parseDouble(end_lati));
				bean.setArriveLongi(Double.parseDouble(end_longi));
				bean.setLeaveDate(durationType == 1 ? "" : leave_date);
				bean.setLeaveTime(tvLeaveTime.getText().toString());
				bean.setDurationType(durationType);
				bean.setPinDate(periodInfo);
				bean.setPassengerNum(info_type == 1 ? 0 : num);
				bean.setSeatNum(info_type == 1 ? num : 0);
				bean.setSplitFee(info_type == 1 ? fesShare : 0);
				bean.setRemark(etRemark.getText().toString());
				bean.setDeclareStatus(1);
				CommonHelper.inners.add(bean);
			}
		}.start();
	}

	/**
	 * 类型未转换的情况下更新城城拼车信息记录
	 */
	private void UpdateOutsideRecord() {
		// Same as UpdateInnerRecord for the outside list, writing city names instead of
		// coordinates and the remark into infoDes.
		new Thread(){
			public void run(){
				if(CommonHelper.outsides == null){
					CommonHelper.outsides = new ArrayList<OutsideBean>();
				}
				
				try{
					OutsideBean bean;
					int index, size = CommonHelper.outsides.size();
					for(index=0; index<size; index++){
						bean = CommonHelper.outsides.get(index);
						if(bean.getInfoId() == origi_info_id) {
							bean.setInfoId(info_id);
							bean.setInfoType(info_type);
							bean.setLeaveCityName(leave_city);
							bean.setArriveCityName(arrive_city);
							bean.setLeavePlace(leave_addr);
							bean.setArrivePlace(arrive_addr);
							bean.setLeaveDate(durationType == 1 ? "" : leave_date);
							bean.setLeaveTime(tvLeaveTime.getText().toString());
							bean.setDurationType(durationType);
							bean.setPinDate(periodInfo);
							bean.setPassengerNum(info_type == 1 ? 0 : num);
							bean.setSeatNum(info_type == 1 ? num : 0);
							bean.setSplitFee(info_type == 1 ? fesShare : 0);
							bean.setInfoDes(etRemark.getText().toString());
							bean.setDeclareStatus(1);
							break;
						}
					}
				}catch(Exception e){
					
				}
			}
		}.start();
	}

	/**
	 * 类型转换后插入城城拼车记录
	 */
	private void InsertOutsideRecord() {
		// The mirror of InsertInnerRecord: the old inner entry is removed and a new outside entry
		// is appended under the current info_id.
		new Thread(){
			public void run(){
				try{
					InnerBean bean;
					int index, size = CommonHelper.inners.size();
					for(index=0; index<=size-1; index++){
						bean = CommonHelper.inners.get(index);
						if(bean.getInfoId() == origi_info_id) {
							CommonHelper.inners.remove(bean);
							break;
						}
					}
				}catch(Exception e){
					
				}
				
				if(CommonHelper.outsides == null){
					CommonHelper.outsides = new ArrayList<OutsideBean>();
				}
				OutsideBean bean = new OutsideBean();
				bean.setInfoId(info_id);
				bean.setInfoType(info_type);
				bean.setLeaveCityName(leave_city);
				bean.setArriveCityName(arrive_city);
				bean.setLeavePlace(leave_addr);
				bean.setArrivePlace(arrive_addr);
				bean.setLeaveDate(durationType == 1 ? "" : leave_date);
				bean.setLeaveTime(tvLeaveTime.getText().toString());
				bean.setDurationType(durationType);
				bean.setPinDate(periodInfo);
				bean.setPassengerNum(info_type == 1 ? 0 : num);
				bean.setSeatNum(info_type == 1 ? num : 0);
				bean.setSplitFee(info_type == 1 ? fesShare : 0);
				bean.setInfoDes(etRemark.getText().toString());
				bean.setDeclareStatus(1);
				CommonHelper.outsides.add(bean);
			}
		}.start();
	}

	private void ShowToastInfo(String message) {
		// Dismisses the dialog first, so every validation or error toast also ends the loading
		// state.
		DismissWatingInfo();
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void HideSofeInputKeyBoard() {
		try {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			if(e != null && e.getMessage() != null){
				System.out.println(e.getMessage());
			}
		}
	}

	// Message codes: 0 shows an error toast, 1 validates, 2 wires the focus listeners, 3 handles a
	// same-type success, 4 handles a success after a type switch, and 5 runs the initial setup.
	class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg == null)
				return;

			Intent intent;
			switch (msg.what) {
			case 0:
				// Case 0 expects obj to carry the message text and calls toString on it.
				ShowToastInfo(msg.obj.toString());
				DismissWatingInfo();
				break;
			case 1:
				ValidateCarpoolInfo();
				break;
			case 2:
				InstanceSelectViews();
				break;
			case 3:
				DismissWatingInfo();
				ShowToastInfo(msg.obj.toString());
				intent = new Intent();
				// Inner results also carry both addresses, the coordinates and the city. Outside
				// results carry the two city names.
				if(isInner){
					UpdateInnerRecord();
					intent.putExtra("leave_addr", leave_addr);
					intent.putExtra("arrive_addr", arrive_addr);
					intent.putExtra("carpool_type", 1);
					intent.putExtra("start_lati", Double.parseDouble(start_lati));
					intent.putExtra("start_longi", Double.parseDouble(start_longi));
					intent.putExtra("end_lati", Double.parseDouble(end_lati));
					intent.putExtra("end_longi", Double.parseDouble(end_longi));
					intent.putExtra("city_name", leave_city);
				}else{
					UpdateOutsideRecord();
					intent.putExtra("leave_city", leave_city);
					intent.putExtra("arrive_city", arrive_city);
					intent.putExtra("carpool_type", 2);
				}
				// index and resultCode are echoed from the launching intent, with -1 when they are
				// absent.
				intent.putExtra("index", getIntent().getIntExtra("index", -1));
				intent.putExtra("resultCode", getIntent().getIntExtra("resultCode", -1));
				System.out.println("update");
				intent.putExtra("info_type", info_type);
				intent.putExtra("leave_time", tvLeaveTime.getText().toString());
				// A weekly trip passes the label shown in tvDate, such as the weekly label with
				// 1,3. A single trip passes leave_date.
				intent.putExtra("leave_date", durationType == 1 ? tvDate.getText().toString() : leave_date);
				intent.putExtra("info_id", info_id);
				// The result is handed over through the static CommonHelper.intent rather than
				// setResult.
				CommonHelper.intent = intent;
				Update.this.finish();
				break;
			case 4:
				DismissWatingInfo();
				ShowToastInfo(msg.obj.toString());
				intent = new Intent();
				if(isInner){
					InsertInnerRecord();
					intent.putExtra("leave_addr", leave_addr);
					intent.putExtra("arrive_addr", arrive_addr);
					intent.putExtra("carpool_type", 1);
					intent.putExtra("start_lati", Double.parseDouble(start_lati));
					intent.putExtra("start_longi", Double.parseDouble(start_longi));
					intent.putExtra("end_lati", Double.parseDouble(end_lati));
					intent.putExtra("end_longi", Double.parseDouble(end_longi));
					intent.putExtra("city_name", leave_city);
					// After a switch, resultCode is 1 for the new inner record and 3 for the new
					// outside record, replacing the caller's code.
					intent.putExtra("resultCode", 1);
				}else{
					InsertOutsideRecord();
					intent.putExtra("leave_city", leave_city);
					intent.putExtra("arrive_city", arrive_city);
					intent.putExtra("carpool_type", 2);
					intent.putExtra("resultCode", 3);
				}
				intent.putExtra("index", getIntent().getIntExtra("index", -1));
				System.out.println("switch carpool type");
				intent.putExtra("info_type", info_type);
				intent.putExtra("leave_time", tvLeaveTime.getText().toString());
				intent.putExtra("leave_date", durationType == 1 ? tvDate.getText().toString() : leave_date);
				intent.putExtra("info_id", info_id);
				System.out.println("after update switch info_id is " + info_id);
				CommonHelper.intent = intent;
				Update.this.finish();
				break;
			case 5:
				// The order matters: the views must be bound before InitViews fills them, and
				// SetViewsListener uses those views and shakeListener. At this point the dismiss
				// finds no dialog.
				InstanceViews();
				InitViews();
				SetViewsListener();
				DismissWatingInfo();
				break;
			default:
				break;
			}
		}
	}

	public void OnClickLeaveLayout(View v) {
		// If the tapped row lacks focus, focus moves to its input and the row is highlighted.
		// Otherwise the row's normal background is restored.
		if (!v.hasFocus()) {
			etLeaveAddr.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		} else {
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}

	public void OnClickArriveLayout(View v) {
		if (!v.hasFocus()) {
			etArriveAddr.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		} else {
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}

	public void OnClickLeaveTimeLayout(View v) {

	}

	public void OnClickNumLayout(View v) {
		if (!v.hasFocus()) {
			etNum.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		} else {
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}

	public void OnClickFeeShareLayout(View v) {
		if (!v.hasFocus()) {
			etFeeShare.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		} else {
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}

	public void OnClickRemarkLayout(View v) {
		if (!v.hasFocus()) {
			etRemark.requestFocus();
			v.setBackgroundResource(R.drawable.edittext_focus_bg);
		} else {
			v.setBackgroundResource(R.drawable.edittext_normal_bg);
		}
	}

	// Maps each input's id to its row so the row background follows focus. An unknown id falls
	// back to the departure row.
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			View inputView;
			View layoutView;
			switch (v.getId()) {
			case R.update_carpool_id.etLeaveAddr:
				inputView = etLeaveAddr;
				layoutView = findViewById(R.update_carpool_id.leaveLayout);
				break;
			case R.update_carpool_id.etArriveAddr:
				inputView = etArriveAddr;
				layoutView = findViewById(R.update_carpool_id.arriveLayout);
				break;
			case R.update_carpool_id.etNum:
				inputView = etNum;
				layoutView = findViewById(R.update_carpool_id.numLayout);
				break;
			case R.update_carpool_id.etFeeShare:
				inputView = etFeeShare;
				layoutView = findViewById(R.update_carpool_id.feeShareLayout);
				break;
			case R.update_carpool_id.etRemark:
				inputView = etRemark;
				layoutView = findViewById(R.update_carpool_id.remarkLayout);
				break;

			default:
				inputView = etLeaveAddr;
				layoutView = findViewById(R.update_carpool_id.leaveLayout);
				break;
			}

			if (hasFocus) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(inputView, 0);
				layoutView.setBackgroundResource(R.drawable.edittext_focus_bg);

				switch (v.getId()) {
				case R.update_carpool_id.etLeaveAddr:
					int length = etLeaveAddr.getText().toString().length();
					// A located address is selected whole so that typing replaces it. An empty
					// field hints that shaking fills in the current location.
					if (location_flag == 1) {
						etLeaveAddr.setSelection(0, length);
					}
					if (length <= 0) {
						etLeaveAddr.setHint("摇一摇获取当前位置");
					}
					break;
				case R.update_carpool_id.etArriveAddr:
					length = etArriveAddr.getText().toString().length();
					if (location_flag == 2) {
						etArriveAddr.setSelection(0, length);
					}
					if (length <= 0) {
						etArriveAddr.setHint("摇一摇获取当前位置");
					}
					break;
				}
			} else {
				// Losing focus restores the row background and, for an empty address field, the
				// search hint.
				layoutView.setBackgroundResource(R.drawable.edittext_normal_bg);

				switch (v.getId()) {
				case R.update_carpool_id.etLeaveAddr:
					int length = etLeaveAddr.getText().toString().length();
					if (length <= 0) {
						etLeaveAddr.setHint(getString(R.string.search_input_hint));
					}
					break;
				case R.update_carpool_id.etArriveAddr:
					length = etArriveAddr.getText().toString().length();
					if (length <= 0) {
						etArriveAddr.setHint(getString(R.string.search_input_hint));
					}
					break;
				}
			}
		}
	};

	@Override
	public void onDataArrived(Object obj, int type) {
		// Only posts messages, so the views are touched by MyHandler on the main thread.
		if (obj == null)
			return;
		String str = obj.toString();
		if (str == null || myHandler == null)
			return;

		Message message = new Message();
		// "success" is checked before "fail", so a reply containing both counts as success. Type 0
		// is handled as a type switch. Its reply carries the new id after the first '&':
		// "success&57" sets info_id to 57, and an unparsable id becomes 0. A reply with none of
		// the words is shown as an exception.
		if (str.contains("success")) {
			switch (type) {
			case 0:
				try {
					info_id = Integer.parseInt(str.split("&")[1]);
				} catch (Exception e) {
					info_id = 0;
				}
				message = myHandler.obtainMessage(4, "拼车信息更新成功");
				break;
			case 1:
				message = myHandler.obtainMessage(3, "拼车信息更新成功");
				break;
			default:
				break;
			}
		} else if (str.contains("fail")) {
			message = myHandler.obtainMessage(0, "糟糕,更新失败,请再试一次");
		} else {
			message = myHandler.obtainMessage(0, "提交拼车数据发生异常，请检查网络设置是否可用");
		}
		myHandler.sendMessage(message);
	}

	@Override
	public void onRequestFailed(String message, int msgCode) {
		// A failed request is shown as a case 0 error toast, which also closes the loading dialog.
		new CommonMethod().SendHandlerMessage(0, message, myHandler);
	}

	@Override
	public void onItemRefreshDataArrived(int position, Object data,	int msgCode, int type) {
		
	}

	@Override
	public void onDataEmpty(String message, int msgCode) {
		
	}
}
