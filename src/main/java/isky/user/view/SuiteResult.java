/*
 * Lists the carpool infos that match one of the user's own infos and marks which rows the user has
 * opened. Intent extras choose the short-distance mode (isInner) or the cross-city mode and supply
 * the search parameters. getSuiteCarpoolInfos sends a page request through the SuiteService
 * singleton. Its callbacks on this UIDataInterface post to MyHandler, which parses the JSON page
 * with Gson and appends one Bundle per row to the adapter. Opened row ids are kept in a per-info
 * file of comma-separated ids that drives the unread badge, and results go back to the calling
 * screen through the static CommonHelper.intent.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.SuiteService;
import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.FileHandler;
import isky.help.tool.URLTool;
import isky.user.owner.view.LoadingDataDialog;
import isky.view.adapter.SuiteInnerAdapter;
import isky.view.adapter.SuiteOutsideAdapter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Silences the lint warning about the non-static inner MyHandler, which holds a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak") 
public class SuiteResult extends Activity implements UIDataInterface {

	private ListView lvResults;
	private MyHandler myHandler;
	/**
	 * Loading dialog for the page request in flight. Null means no page request is pending, and
	 * both getSuiteCarpoolInfos and the scroll listener test for that before starting another
	 * load.
	 */
	private LoadingDataDialog dialog;
	/**
	 * Only one of the two adapters is created, chosen by isInner. In empty mode neither exists, so
	 * code that reaches them has to stay behind the mode and count checks.
	 */
	private SuiteInnerAdapter inner_adapter;
	private SuiteOutsideAdapter outside_adapter;
	private View emptyLayout, handleLayout;
	/**
	 * pageIndex is the zero-based page last requested and is sent unchanged in the query.
	 * un_readCount mirrors the badge: it starts from the un_readCount extra, only decreases here
	 * and is clamped at zero.
	 */
	private int pageIndex = 0, un_readCount = 0;
	/**
	 * isLastPage stops scroll paging once a short or empty page has arrived. isInner is fixed for
	 * the activity's lifetime and also picks the i or o prefix of the read-ids file.
	 */
	private boolean isLastPage = false, isInner = true;
	private Button btnUnRead;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suite_result);
		// Views must be looked up first, because InitViews reads btnUnRead and lvResults and may
		// already send the first request. Listeners are attached after that.
		InstanceViews();
		InitViews();
		SetViewListener();
	}
	
	private void InstanceViews() {
		emptyLayout = findViewById(R.suite_result_id.emptyLayout);
		handleLayout = findViewById(R.suite_result_id.handleLayout);
		btnUnRead = (Button)findViewById(R.suite_result_id.btnUnRead);
		lvResults = (ListView)findViewById(R.suite_result_id.lvResults);
	}
	
	private void InitViews() {
		// Looper.myLooper() is the main looper here because onCreate runs on the UI thread, so
		// handleMessage may touch views directly.
		myHandler = new MyHandler(Looper.myLooper());
		// Makes this activity the singleton's delegate, so page results, edit-detail answers and
		// failures arrive in the callbacks at the end of this class.
		SuiteService.getInstance().delegate = this;
		un_readCount = getIntent().getIntExtra("un_readCount", 0);
		// With a zero count the badge keeps the visibility the layout gives it.
		if(un_readCount > 0) {
			btnUnRead.setText(String.valueOf(un_readCount));
			btnUnRead.setVisibility(View.VISIBLE);
		}
		isInner = getIntent().getBooleanExtra("isInner", true);
		// With the empty extra set, no adapter is created and no request is sent. The list and the
		// handle bar are hidden and the empty layout is shown instead.
		if(getIntent().getBooleanExtra("empty", false)) {
			lvResults.setVisibility(View.GONE);
			handleLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}else {
			if(isInner) {
				inner_adapter = new SuiteInnerAdapter(this, getLayoutInflater(), new ArrayList<>());
				lvResults.setAdapter(inner_adapter);
				// The first page (pageIndex 0) is requested as soon as the empty adapter is
				// attached.
				getSuiteCarpoolInfos();
			}else {
				outside_adapter = new SuiteOutsideAdapter(this, getLayoutInflater(), new ArrayList<>());
				lvResults.setAdapter(outside_adapter);
				getSuiteCarpoolInfos();
			}
		}
	}
	
	private void SetViewListener() {
		lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
				// Reads the Bundle at the clicked position from the adapter that the mode
				// selected.
				boolean isRead = false;
				int p_info_id = 0, info_type = 0, type = 0;
				Bundle bundle = null;
				if(isInner) {
					bundle = inner_adapter.getDataSource().get(index);
					isRead = bundle.getBoolean("isRead", false);
					p_info_id = bundle.getInt("info_id");
					info_type = bundle.getInt("info_type");
					type = bundle.getInt("type");
				}else {
					bundle = outside_adapter.getDataSource().get(index);
					isRead = bundle.getBoolean("isRead", false);
					p_info_id = bundle.getInt("info_id");
					info_type = bundle.getInt("info_type");
					type = bundle.getInt("type");
				}
				
				// Rows built in AddInnerItem and AddOutsideItem carry type 1, so they take this
				// branch. Any type other than 1 or 3 does nothing on click.
				switch(type) {
				case 1:
				case 3:
				{					
					// An unread row is marked read through the handler, with what 7 for inner and
					// 8 for cross-city, the position in arg1 and the info id in arg2. The file
					// write and badge update therefore run as a queued message after the detail
					// screen has been started.
					if(!isRead) {
						Message message  = myHandler.obtainMessage();
						message.arg1 = index;
						message.arg2 = p_info_id;
						if(isInner)
							message.what = 7;
						else 
							message.what = 8;
						message.sendToTarget();
					}
					
					Intent intent = new Intent(SuiteResult.this, CarpoolDetailInfo.class);
					intent.putExtra("info_id", p_info_id);
					intent.putExtra("isInner", isInner);
					// info_type 1 marks a driver entry, which the detail screen receives as
					// isDriver true.
					intent.putExtra("isDriver", info_type == 1 ? true :false);
					startActivity(intent);
					break;
				}
			}
		}
		});
		
		lvResults.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Fetches the next page only when the last row is visible, the list is not empty,
				// no page is loading (`dialog` is null), no short or empty page has arrived yet,
				// and at least 10 rows are loaded. The `totalItemCount > 0` check also keeps the
				// `empty` mode, where neither adapter exists, from reaching the adapter calls.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (totalItemCount > 0 && dialog == null) {
						if (!isLastPage) {
							if (isInner ? inner_adapter.getDataSource()
									.size() >= 10 : outside_adapter.getDataSource()
									.size() >= 10) {
								// pageIndex is raised before the request so that the query asks
								// for the next page. The dialog's Cancel button undoes this
								// increase.
								pageIndex++;
								getSuiteCarpoolInfos();
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Parses one page of inner results and appends each non-null bean. A JSON error is only
	 * printed and leaves inners null, which is handled like an empty page. A successful parse
	 * clears isLastPage first. A non-empty page shorter than ten rows then sets it: for example, 7
	 * rows on page 2 set it and, since pageIndex is above 0, show a toast that all matches are
	 * loaded, while 10 rows leave paging open.
	 */
	private void SetInnerAdapter(String data) {
		List<InnerBean> inners = null;
		try {
			Gson gson = new Gson();
			inners = gson.fromJson(data, new TypeToken<List<InnerBean>>() {}.getType());
			isLastPage = false;
		} catch (Exception e) {
			System.out.println(e !=null ? e.getMessage() : "");
		}
		if (inners != null && inners.size() > 0) {
			if (inners.size() < 10 && !isLastPage) {
				isLastPage = true;
			}
			for (InnerBean bean : inners) {
				if (bean != null) {
					AddInnerItem(bean);
				}
			}
			
			if (isLastPage && pageIndex > 0) {
				Message message = myHandler.obtainMessage(0, "已加载完所有匹配的拼车信息");
				message.sendToTarget();
			}
		} else {
			// An empty page ends paging, and the toast depends on the page: none_carparpool on the
			// first page, none_more_carpool after that. If isLastPage is already set, nothing is
			// shown again.
			if (!isLastPage) {
				isLastPage = true;
				Message message = myHandler.obtainMessage(0);
				if (pageIndex <= 0)
					message.obj = getString(R.string.none_carparpool);
				else
					message.obj = getString(R.string.none_more_carpool);
				message.sendToTarget();
			}
		}
	}

	/**
	 * 追加显示短途区间的拼车信息列表
	 * 
	 * @param bean
	 */
	public void AddInnerItem(InnerBean bean) {
		// Turns one bean into the Bundle keys that the inner adapter and the click handler read.
		// Each risky getter has its own catch with a fallback, so one bad field still yields a
		// row. An exception outside those guards makes the outer catch drop only this row.
		try {
			Bundle data = new Bundle();
			data.putInt("type", 1);
			data.putInt("info_id", bean.getInfoId());
			try {
				data.putInt("user_id", bean.getUserId());
			} catch (Exception e) {
				data.putInt("user_id", 0);
			}
			data.putInt("info_type", bean.getInfoType());
			try {
				data.putString("leave_addr", bean.getLeavePlace());
			} catch (Exception e) {
				data.putString("leave_addr", "未设置出发地点");
			}
			try {
				data.putString("arrive_addr", bean.getArrivePlace());
			} catch (Exception e) {

			}
			
			try {
				// isBound copies the return flag. A flag of 1 picks the bound icon and any other
				// value the one-way icon; a failing getter falls back to 0 and one-way.
				data.putInt("isBound", bean.getReturnFlag());
				if(bean.getReturnFlag() == 1)
					data.putInt("return_point", R.drawable.bound);
				else
					data.putInt("return_point", R.drawable.one_way);
				
			} catch (Exception e) {
				data.putInt("isBound", 0);
				data.putInt("return_point",R.drawable.one_way);
			}

			data.putString("leave_date", bean.getLeaveDate());
			data.putString("leave_time", bean.getLeaveTime());

			// info_type was stored as an int just above, so the cast and unboxing hold. Value 1
			// means driver, and only a driver row gets a route line.
			if ((Integer) data.get("info_type") == 1) {
				data.putInt("image", R.drawable.driver_type);
				String route = "";
				try {
					// A null way info throws on trim and leaves route empty. The prefix is added
					// only when it is missing, so a route that already contains it is not doubled.
					route = bean.getWayInfo().trim();
					if (route != null && route.length() > 0
							&& !route.contains("途经：")) {
						route = "途经：" + route;
					}
				} catch (Exception e) {
				}
				data.putString("route", route);
			} else {
				data.putInt("image", R.drawable.passenger_type);
			}
			
			// The read-ids file is named after this screen's own info_id extra, with an i or o
			// prefix by mode, so each of the user's infos keeps its own read list.
			String readStr = "";
			if(isInner)
				readStr = FileHandler.readDataFromFile("i" + getIntent().getIntExtra("info_id", 0) + ".txt");
			else
				readStr = FileHandler.readDataFromFile("o" + getIntent().getIntExtra("info_id", 0) + ".txt");
			String id = String.valueOf(bean.getInfoId());
			if(readStr != null && readStr.length() > 0) {
				// Ids are compared as exact strings. For example, file content 12,15 marks bean 15
				// as read but not bean 1 or bean 5.
				String[] ids = readStr.split(",");
				if(ids != null && ids.length > 0) {
					boolean isRead = false;
					for(String data_id : ids) {
						if(id.equals(data_id)) {
							isRead = true;
							break;
						}
					}
					data.putBoolean("isRead", isRead);
				}
			}else {
				data.putBoolean("isRead", false);
			}
			
			//0.0米
			data.putInt("start_distance", 0);
			inner_adapter.getDataSource().add(data);
			inner_adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Handles a page the same way as SetInnerAdapter, but for cross-city results, and a successful
	 * parse does not clear isLastPage first.
	 */
	private void SetOutsideAdapter(String data) {
		ArrayList<OutsideBean> outsides = null;
		try {
			Gson gson = new Gson();
			outsides = gson.fromJson(data, new TypeToken<ArrayList<OutsideBean>>() {}.getType());
		} catch (Exception e) {
			System.out.println(e !=null && e.getMessage() != null ? e.getMessage() : "");
		}
		if (outsides != null && outsides.size() > 0) {
			if (outsides.size() < 10 && !isLastPage) {
				isLastPage = true;
			}
			for (OutsideBean bean : outsides) {
				if (bean != null) {
					AddOutsideItem(bean);
				}
			}
			
			if (isLastPage && pageIndex > 0) {
				Message message = myHandler.obtainMessage(0, "已加载完所有匹配的拼车信息");
				message.sendToTarget();
			}
		} else {
			if (!isLastPage) {
				isLastPage = true;
				Message message = myHandler.obtainMessage(0);
				if (pageIndex <= 0)
					message.obj = getString(R.string.none_carparpool);
				else
					message.obj = getString(R.string.none_more_carpool);
				message.sendToTarget();
			}
		}
	}

	/**
	 * 追加显示跨市的拼车信息列表
	 * 
	 * @param bean
	 */
	private void AddOutsideItem(OutsideBean bean) {
		// Builds the cross-city row Bundle with leave and arrive city names, the return icon under
		// bitmap and the route under content rather than route.
		try {
			Bundle data = new Bundle();
			data.putInt("type", 1);
			data.putInt("info_id", bean.getInfoId());
			try {
				data.putInt("user_id", bean.getUserId());
			} catch (Exception e) {
				data.putInt("user_id", 0);
			}
			data.putInt("info_type", bean.getInfoType());
			try {
				data.putString("leave_city", bean.getLeaveCityName());
			} catch (Exception e) {
				data.putString("leave_city", "");
			}
			try {
				data.putString("arrive_city", bean.getArriveCityName());
			} catch (Exception e) {
				data.putString("arrive_city", "");
			}
			try {
				data.putInt("isBound", bean.getReturnFlag());
				// An empty return date overrides the flag to 0, so flag 1 with an empty date gives
				// isBound 0 and the one-way icon. A null return date throws here, and the catch
				// also falls back to 0 and one-way.
				if(bean.getReturnDate().length() <= 0)
					data.putInt("isBound", 0);
				if(data.getInt("isBound") == 1)
					data.putInt("bitmap", R.drawable.bound);
				else
					data.putInt("bitmap", R.drawable.one_way);
			} catch (Exception e) {
				data.putInt("isBound", 0);
				data.putInt("bitmap", R.drawable.one_way);
			}
			
			try {
				data.putString("leave_date", bean.getLeaveDate());
			} catch (Exception e) {
				data.putString("leave_date", "");
			}
			
			data.putString("leave_time", bean.getLeaveTime());

			if ((Integer) data.get("info_type") == 1) {
				data.putInt("image", R.drawable.driver_type);
			} else {
				data.putInt("image", R.drawable.passenger_type);
			}
			
			// This trim has no inner guard, so a null way info throws and the outer catch skips
			// the whole row.
			String route = bean.getWayInfo().trim();
			if (route != null && route.length() > 0
					&& !route.contains("途经：")) {
				route = "途经：" + route;
			}
			data.putString("content", route);
			String readStr = "";
			if(isInner)
				readStr = FileHandler.readDataFromFile("i" + getIntent().getIntExtra("info_id", 0) + ".txt");
			else
				readStr = FileHandler.readDataFromFile("o" + getIntent().getIntExtra("info_id", 0) + ".txt");
			String id = String.valueOf(bean.getInfoId());
			if(readStr != null && readStr.length() > 0) {
				String[] ids = readStr.split(",");
				if(ids != null && ids.length > 0) {
					boolean isRead = false;
					for(String data_id : ids) {
						if(id.equals(data_id)) {
							isRead = true;
							break;
						}
					}
					data.putBoolean("isRead", isRead);
				}
			}else {
				data.putBoolean("isRead", false);
			}
			outside_adapter.getDataSource().add(data);
			outside_adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Passes the result to the caller through the static CommonHelper.intent: the caller's list
	 * index, resultCode 7 and the current unread count. onKeyDown stores the same intent on the
	 * Back key.
	 */
	public void OnBack(View v) {
		Intent intent = new Intent();
		intent.putExtra("index", getIntent().getIntExtra("index", 0));
		intent.putExtra("resultCode", 7);
		intent.putExtra("un_read_count", un_readCount);
		CommonHelper.intent = intent;
		finish();
	}
	
	public void onEdit(View v) {
		try {
			// Asks the service for the editable detail of this screen's own info, and the answer
			// comes back through onItemRefreshDataArrived with msgId 11. An info_type extra of 1
			// is passed as the driver flag. Only an exception thrown during this call reaches the
			// toast.
			SuiteService.getInstance().getEditCarpoolDetailInfo(v.getContext(), this.getIntent().getIntExtra("info_id", 0), isInner ? true : false, this.getIntent().getIntExtra("info_type", 1) == 1 ? true : false, this.getIntent().getIntExtra("index", 0));
		} catch (Exception e) {
			Toast.makeText(v.getContext(), this.getString(R.string.loadCapoolDetailFailed), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onSearch(View v) {
		// Both this action and onPublish replace this screen instead of stacking on top of it.
		startActivity(new Intent(v.getContext(), RouteSearch.class));
		finish();
	}
	
	public void onPublish(View v) {
		Intent intent = new Intent(v.getContext(), Publish.class);
		intent.putExtra("resultCode", 6);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 完成匹配，结束匹配通知
	 * 
	 * @param v
	 */
	public void FinishHandle(View v) {
		// Sends the end-of-match status for the info this screen was opened for. The caller's list
		// index is used as the position to report back.
		if(isInner)
			ChangeInnerInfoDeclareStatus(getIntent().getIntExtra("index", 0), getIntent().getIntExtra("info_id", 0));
		else
			ChangeOutsideInfoDeclareStatus(getIntent().getIntExtra("index", 0), getIntent().getIntExtra("info_id", 0));
	}
	
	public void NoSearchHandle(View v) {
		// Only switches to the empty layout. No request is sent, and the rows already loaded stay
		// in the adapter.
		lvResults.setVisibility(View.GONE);
		handleLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 进行下一页拼车信息的搜索
	 */
	private void getSuiteCarpoolInfos() {
		// Builds the query from intent extras and the current pageIndex, then shows the loading
		// dialog and sends the request. Both happen only when no dialog exists, so a second call
		// while a page is loading sends nothing. params is final, so the Refresh listener resends
		// exactly this query, page number included.
		final String params;
		if (isInner) {
			// info_type asks for the opposite role: a driver info (1) asks for 2 and anything else
			// asks for 1. A missing string extra is concatenated as the text null.
			params = "handleParams=sibu&pageIndex="
					+ pageIndex
					+ "&info_type="
					+ (getIntent().getIntExtra("info_type", 1) == 1 ? 2 : 1)
					+ "&userId="
					+ CommonHelper.user_id
					+ "&city_name="
					+ getIntent().getStringExtra("cityName")
					+ "&leave_addr="
					+ getIntent().getStringExtra("leave_addr")
					+ "&start_lati="
					+ getIntent().getStringExtra("start_lati")
					+ "&start_longi="
					+ getIntent().getStringExtra("start_longi")
					+ "&arrive_addr="
					+ getIntent().getStringExtra("arrive_addr")
					+ "&end_lati="
					+ getIntent().getStringExtra("end_lati")
					+ "&end_longi=" + getIntent().getStringExtra("end_longi");
		} else {
			// Cross-city queries send only the two city names, the user id, the opposite info_type
			// and the page.
			params = "handleParams=osbu&start_city_name="
					+ getIntent()
							.getStringExtra(
									"start_city_name")
					+ "&end_city_name="
					+ getIntent()
							.getStringExtra(
									"end_city_name")
					+ "&userId="
					+ CommonHelper.user_id
					+ "&info_type="
					+ (getIntent().getIntExtra("info_type", 1) == 1 ? 2 : 1)
					+ "&pageIndex=" + pageIndex;
		}
		
		if(dialog == null) {
			dialog =  new LoadingDataDialog(this, getLayoutInflater());
			dialog.setPromptContent("正在加载匹配的拼车信息...");
			dialog.btnRefresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Refresh keeps the dialog open, so scroll loads stay blocked while the same
					// request is retried.
					dialog.HiddenHandlerButton(true);
					dialog.setPromptContent("正在加载匹配的拼车信息...");
					SuiteService.getInstance().getSuiteCarpoolInfo(params);
				}
			});
			dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Cancel shows only after a failure; the failed page is asked for again on
					// the next scroll.
					if(pageIndex > 0) pageIndex--;
					DismissWatingInfo();
				}
			});
			dialog.show();
			// The dialog is assigned before the request goes out, so from here on the scroll
			// listener sees a load in flight.
			SuiteService.getInstance().getSuiteCarpoolInfo(params);
		}
	}
	
	private void DismissWatingInfo() {
		// dialog is reset to null only while it is showing. That null reset is what reopens paging
		// in getSuiteCarpoolInfos and onScroll.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * 短途拼车信息匹配状态改为匹配结束
	 * 
	 * @param position
	 * @param info_id
	 */
	public void ChangeInnerInfoDeclareStatus(final int position, final int info_id) {
		// Shows a progress dialog and asks the server, on a worker thread, to set the info's
		// declare status to 4. The local dialog shadows the loading-dialog field, so paging state
		// is unaffected, and Back dismisses it without stopping the thread. A reply containing
		// success sends code 5 with the position in arg1. A reply with fail or exception, an empty
		// reply and each URL error send a code 0 toast. A non-empty reply with none of these words
		// sends nothing.
		final ProgressDialog dialog = ProgressDialog.show(this, "", "正在修改拼车信息匹配状态...");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface diaInt, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null) {
					dialog.dismiss();
				}
				return false;
			}
		});
		dialog.show();
		// myHandler is rebuilt on the calling thread's looper, which is the main one when this is
		// reached from the FinishHandle click. The worker thread only posts to it.
		myHandler = new MyHandler(Looper.myLooper());
		new Thread() {

			@Override
			public void run() {
				String urlStr = "ModifyCityCarpoolServlet?handleParams=modifyDeclareStatus&p_info_id="
						+ info_id + "&p_declare_status=4";
				URLTool.request(urlStr, null, 512, new URLHandleListener() {

					@Override
					public void onURLLinkExcetpion(MalformedURLException e) {
						Message message = myHandler.obtainMessage(0, getString(R.string.MalformedURLException));
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLIOException(IOException e) {
						Message message = myHandler.obtainMessage(0, getString(R.string.IOException));
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnected(String data) {
						if(data.trim().length() > 0) {
							if(data.contains("success")) {
								Message message = myHandler.obtainMessage(5, "修改拼车信息匹配状态成功");
								message.arg1 = position;
								myHandler.sendMessage(message);
							}
							else if(data.contains("fail")) {
								Message message = myHandler.obtainMessage(0, "修改拼车信息匹配状态失败，请再试一次");
								myHandler.sendMessage(message);
							}else if(data.contains("exception")) {
								Message message = myHandler.obtainMessage(0, "修改拼车信息匹配状态发生异常，请再试一次");
								myHandler.sendMessage(message);
							}
						}else {
							Message message = myHandler.obtainMessage(0, "修改拼车信息匹配状态失败，请再试一次");
							myHandler.sendMessage(message);
						}
					}

					@Override
					public void onURLConnectFailed() {
						Message message = myHandler.obtainMessage(0, "修改拼车信息匹配失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException e) {
						Message message = myHandler.obtainMessage(0, getString(R.string.handlerTimeOut));
						myHandler.sendMessage(message);
					}});
					// Runs after URLTool.request returns, whatever the outcome.
					dialog.dismiss();
				}
			}.start();
		}
	
	/**
	 * 跨市拼车信息匹配状态改为匹配结束
	 * 
	 * @param position
	 * @param info_id
	 */
	public void ChangeOutsideInfoDeclareStatus(final int position, final int info_id) {
		// Works like ChangeInnerInfoDeclareStatus for cross-city infos, but posts to
		// ModifyCrossCityCarpoolServlet and reports success with code 6.
		final ProgressDialog dialog = ProgressDialog.show(this, "", "修改拼车信息匹配状态...");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface diaInt, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null) {
					dialog.dismiss();
				}
				return false;
			}
		});
		dialog.show();
		myHandler = new MyHandler(Looper.myLooper());
		new Thread() {

			@Override
			public void run() {
				String urlStr = "ModifyCrossCityCarpoolServlet?handleParams=modifyDeclareStatus&p_info_id="
						+ info_id + "&p_declare_status=4";
				URLTool.request(urlStr, null, 512, new URLHandleListener() {

					@Override
					public void onURLLinkExcetpion(MalformedURLException e) {
						Message message = myHandler.obtainMessage(0, getString(R.string.MalformedURLException));
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLIOException(IOException e) {
						Message message = myHandler.obtainMessage(0, getString(R.string.IOException));
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnected(String data) {
						if(data.trim().length() > 0) {
							if(data.contains("success")) {
								Message message = myHandler.obtainMessage(6, "修改拼车信息匹配状态成功");
								message.arg1 = position;
								myHandler.sendMessage(message);
							}
							else if(data.contains("fail")) {
								Message message = myHandler.obtainMessage(0, "修改拼车信息匹配状态失败，请再试一次");
								myHandler.sendMessage(message);
							}else if(data.contains("exception")) {
								Message message = myHandler.obtainMessage(0, "修改拼车信息匹配状态发生异常，请再试一次");
								myHandler.sendMessage(message);
							}
						}else {
							Message message = myHandler.obtainMessage(0, "修改拼车信息匹配状态失败，请再试一次");
							myHandler.sendMessage(message);
						}
					}

					@Override
					public void onURLConnectFailed() {
						Message message = myHandler.obtainMessage(0, "修改拼车信息匹配状态失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException e) {
						Message message = myHandler.obtainMessage(0, getString(R.string.handlerTimeOut));
						myHandler.sendMessage(message);
					}});
					dialog.dismiss();
				}
			}.start();
		}
	
	/**
	 * Runs once the server has confirmed status 4. It stores resultCode 5 and the caller's list
	 * index in CommonHelper.intent, then sets declare status 4 on the first bean in the shared
	 * CommonHelper.inners cache whose id matches this screen's info_id extra. A missing cache is
	 * created empty, and any failure during the scan is ignored so that finish still runs.
	 */
	private void UpdateInnerSuiteState(int index) {
		Intent inner_intent = new Intent();
		inner_intent.putExtra("index", index);
		inner_intent.putExtra("resultCode", 5);
		CommonHelper.intent = inner_intent;
		try {
			if(CommonHelper.inners == null) 
				CommonHelper.inners = new ArrayList<InnerBean>();
			int size = CommonHelper.inners.size();
			for(int i = 0; i<size; i++) {
				InnerBean inner = CommonHelper.inners.get(i);
				if(inner.getInfoId() == this.getIntent().getIntExtra("info_id", 0)) {
					CommonHelper.inners.get(i).setDeclareStatus(4);
					break;
				}
			}
		} catch (Exception e) {
		}
		finish();
	}
	
	/**
	 * Does the same as UpdateInnerSuiteState for the cross-city cache CommonHelper.outsides, also
	 * with resultCode 5.
	 */
	private void UpdateOutsideSuiteState(int index) {
		Intent outside_intent = new Intent();
		outside_intent.putExtra("index", index);
		outside_intent.putExtra("resultCode", 5);
		CommonHelper.intent = outside_intent;
		try {
			if(CommonHelper.outsides == null) 
				CommonHelper.outsides = new ArrayList<OutsideBean>();
			int size = CommonHelper.outsides.size();
			for(int i = 0; i<size; i++) {
				OutsideBean outside = CommonHelper.outsides.get(i);
				if(outside.getInfoId() == this.getIntent().getIntExtra("info_id", 0)) {
					CommonHelper.outsides.get(i).setDeclareStatus(4);
					break;
				}
			}
		} catch (Exception e) {
		}
		finish();
	}
	
	/**
	 * Appends the opened row's id to the read-ids file: content 12,15 with id 20 becomes 12,15,20,
	 * and a blank file becomes just 20. Ids are not deduplicated here; the message is posted only
	 * from a click on a row not yet flagged read. The row is flagged read and the badge counts
	 * down, and at zero or below it is clamped to 0 and hidden.
	 */
	private void UpdateInnerItemReadState(int index, int read_info_id) {
		String readStr = FileHandler.readDataFromFile("i" + getIntent().getIntExtra("info_id", 0) + ".txt");
		if(readStr != null && readStr.trim().length() > 0) {
			readStr = readStr + "," + read_info_id;
		}else {
			readStr = String.valueOf(read_info_id);
		}
		System.out.println(readStr);
		FileHandler.writeDataToFile("i" + getIntent().getIntExtra("info_id", 0) + ".txt", readStr);	
		inner_adapter.getDataSource().get(index).putBoolean("isRead", true);
		inner_adapter.notifyDataSetChanged();
		un_readCount--;
		if(un_readCount <= 0) {
			un_readCount = 0;
			btnUnRead.setVisibility(View.INVISIBLE);
		}else {
			btnUnRead.setVisibility(View.VISIBLE);
			btnUnRead.setText(String.valueOf(un_readCount));
		}
	}

	/**
	 * Does the same as UpdateInnerItemReadState for cross-city rows, using the o-prefixed file and
	 * the outside adapter.
	 */
	private void UpdateOutsideItemReadState(int index, int read_info_id) {
		String readStr = FileHandler.readDataFromFile("o" + getIntent().getIntExtra("info_id", 0) + ".txt");
		if(readStr != null && readStr.trim().length() > 0) {
			readStr = readStr + "," + read_info_id;
		}else {
			readStr = String.valueOf(read_info_id);
		}
		System.out.println(readStr);
		FileHandler.writeDataToFile("o" + getIntent().getIntExtra("info_id", 0) + ".txt", readStr);	
		outside_adapter.getDataSource().get(index).putBoolean("isRead", true);
		outside_adapter.notifyDataSetChanged();
		un_readCount--;
		if(un_readCount <= 0) {
			un_readCount = 0;
			btnUnRead.setVisibility(View.INVISIBLE);
		}else {
			btnUnRead.setVisibility(View.VISIBLE);
			btnUnRead.setText(String.valueOf(un_readCount));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back, stores the same result intent as OnBack before super handles the key and closes
		// the screen. Other keys pass straight through.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("index", getIntent().getIntExtra("index", 0));
			intent.putExtra("resultCode", 7);
			intent.putExtra("un_read_count", un_readCount);
			CommonHelper.intent = intent;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		// Clearing myHandler makes the service callbacks below drop their messages once the
		// activity is gone, because each of them checks it for null first.
		try {
			lvResults = null;
			myHandler = null;
			inner_adapter = null;
			outside_adapter = null;
			emptyLayout = null;
			handleLayout = null;
			btnUnRead = null;
			SuiteService.getInstance().destroy();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	/**
	 * Dispatches on what: 0 shows obj as a toast; 1 and 2 carry a cross-city or inner page as JSON
	 * text; 4 reports a failed request; 5 and 6 confirm a status change with the list index in
	 * arg1; 7 and 8 report an opened row with the position in arg1 and the info id in arg2.
	 */
	class MyHandler extends Handler  {
		
		public MyHandler(Looper looper) {
			super(looper);
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 0:
					if (msg.obj != null) {
						String toast = msg.obj.toString();
						if(toast != null && toast.trim().length() > 0)
							Toast.makeText(SuiteResult.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					DismissWatingInfo();
					// The data cases first close the loading dialog, which re-enables paging, and
					// then show the handle bar that case 4 hides.
					handleLayout.setVisibility(View.VISIBLE);
					// msg.obj is not null here, because onDataArrived posts codes 1 and 2 only
					// with a non-null obj.
					SetOutsideAdapter(msg.obj.toString());
					break;
				case 2:
					DismissWatingInfo();
					handleLayout.setVisibility(View.VISIBLE);
					SetInnerAdapter(msg.obj.toString());
					break;
				case 4:
					// On failure the loading dialog stays open with the error text and
					// HiddenHandlerButton(false) is called on it. Keeping dialog non-null stops
					// scrolling from starting another load.
					if(msg.obj != null && dialog != null) {
						dialog.setPromptContent(msg.obj.toString());
						dialog.HiddenHandlerButton(false);
					}
					handleLayout.setVisibility(View.GONE);
					break;
				case 5:
					UpdateInnerSuiteState(msg.arg1);
					break;
				case 6:
					UpdateOutsideSuiteState(msg.arg1);
					break;
				case 7:
					UpdateInnerItemReadState(msg.arg1, msg.arg2);
					break;
				case 8:
					UpdateOutsideItemReadState(msg.arg1, msg.arg2);
					break;
				}
			}
		}
	}
	@Override
	public void onDataArrived(Object obj, int msgId) {
		// Handles only msgId 0, a page result, and routes it by mode to handler code 2 (inner) or
		// 1 (cross-city), so parsing and list updates run on the handler's looper.
		switch(msgId) {
		case 0:
			if(isInner){
				if(myHandler != null && obj != null) 
					new CommonMethod().SendHandlerMessage(2, obj, myHandler);
			}else {
				if(myHandler != null && obj != null) 
					new CommonMethod().SendHandlerMessage(1, obj, myHandler);
			}
			break;
		}
	}
	
	/**
	 * Answers onEdit. msgId 11 with a null obj shows a toast that no detail was found; otherwise
	 * the bundle's data and info_id plus the row index open the Update screen. dataType sets the
	 * extras: 20 and 21 are inner, 22 and 23 are cross-city; 20 and 22 get info_type 1, 21 and 23
	 * get info_type 2; resultCode runs 1 to 4 in that order. Any other dataType starts Update
	 * without these three extras.
	 */
	@Override
	public void onItemRefreshDataArrived(final int index, Object obj,
			int msgId, final int dataType) {
		switch (msgId) {
		case 11:
			if (obj == null) {
				if(myHandler != null) 
					new CommonMethod().SendHandlerMessage(0, "未找到该拼车信息的详细数据", myHandler);
			} else {
				Intent intent = new Intent(this, Update.class);
				Bundle bundle = (Bundle) obj;
				intent.putExtra("data", bundle.getString("data"));
				intent.putExtra("info_id", bundle.getInt("info_id", 0));
				intent.putExtra("index", index);
				switch(dataType) {
				case 20:
				{
					intent.putExtra("info_type", 1);
					intent.putExtra("resultCode", 1);
					intent.putExtra("isInner", true);
					break;
				}
				case 21:
				{
					intent.putExtra("info_type", 2);
					intent.putExtra("resultCode", 2);
					intent.putExtra("isInner", true);
					break;
				}
				case 22:
				{
					intent.putExtra("info_type", 1);
					intent.putExtra("resultCode", 3);
					intent.putExtra("isInner", false);
					break;
				}
				case 23:
				{
					intent.putExtra("info_type", 2);
					intent.putExtra("resultCode", 4);
					intent.putExtra("isInner", false);
					break;
				}
				}
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	public void onDataEmpty(String emptyMessage, int msgId) {
		// An empty result from the service only shows its message as a toast through code 0.
		if(myHandler != null) 
			new CommonMethod().SendHandlerMessage(0, emptyMessage, myHandler);
	}

	@Override
	public void onRequestFailed(String message, int msgId) {
		// Posts the message twice: once as a toast under code 0, and once under code 4, which
		// writes it into the open loading dialog.
		if(myHandler != null) {
			new CommonMethod().SendHandlerMessage(0, message, myHandler);
			new CommonMethod().SendHandlerMessage(4, message, myHandler);
		}
	}
}
