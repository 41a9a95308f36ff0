/*
 * Shows a city picker: a list of cities grouped under letter headers, with a block of hot cities
 * on top, plus a search box that filters by name or abbreviation. The picked city name goes back
 * to the caller as the activity result. Setup runs on the main thread through handler message 1,
 * posted by a short background thread after the layout is set. The full list comes from a
 * SharedPreferences JSON cache or, when that is empty, is built from the t_city_info table and
 * then cached. Two adapters share one ListView, and isSearch records which one is attached.
 */
package isky.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import isky.entity.bean.CityBean;
import isky.help.tool.CityManager;
import isky.help.tool.CommonHelper;
import isky.sqlite.tool.DBManager;
import isky.view.adapter.CitySelectorAdapter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CityListSelector extends Activity{
	
	private EditText etSearch;
	
	private Button btnClearSearch;
	
	private ListView lvCities;
	
	/**
	 * Backs the full grouped list; it is filled once in InitListView and put back whenever the
	 * search box is emptied.
	 */
	private CitySelectorAdapter adapter;
	
	/**
	 * Replaced by a fresh, empty adapter on every non-empty text change, so it only ever holds the
	 * results for the current keyword.
	 */
	private CitySelectorAdapter search_adapter;
	
	/**
	 * True while search_adapter is attached; the item click handler uses it so that a clicked
	 * position is read from the adapter the list is actually showing.
	 */
	private boolean isSearch = false;
	
	/**
	 * Set when a city row is clicked, so that onKeyDown does not replace that result with the
	 * search-box text.
	 */
	private boolean isSelected = false;
	
	/**
	 * Created with the activity on the main thread, so the setup calls in case 1 touch views on
	 * the UI thread even though the message comes from a worker thread. The order matters: views
	 * are looked up first, then the adapter is attached, then the list is filled, then listeners
	 * are added.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg!=null)
			{
				switch(msg.what)
				{
					case 1:
						InstanceViews();
						InitViews();
						InitListView();
						SetViewListener();
						break;
				}
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list_selector);
		
		new Thread(){

			@Override
			public void run() {
				try
				{
					// Short delay before posting setup; an interrupt just skips the rest of the
					// wait.
					Thread.sleep(100);
				}
				catch(InterruptedException e)
				{}
				Message message = handler.obtainMessage(1);
				message.sendToTarget();
			}
			
		}.start();
		
		
	}
	
	
	
	private void InstanceViews()
	{
		// Moves focus to the title, so the search box does not take focus when the screen opens.
		findViewById(R.city_list_selector_id.tvTitle).requestFocus();
		etSearch = ((EditText)findViewById(R.city_list_selector_id.etSearch));
		btnClearSearch = ((Button)findViewById(R.city_list_selector_id.btnClearSearch));
		lvCities = ((ListView)findViewById(R.city_list_selector_id.lvCities));
	}
	
	private void InitViews()
	{
		adapter = new CitySelectorAdapter(getLayoutInflater(),new ArrayList<CityBean>());
		lvCities.setAdapter(adapter);
	}
	
	
	
	private void InitListView()
	{
		//首先尝试读取本地存储的城市数据
		SharedPreferences preferences = this.getSharedPreferences("cityList", Context.MODE_PRIVATE);
		List<CityBean> city_list = new ArrayList<CityBean>();
		try
		{
			Gson gson = new Gson();
			// An empty string parses to null with Gson, which is why city_list is checked for null
			// below.
			String city_str = preferences.getString("city_list", "");
			Type type = new TypeToken<ArrayList<CityBean>>() {}.getType();
			city_list = (ArrayList<CityBean>)gson.fromJson(city_str,type);
		}
		catch(Exception e)
		{}
		if(city_list==null)
			city_list = new ArrayList<CityBean>();
		// The cache already holds the header rows and hot cities in display order, so copying them
		// restores the same layout without the database.
		if(city_list.size()>0)
		{
			for(CityBean cb:city_list)
			{
				adapter.getDataSource().add(cb);
				adapter.notifyDataSetChanged();
			}
			System.out.println("from local");
		}
		else
		{
			//第一次打开，重新从数据库中读取城市信息
			System.out.println("from database");
			Cursor cursor = null;
			DBManager dbm = new DBManager(this);
			try
			{
				dbm.openDatabase();
				// Rows are ordered by city_abbr, and the grouping loop below relies on that: it
				// only adds a header when the first letter changes.
				cursor = dbm.SingleQuery("t_city_info",new String[]{"city_id as _id",
						"city_name", "city_addr", "city_abbr","open_flag"},null, null, null, null, "city_abbr");
				if(cursor!=null)
				{
					// start_abbr holds the current group prefix; seeding it with the hot-city
					// label means the first Latin abbreviation cannot match it and always opens a
					// new letter group.
					String start_abbr = "热门城市";
					CityBean cb = new CityBean();
					cb.setCityId(0);
					cb.setCityName(start_abbr);
					cb.setInfoType(1);//表示城市信息的类别头
					adapter.getDataSource().add(cb);
					adapter.notifyDataSetChanged();
					// Hot cities go directly under the first header, before any database row.
					this.AddHotCityList();
					while (cursor != null && cursor.moveToNext()) {
						cb = new CityBean();
						// Upper-casing keeps "beijing" and "BAODING" in the same "B" group.
						// Example: with abbreviations BEIJING, BAODING and CHANGSHA, a "B" header
						// goes before BEIJING, BAODING follows without one, and a "C" header goes
						// before CHANGSHA.
						String abbr = cursor.getString(3).toUpperCase();
						if(!abbr.startsWith(start_abbr))
						{
							start_abbr = abbr.substring(0,1);
							// A header has no database id, so it takes its list index instead; the
							// click handler tells it apart by infoType alone.
							cb.setCityId(adapter.getDataSource().size());
							cb.setCityName(start_abbr);
							cb.setInfoType(1);//表示城市信息的类别头
							adapter.getDataSource().add(cb);
							adapter.notifyDataSetChanged();
							
							cb = new CityBean();
							cb.setCityId(cursor.getInt(0));
							cb.setCityName(cursor.getString(1));
							cb.SetCityAddr(cursor.getString(2));
							cb.setCityAbbr(abbr);
							cb.setOpenFlag(cursor.getInt(4));
							cb.setInfoType(2);//表示城市信息项
						}
						else
						{
							cb.setCityId(cursor.getInt(0));
							cb.setCityName(cursor.getString(1));
							cb.SetCityAddr(cursor.getString(2));
							cb.setCityAbbr(abbr);
							cb.setOpenFlag(cursor.getInt(4));
							cb.setInfoType(2);//表示城市信息项
						}
						adapter.getDataSource().add(cb);
						adapter.notifyDataSetChanged();
					}
				}
			}
			catch(FileNotFoundException e)
			{
				System.out.println("尝试读取城市数据时没有找到本地数据库文件");
			}
			catch(IOException e)
			{
				System.out.println("尝试读取城市数据时读取发生读取异常");
			}
			catch(Exception e)
			{
				System.out.println("尝试读取城市数据时读取发生读取异常");
			}
			finally
			{
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (dbm != null)
					dbm.closeDatabase();
			}
			
			//第一次读取结束，记录到本地，防止下次去数据库读取一次
			List<CityBean> dataSourceList = adapter.getDataSource();
			// Nothing is cached when the database could not be read at all, so the next opening
			// tries the database again.
			if(dataSourceList!=null&&dataSourceList.size()>0)
			{
				SharedPreferences sp = getSharedPreferences("cityList", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				Gson gson = new Gson();
				String dataSourceString = gson.toJson(dataSourceList);
				editor.putString("city_list", dataSourceString);
				editor.commit();
				System.out.println("record to local");
			}
		}
	}
	
	private void SetViewListener()
	{
		//监听搜索框text改变
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every edit, including the empty text set by the clear button, which is
				// how clearing brings back the full list.
				String key_word = etSearch.getText().toString().trim();
				if(key_word.length()>0)
				{
					isSearch = true;
					btnClearSearch.setVisibility(View.VISIBLE);
					search_adapter = new CitySelectorAdapter(getLayoutInflater(),new ArrayList<CityBean>());
					// The new adapter is attached before the query runs, because
					// SearchCityListByKeyWord adds its rows to search_adapter.
					lvCities.setAdapter(search_adapter);
					SearchCityListByKeyWord(key_word);
				}
				else
				{
					isSearch = false;
					btnClearSearch.setVisibility(View.GONE);
					if(adapter==null)
						adapter = new CitySelectorAdapter(getLayoutInflater(),new ArrayList<CityBean>());
					lvCities.setAdapter(adapter);
				}
			}
		});
		
		//清空搜索框按钮事件
		btnClearSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				etSearch.setText("");
			}
		});
		
		lvCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes the adapter currently attached, so the lookup follows isSearch.
				CityBean city = null;
				if(isSearch)
					city = search_adapter.getDataSource().get(position);
				else
					city = adapter.getDataSource().get(position);
				if(city==null)
				{
					city = new CityBean(1000,"北京","北京");
				}
				switch(city.getInfoType())
				{
					case 1://类别头，不作处理
						break;
					case 2://点击的是城市列表的某一行
						isSelected = true;
						// The caller's "requestCode" extra, defaulting to 100, is passed back as
						// the result code.
						int code = getIntent().getIntExtra("requestCode", 100);
						Intent intent = new Intent();
						intent.putExtra("city_name", city.getCityName());
						CityListSelector.this.setResult(code, intent);
						CityListSelector.this.finish();
						break;
				}
			}
		});
		lvCities.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			// Any change in scroll state hides the soft keyboard, so it does not cover the list
			// while the user browses.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滚轴滚动，输入法键盘消失
				HideSofeInputKeyBoard();
			}
			
		});
	}
	
	private void SearchCityListByKeyWord(String key_word)
	{
		Cursor cursor = null;
		DBManager dbm = new DBManager(this);
		try
		{
			dbm.openDatabase();
			//转义单引号，避免破坏查询语句
			String safe_word = key_word.replace("'", "''");
			// Prefix match on either the name or the abbreviation; search results carry no header
			// rows.
			String where = "city_name like '"+safe_word+"%' or city_abbr like '"+safe_word+"%'";
			cursor = dbm.SingleQuery("t_city_info",new String[]{"city_id as _id",
					"city_name", "city_addr", "city_abbr","open_flag"},where, null, null, null, "city_abbr");
			// An empty result shows the same "not found" toast as the error branches below.
			if(cursor!=null&&cursor.getCount()>0)
			{
				while (cursor != null && cursor.moveToNext()) {
					CityBean cb = new CityBean();
					cb.setCityId(cursor.getInt(0));
					cb.setCityName(cursor.getString(1));
					cb.SetCityAddr(cursor.getString(2));
					cb.setCityAbbr(cursor.getString(3));
					cb.setOpenFlag(cursor.getInt(4));
					cb.setInfoType(2);//表示城市信息项
					search_adapter.getDataSource().add(cb);
					search_adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(this, "没有找到符合关键字的城市", Toast.LENGTH_SHORT).show();
			}
		}
		catch(FileNotFoundException e)
		{
			System.out.println("尝试读取城市数据时没有找到本地数据库文件");
			Toast.makeText(this, "没有找到符合关键字的城市", Toast.LENGTH_SHORT).show();
		}
		catch(IOException e)
		{
			System.out.println("尝试读取城市数据时读取发生读取异常");
			Toast.makeText(this, "没有找到符合关键字的城市", Toast.LENGTH_SHORT).show();
		}
		catch(Exception e)
		{
			System.out.println("尝试读取城市数据时读取发生读取异常");
			Toast.makeText(this, "没有找到符合关键字的城市", Toast.LENGTH_SHORT).show();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (dbm != null)
				dbm.closeDatabase();
		}
	}
	
	//添加热门城市
	private void AddHotCityList()
	{
		// The stored open-city list is used only when CityManager reports it available. A parse
		// failure, a null result or an empty list all fall back to the five default cities.
		if(CityManager.IsLeastCityList())
		{
			List<CityBean> citys = new ArrayList<CityBean>();
			try
			{
				String city_str = CityManager.ReadOpenCityListInfo();
				Gson gson = new Gson();
				citys = gson.fromJson(city_str, new TypeToken<ArrayList<CityBean>>(){}.getType());
			}
			catch(Exception e)
			{}
			if(citys!=null&&citys.size()>0)
			{
				for(CityBean cb:citys)
				{
					adapter.getDataSource().add(cb);
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				this.AddDefaultHotCityList();
			}
		}
		else
		{
			this.AddDefaultHotCityList();
		}
	}
	
	//添加默认热门城市
	private void AddDefaultHotCityList()
	{
		// Appended after the hot-city header, with one refresh once all five are in.
		adapter.getDataSource().add(new CityBean(1000,"北京","北京"));
		adapter.getDataSource().add(new CityBean(1100,"上海","上海"));
		adapter.getDataSource().add(new CityBean(1202,"广州","广东"));
		adapter.getDataSource().add(new CityBean(1213,"深圳","广东"));
		adapter.getDataSource().add(new CityBean(1300,"天津","天津"));
		adapter.notifyDataSetChanged();
	}
	
	/**强制隐藏输入法键盘*/
	private void HideSofeInputKeyBoard()
	{
		try
		{
			InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() returns null when no view has focus; the exception that follows is
			// caught and only its message is printed.
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch(Exception e)
		{
			if(e!=null)
				System.out.println(e.getMessage());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// Leaving with Back before picking a city still sets a result: the trimmed search text, or
		// CommonHelper.city when the box is empty.
		if(keyCode==KeyEvent.KEYCODE_BACK&&!isSelected)
		{
			int code = getIntent().getIntExtra("requestCode", 100);
			Intent intent = new Intent();
			String city_name = etSearch.getText().toString().trim();
			if(city_name.length()<=0)
				city_name = CommonHelper.city;
			intent.putExtra("city_name", city_name);
			CityListSelector.this.setResult(code, intent);
			CityListSelector.this.finish();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		try
		{
			etSearch = null;
			btnClearSearch = null;
			lvCities = null;
			adapter = null;
			search_adapter = null;
		}
		catch(Exception e)
		{}
		super.onDestroy();
	}
	
}
