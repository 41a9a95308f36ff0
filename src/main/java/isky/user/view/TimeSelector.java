/*
 * Lets the user pick either a single date ("once") or a set of weekdays ("period") and hands the
 * choice back to the caller through setResult. InitViews queues handler messages: 1 or 2 shows one
 * of the two layouts, 3 builds the weekday grid from the "periodInfo" extra, and 7 builds the
 * month calendar from the "leave_date" extra. The handler runs on the UI looper, so all of this
 * happens after onCreate returns. Grid cells are added one at a time through what-4 and what-6
 * messages, and what-5 rewrites the selected-date text. ConfirmSelected returns code 300 with the
 * date or 400 with the weekday flags.
 */
package isky.user.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import isky.app.config.Constant;
import isky.view.adapter.DateListAdapter;
import isky.view.adapter.PeriodAdapter;
import isky.view.adapter.WeekListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeSelector extends Activity {

	
	private TextView tvOnce;
	private TextView tvPeriod;
	private TextView tvDateInfo;
	private GridView  gvWeek;
	private GridView  gvDate;
	private GridView  gvPeriod;
	private MyHandler myHandler;
	/**
	 * true for once mode, false for period mode; set from the "isOnce" extra and by handler cases
	 * 1 and 2.
	 */
	private boolean   isOnce = true;
	private DateListAdapter adapter = null;
	private PeriodAdapter   periodAdapter = null;
	/**
	 * month, year and day are the shown month and the chosen day; the curr fields hold today.
	 * Months are 1-based.
	 */
	private int month = 1;
	private int currMonth = 1;
	private int year = 2012;
	private int currYear = 2012;
	private int day = 1;
	private int currDay = 1;
	/**
	 * Grid index of the highlighted date cell.
	 */
	private int beforeSelectIndex = -1;
	private View onceDateLayout;
	private View periodLayout;
	private Button btnBack;
	/**
	 * Text shown and returned for the chosen date, in the form year-month-day(weekday).
	 */
	private String selectDateInfo = "";
	/**
	 * Day-of-month text of the chosen cell, used in the returned leave_date.
	 */
	private String selectDate = "1";	
	/**
	 * One "1" or "0" per weekday cell, in Constant.weekdays order, joined by "&".
	 */
	private String periodInfo = "";		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_selector);
		InstanceViews();
		InitViews();
	}

	private void InstanceViews(){
		tvOnce = (TextView)findViewById(R.time_selector_id.tvOnce);
		tvPeriod = (TextView)findViewById(R.time_selector_id.tvPeriod);
		onceDateLayout = findViewById(R.time_selector_id.onceDateLayout);
		periodLayout = findViewById(R.time_selector_id.periodLayout);
	}
	
	private void InstanceOnceViews(){
		gvWeek = (GridView)findViewById(R.time_selector_id.gvWeek);
		gvDate = (GridView)findViewById(R.time_selector_id.gvDate);
		tvDateInfo = (TextView)findViewById(R.time_selector_id.tvDateInfo);
		btnBack = (Button)findViewById(R.time_selector_id.btnBack);
		// Cells with blank content are the padding before the first listed day and are ignored.
		gvDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				String content = adapter.getDataSource().get(index).getString("content");
				if(content != null && content.trim().length() > 0){
					// arg1 carries the grid index; SetSelectedDateFormat takes it mod 7 as the
					// weekday, with column 0 as Sunday to match the padding in SetDateAdapter. For
					// example, index 10 gives 3, Wednesday.
					Message message = myHandler.obtainMessage(5, content);
					message.arg1 = index;
					message.sendToTarget();

					if(beforeSelectIndex == -1){
						beforeSelectIndex = index;
					}
					// Every cell is reset to gray and then only the clicked one is made green, so
					// exactly one date is highlighted.
					int size = adapter.getDataSource().size();
					for(int i = 0;i <= size -1; i ++){
						adapter.getDataSource().get(i).putInt("background", R.drawable.gray_bg);
					}
					
					/*
					 * 更新背景显示
					 */
					beforeSelectIndex = index;
					try{
						adapter.getDataSource().get(beforeSelectIndex).putInt("background", R.drawable.green_bg);
						adapter.notifyDataSetChanged();
					}catch(Exception e){
						if(e != null && e.getMessage() != null)
						System.out.println("next: "+e.getMessage());
					}
				}
			}
		});
	}
	
	private void InstancePeriodViews(){
		gvPeriod = (GridView)findViewById(R.time_selector_id.gvPeriod);
		gvPeriod.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				//设置 状态
				boolean selected = periodAdapter.getDataSource().get(position).getBoolean("selected", false);
				periodAdapter.getDataSource().get(position).putBoolean("selected", !selected);
				periodAdapter.notifyDataSetChanged();
				
				//设置 周期信息
				int size = periodAdapter.getDataSource().size();
				List<Bundle> list = periodAdapter.getDataSource();
				String periodInfoFormat = "";
				// Each cell adds its flag, with "&" before every flag but the first; for example,
				// the states selected, unselected, selected give "1&0&1".
				for(int i=0;i<size;i++){
					selected = list.get(i).getBoolean("selected", false);
					if(periodInfoFormat.length() <= 0){
						if(selected){
							periodInfoFormat += "1";
						}else{
							periodInfoFormat += "0";
						}
					
					}else{
						if(selected){
							periodInfoFormat += "&1";
						}else{
							periodInfoFormat += "&0";
						}
					}
				}
				periodInfo = periodInfoFormat;
				
			}
		});
		
		periodAdapter = new PeriodAdapter(TimeSelector.this, getLayoutInflater(), new ArrayList<Bundle>());
		gvPeriod.setAdapter(periodAdapter);
		// The incoming extra is a plain digit string such as "1111100", and each character is
		// joined with "&" to match the internal form. A missing or blank extra falls back to the
		// default, in which the first five cells are selected.
		periodInfo = getIntent().getStringExtra("periodInfo");
		if(periodInfo != null && periodInfo.trim().length() > 0){
			char[] days = periodInfo.toCharArray();
			if(days != null){
				String periodInfoFormat = "";
				for(int i=0;i<days.length;i++){
					if(periodInfoFormat.length() <= 0){
						periodInfoFormat += days[i];
					}else{
						periodInfoFormat += "&" + days[i];
					}
				}
				periodInfo = periodInfoFormat;
			}else{
				periodInfo = "1&1&1&1&1&0&0";
			}
		
		}else{
			periodInfo = "1&1&1&1&1&0&0";
		}
		// Entry i of the split sets the selected state of weekday cell i.
		String[] days = periodInfo.split("&");
		int size = Constant.weekdays.length;
		Bundle data = null;
		for(int i=0;i<size;i++){
			data = new Bundle();
			data.putString("content", Constant.weekdays[i]);
			data.putBoolean("selected", days[i].equals("1"));
			// Cells are queued as what-6 messages, so periodAdapter fills after this method
			// returns.
			Message message = myHandler.obtainMessage(6);
			message.setData(data);
			message.sendToTarget();
		}
	}
	
	private void InitViews(){
		myHandler = new MyHandler(Looper.myLooper());
		
		// Period mode is the default when the extra is absent.
		isOnce = getIntent().getBooleanExtra("isOnce", false);
		
		if(isOnce){
			Message message = myHandler.obtainMessage(1);
			message.sendToTarget();
		}else{
			Message message = myHandler.obtainMessage(2);
			message.sendToTarget();
		}
		
		//---------------------------------------周期拼车显示 星期 
		myHandler.obtainMessage(3).sendToTarget();
		
		//----------------------------------------一次性拼车 显示日期
		myHandler.obtainMessage(7).sendToTarget();
	}

	/**
	 * 展示一次性拼车的日期界面
	 */
	private void InitOnceViews(){
		// leave_date is read as year-month-day. Each part that fails to parse falls back to
		// today's value, and with fewer than three parts all three come from today. The curr
		// fields are always set to today.
		Calendar calendar = Calendar.getInstance();
		String leave_date = getIntent().getStringExtra("leave_date");
		System.out.println(leave_date);
		if(leave_date != null){
			String[] items = leave_date.split("-"); 	//2012-07-15
			if(items != null && items.length >= 3){
				currYear = calendar.get(Calendar.YEAR);
				try{
					year = Integer.parseInt(items[0]);
				}catch(Exception e){
					year = currYear;
				}
				
				currMonth = calendar.get(Calendar.MONTH) + 1;
				try{
					month = Integer.parseInt(items[1]);
				}catch(Exception e){
					month = currMonth;
				}
				
				currDay = calendar.get(Calendar.DAY_OF_MONTH);
				try{
					day = Integer.parseInt(items[2]);
				}catch(Exception e){
					day = currDay;
				}
				
				beforeSelectIndex = day;
			}else{
				SetDefaultDate(calendar);
			}
		}else{
			SetDefaultDate(calendar);
		}
		
		// The views of the once layout are looked up only here, so btnBack, gvDate and tvDateInfo
		// stay null until the what-7 message has run.
		InstanceOnceViews();
		
		gvWeek.setAdapter(new WeekListAdapter(TimeSelector.this, getLayoutInflater()));
		
		SetDateAdapter();
	}

	/**
	 * 设置默认 年月日
	 * @param calendar
	 */
	private void SetDefaultDate(Calendar calendar){
		year = calendar.get(Calendar.YEAR);
		currYear = year;
		
		month = calendar.get(Calendar.MONTH) + 1;
		currMonth = month;
		
		day = calendar.get(Calendar.DAY_OF_MONTH);
		currDay = day;
	}
	
	/**
	 * 设置 天数
	 */
	private void SetDateAdapter(){
		// Builds a new adapter for year and month, pads the first row with blank cells, then adds
		// one cell per listed day. Every cell goes through a what-4 message, so the grid fills
		// after this method returns.
		Calendar calendar = Calendar.getInstance();
		
		// 设置 返回上一个月的 按钮背景
		if(year > currYear || month > currMonth){
			btnBack.setVisibility(View.VISIBLE);
		}
		
		// Days in the month, using the Gregorian leap rule. For example, 2100 is divisible by 4
		// and by 100 but not by 400, so its February has 28 days.
		int days = 31;
		switch (month){
		case 1:case 3:case 5:case 7:case 8:case 10:case 12:
			days = 31;
			break;
		case 2:
			if((year % 4 == 0 && year % 100 != 0) ||
			   (year % 400 == 0)){
				days = 29;
				
			}else{
				days = 28;
			}
			break;
		case 4:case 6:case 9:case 11:
			days = 30;
			break;
		default:
			days = 30;
			break;
		}
		
		// A remembered day past the end of this month selects its last day instead.
		if(day > days) day = days;
		
		//-------------------------------------------------------------------Init view
		tvDateInfo.setText(year+" 年  "+month+" 月");
		adapter = new DateListAdapter(TimeSelector.this, getLayoutInflater(), new ArrayList<Bundle>());
		gvDate.setAdapter(adapter);
		// Calendar months are 0-based. DAY_OF_WEEK - 1 gives 0 for Sunday up to 6 for Saturday,
		// which is the number of blank cells before the first listed day.
		calendar.set(year, (month-1), 1);	// month - 1
		int skipCount = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		
		boolean isCurrMonth = false;

		// In the current month the days before today are left out, and the padding is taken from
		// today's weekday so that today lands in its own column.
		if(year == currYear && month == currMonth){				//如果是当前月,隐藏前面的日期
			calendar.set(year, (month-1), currDay);
			skipCount = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			isCurrMonth = true;
		}
		
		/**
		 * 在第一天之前 填充空白格子
		 */
		Bundle data = null;
		//-------------------------------------------------------
		for(int i=1;i <= skipCount; i++){
			data = new Bundle();
			data.putString("content", " ");
			data.putInt("background", R.drawable.gray_bg);
			Message message = myHandler.obtainMessage(4);
			message.setData(data);
			message.sendToTarget();
		}
		
		
		//-------------------------------------------------------
		int i = 1;
		// count numbers the listed day cells from 1.
		int count = 0;
		if(isCurrMonth){
			i = currDay;
		}else{
			i = 1;
		}
		for(; i <= days; i++){
			count++;
			data = new Bundle();
			data.putString("content", String.valueOf(i));
			
			// In any other month, day i sits at index skipCount + i - 1. For example, if the month
			// starts on a Wednesday (skipCount 3), day 10 is index 12, and 12 mod 7 is 5, Friday.
			if(!isCurrMonth && i == day){					/* 更新选中的日期 */
				Message message = myHandler.obtainMessage(5, i);
				message.arg1 = i + skipCount -1;
				message.sendToTarget();
				beforeSelectIndex = i + skipCount -1;
				data.putInt("background", R.drawable.green_bg);
				
			}else if(isCurrMonth && i == currDay && day == currDay){		//显示默认 当天
				Message message = myHandler.obtainMessage(5, i);
				message.arg1 = skipCount;
				message.sendToTarget();
				beforeSelectIndex = skipCount;
				data.putInt("background", R.drawable.green_bg);
				
			}else if(isCurrMonth && i == day){				// 显示选中日期
				Message message = myHandler.obtainMessage(5, i);
				message.arg1 = skipCount + count - 1;
				message.sendToTarget();
				beforeSelectIndex = count;
				data.putInt("background", R.drawable.green_bg);
				
			}else{
				data.putInt("background", R.drawable.gray_bg);
			}
			
			Message message = myHandler.obtainMessage(4);
			message.setData(data);
			message.sendToTarget();
		}
	}
	
	/**
	 * 设置 Textview 显示
	 */
	private void SetSelectedDateFormat(int dayofWeek,String msg){
		// dayofWeek is a grid index; mod 7 turns it into the column, 0 for Sunday through 6 for
		// Saturday.
		int day_of_week = dayofWeek % 7;

		//展示出来 是本周星期几还是...
		String dayOfWeek = "";
		switch(day_of_week){
		case 0: dayOfWeek = "周日";	break;
		case 1: dayOfWeek = "周一";	break;
		case 2: dayOfWeek = "周二";	break;
		case 3: dayOfWeek = "周三";	break;
		case 4: dayOfWeek = "周四";	break;
		case 5: dayOfWeek = "周五";	break;
		case 6: dayOfWeek = "周六";	break;
		}
		
		selectDate = msg;
		// Joins the shown year and month with the chosen day text and its weekday name.
		selectDateInfo = (year+"-"+month+"-"+msg+"("+dayOfWeek+")");
		tvDateInfo.setText(selectDateInfo);
	}
	
	public void OnceCarpool(View v){
		// A mode switch is posted only when the mode actually changes.
		if(!isOnce){
			Message message = myHandler.obtainMessage(1);
			message.sendToTarget();
		}
	}
	
	public void PeriodCarpool(View v){
		if(isOnce){
			Message message = myHandler.obtainMessage(2);
			message.sendToTarget();
		}
	}
	
	public void OnReturnBeforeView(View v){
		finish();
	}
	
	/**
	 * 确认 选中的日期
	 * @param v
	 */
	public void ConfirmSelected(View v){
		if(isOnce){ 		// 一次性拼车
			setOnceResult();
		}else{
			// Period mode is refused when every flag is "0"; the literal matches only a string of
			// seven flags.
			if(periodInfo.equals("0&0&0&0&0&0&0")){
				Toast.makeText(v.getContext(), "周期性拼车至少每周选择一天", Toast.LENGTH_SHORT).show();
			}else{
				setPeriodResult();
			}
		}
	}
	
	/**
	 * 一次性拼车 返回结果
	 */
	private void setOnceResult(){
		Intent intent = new Intent();
		intent.putExtra("selectDateInfo", selectDateInfo);
		// durationType is 0 for once and 1 for period; result codes 300 and 400 tell the caller
		// which extras to read.
		intent.putExtra("durationType", 0);
		// Uses the same year-month-day layout that InitOnceViews parses, with month and day not
		// zero-padded.
		intent.putExtra("leave_date", year+"-"+month+"-"+selectDate);
		setResult(300, intent);
		finish();
	}
	
	/**
	 * 周期性拼车 返回结果
	 */
	private void setPeriodResult(){
		Intent intent = new Intent();
		intent.putExtra("durationType", 1);
		intent.putExtra("periodInfo", periodInfo);
		setResult(400, intent);
		finish();
	}
	
	@Override
	public void onDestroy(){
		tvOnce = null;
		tvPeriod = null;
		tvDateInfo = null;
		gvWeek = null;
		gvDate = null;
		gvPeriod = null;
		myHandler = null;
		adapter = null;
		periodAdapter = null;
		onceDateLayout = null;
		periodLayout = null;
		btnBack = null;
		selectDateInfo = null;
		selectDate = null;
		periodInfo = null;
		super.onDestroy();
	}
	
	
	/**
	 * Runs every UI step queued above: 1 and 2 switch the mode, 3 builds the weekday grid, 4 adds
	 * a date cell, 5 updates the selected-date text, 6 adds a weekday cell, and 7 builds the month
	 * calendar.
	 */
	class MyHandler extends Handler{
		public MyHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg != null){
				switch (msg.what) {
				case 5:
					SetSelectedDateFormat(msg.arg1,msg.obj.toString());
					break;
				case 4:
						adapter.getDataSource().add(msg.getData());
						adapter.notifyDataSetChanged();
						break;
				case 2:
						isOnce = false;
						tvPeriod.setBackgroundResource(R.drawable.duration_selected);
						tvOnce.setBackgroundResource(R.drawable.once_unselected);
						
						/**
						 * 周期性拼车 显示 星期
						 */
						onceDateLayout.setVisibility(View.GONE);
						periodLayout.setVisibility(View.VISIBLE);
						break;
				case 1:
						isOnce = true;
						tvOnce.setBackgroundResource(R.drawable.once_selected);
						tvPeriod.setBackgroundResource(R.drawable.duration_unselected);
						onceDateLayout.setVisibility(View.VISIBLE);
						periodLayout.setVisibility(View.GONE);
						break;
				case 7:
					InitOnceViews();
					break;
				case 6:
						periodAdapter.getDataSource().add(msg.getData());
						periodAdapter.notifyDataSetChanged();
					break;
				case 3:
					InstancePeriodViews();
					break;
				}
			}
		}
	}
	
	/**
	 * 上一月
	 * @param v
	 */
	public void LoadLastMonth(View v){
		// In a later year, going back past January wraps to December of the previous year. On
		// reaching currMonth of the current year, also by that wrap, the back button is hidden,
		// which stops navigation before the current month.
		month --;
		
		if(year > currYear){
			if(month <= 0){
				month = 12;
				year--;
			}
		}
		if(year <= currYear && month <= currMonth){
			btnBack.setVisibility(View.INVISIBLE);
		}
		SetDateAdapter();
	}
	
	/**
	 * 下一个月
	 * @param v
	 */
	public void LoadNextMonth(View v){
		// Moving forward always leaves an earlier month to return to, so the back button is shown.
		// December rolls over to January of the next year.
		btnBack.setVisibility(View.VISIBLE);
		month ++;
		if(month > 12){
			month = 1;
			year++;
		}
		
		SetDateAdapter();
	}
}
