/*
 * Shows one carpool search as a paged list, either the inner (in-city) form or the outside
 * (city-to-city) form, chosen by the "isInner" intent extra. CarpoolInfosSearch builds a query
 * string from the intent extras for the current pageIndex and hands it to the SearchService
 * singleton, with this activity registered as its delegate. The delegate callbacks post codes to
 * MyHandler, which dismisses the loading dialog, parses the JSON page into beans and appends one
 * Bundle row per bean to the active adapter. Scrolling to the bottom requests the next page. A
 * page with fewer than 10 items, or none, ends paging and appends a single prompt row.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import isky.app.config.MyApp;
import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.SearchService;
import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;
import isky.entity.bean.User;
import isky.help.tool.CommonMethod;
import isky.user.owner.view.LoadingDataDialog;
import isky.view.adapter.NeiInnerListAdapter;
import isky.view.adapter.OutsideListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchResult extends Activity implements UIDataInterface {
	private MyHandler myHandler;
	private ListView lvResults;
	/**
	 * Zero-based page number sent with each request; 0 also picks the "nothing found" text over
	 * the "no more" text when a page comes back empty.
	 */
	private int pageIndex = 0;
	/**
	 * Set once a short, empty or unparsable page arrives; while true, scrolling requests no
	 * further pages.
	 */
	private boolean isLastPage = false;
	/**
	 * Non-null while a request's loading dialog exists; onScroll treats a showing dialog as a page
	 * still in flight.
	 */
	private LoadingDataDialog dialog;
	/**
	 * Selects which adapter exists and is used; the other adapter stays null for the activity's
	 * life.
	 */
	private boolean isInner = true;
	/**
	 * Becomes true when the prompt row is appended; from then on no result rows are added, so the
	 * prompt stays the last row.
	 */
	private boolean isAdd = false;
	private NeiInnerListAdapter inner_adapter;
	private OutsideListAdapter outside_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		InstanceViews();
		InitViews();
		SetViewListener();
	}

	private void InstanceViews() {
		lvResults = (ListView) findViewById(R.search_result_id.lvResults);
	}

	private void InitViews() {
		// The handler runs on the looper of the thread calling onCreate, so all adapter and dialog
		// changes triggered by the delegate callbacks happen there.
		myHandler = new MyHandler(Looper.myLooper());
		// Service results reach this activity only through this delegate field, so it must be set
		// before the first CarpoolInfosSearch call below.
		SearchService.getInstance().delegate = this;
		this.isInner = this.getIntent().getBooleanExtra("isInner", true);
		if (this.isInner) {
			inner_adapter = new NeiInnerListAdapter(SearchResult.this,
					getLayoutInflater(),
					new ArrayList<Bundle>());
			lvResults.setAdapter(inner_adapter);
			CarpoolInfosSearch();
		} else {
			outside_adapter = new OutsideListAdapter(SearchResult.this,
					getLayoutInflater(),
					new ArrayList<Bundle>());
			lvResults.setAdapter(outside_adapter);
			CarpoolInfosSearch();
		}
	}

	private void SetViewListener() {
		lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Only rows whose "type" is 1 (or 3 in the inner list) open the detail screen;
				// prompt rows have type 2 and fall to default, doing nothing. A row with info_type
				// 1 opens as a driver entry, any other value as a passenger entry.
				if (isInner) {
					try {
						Bundle bundle = inner_adapter.getDataSource()
								.get(position);
						switch (bundle.getInt("type", 0)) {
						case 1:
							Intent intent1 = new Intent(SearchResult.this,
									CarpoolDetailInfo.class);
							intent1.putExtra("info_id", bundle.getInt("info_id"));
							intent1.putExtra("isInner", isInner);
							intent1.putExtra("isDriver", bundle.getInt("info_type") == 1 ? true
									: false);
							startActivity(intent1);
							break;
						case 3:
							Intent intent11 = new Intent(SearchResult.this,
									CarpoolDetailInfo.class);
							intent11.putExtra("info_id", bundle.getInt("info_id"));
							intent11.putExtra("isInner", isInner);
							intent11.putExtra("isDriver", bundle.getInt("info_type") == 1 ? true
									: false);
							startActivity(intent11);
							break;
						default:
							break;
						}
					} catch (Exception e) {
						Toast.makeText(SearchResult.this,
								R.string.loadCapoolDetailFailed, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					try {
						Bundle bundle = outside_adapter.getDataSource()
								.get(position);
						switch (bundle.getInt("type", 0)) {
						case 1:
							Intent intent1 = new Intent(SearchResult.this,
									CarpoolDetailInfo.class);
							intent1.putExtra("info_id", bundle.getInt("info_id"));
							intent1.putExtra("isInner", isInner);
							intent1.putExtra("isDriver", bundle.getInt("info_type") == 1 ? true
									: false);
							startActivity(intent1);
							break;
						default:
							break;
						}
					} catch (Exception e) {
						Toast.makeText(SearchResult.this,
								SearchResult.this
										.getString(R.string.loadCapoolDetailFailed),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		lvResults.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Load the next page once the end of the list is reached
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// Paging needs the last row visible, a non-empty list, no last page yet, no
					// page still loading (its dialog showing), and at least 10 rows in the
					// adapter, 10 being the page size the parsers check. With 9 rows, for
					// example, no further page is requested.
					if (totalItemCount > 0 && !isLastPage && (dialog == null || !dialog.isShowing())
							&& (isInner ? inner_adapter.getDataSource().size() >= 10
									: outside_adapter.getDataSource().size() >= 10)) {
						// CarpoolInfosSearch opens a new dialog because the previous response
						// dismissed the old one, and that dialog blocks further paging until this
						// page answers.
						pageIndex++;
						CarpoolInfosSearch();
					}
				}
			}
		});
	}

	/**
	 * Parses one inner page and appends its rows. A parse failure or an empty list ends paging,
	 * adds the prompt once and queues a code 0 toast. Otherwise a page of 7 items sets isLastPage
	 * and adds the prompt, while a page of 10 leaves paging open.
	 */
	private void SetInnerAdapter(String jsonObj) {
		List<InnerBean> list = null;
		try {
			list = new Gson().fromJson(jsonObj,
					new TypeToken<List<InnerBean>>() {
					}.getType());
			isLastPage = false;
		} catch (Exception e) {
			System.out.println(e != null ? e.getMessage() : "");
			isLastPage = true;
		}

		if (list == null || list.size() <= 0) {
			isLastPage = true;
			if (isLastPage && !isAdd) {
				isAdd = true;
				AddPromptItem();
			}
			Message msg = myHandler.obtainMessage(0);
			msg.obj = (pageIndex <= 0) ? this
					.getString(R.string.none_carparpool) : this
					.getString(R.string.none_more_carpool);
			msg.sendToTarget();
			return;
		}
		for (InnerBean bean : list) {
			// Skips every row once the prompt exists, and also skips null elements in the parsed
			// list.
			if (bean != null && !isAdd) {
				AddInnerItem(bean);
			}
		}
		if (list.size() < 10) {
			isLastPage = true;
		} else {
			isLastPage = false;
		}
		if (isLastPage && !isAdd) {
			isAdd = true;
			AddPromptItem();
		}
	}

	/**
	 * Converts one InnerBean into a type 1 row. Each optional getter has its own catch so a
	 * missing value gets a default, such as user_id 0 or isBound 0 with the one_way icon. A throw
	 * outside those catches, such as from getInfoId, drops the whole row silently through the
	 * outer catch.
	 */
	public void AddInnerItem(InnerBean bean) {
		try {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putInt("info_id", bean.getInfoId());
			try {
				bundle.putInt("user_id", bean.getUserId());
			} catch (Exception e2) {
				bundle.putInt("user_id", 0);
			}
			bundle.putInt("info_type", bean.getInfoType());
			try {
				bundle.putString("leave_addr", bean.getLeavePlace());
			} catch (Exception e) {
				bundle.putString("leave_addr", "未设置出发地点");
			}
			try {
				bundle.putString("arrive_addr", bean.getArrivePlace());
			} catch (Exception e) {
			}
			try {
				bundle.putInt("isBound", bean.getReturnFlag());
				// returnFlag 1 selects the bound icon; any other value selects one_way.
				if (bean.getReturnFlag() == 1) {
					bundle.putInt("return_point", R.drawable.bound);
				} else {
					bundle.putInt("return_point", R.drawable.one_way);
				}
			} catch (Exception e) {
				bundle.putInt("isBound", 0);
				bundle.putInt("return_point", R.drawable.one_way);
			}
			bundle.putString("leave_date", bean.getLeaveDate());
			bundle.putString("leave_time", bean.getLeaveTime());
			if (bundle.getInt("info_type") == 1) {
				bundle.putInt("image", R.drawable.driver_type);
				String str = "";
				// Only driver rows (info_type 1) get a route. A null way info throws on trim and
				// leaves the route as "". Text is given the "途经：" prefix once, unless it already
				// contains it.
				try {
					str = bean.getWayInfo().trim();
					if (str != null && str.length() > 0
							&& !str.contains("途经：")) {
						str = "途经：" + str;
					}
				} catch (Exception e) {
				}
				bundle.putString("route", str);
			} else {
				bundle.putInt("image", R.drawable.passenger_type);
			}
			// A distance of -1 is stored for every row built here.
			bundle.putInt("start_distance", -1);
			inner_adapter.getDataSource().add(bundle);
			inner_adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * The type 2 row reuses the original search criteria from the intent, so the prompt shows what
	 * was searched. It always goes into inner_adapter.
	 */
	private void AddPromptItem() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		bundle.putString("leave_addr",
				this.getIntent().getStringExtra("leave_addr"));
		bundle.putString("arrive_addr",
				this.getIntent().getStringExtra("arrive_addr"));
		bundle.putInt("info_type",
				this.getIntent().getIntExtra("info_type", 0));
		bundle.putString("city_name",
				this.getIntent().getStringExtra("city_name"));
		inner_adapter.getDataSource().add(bundle);
		inner_adapter.notifyDataSetChanged();
	}

	/**
	 * Outside counterpart of SetInnerAdapter, with the same 10-item page rule and the same
	 * one-time prompt and toast. Unlike the inner form, isLastPage is only reset to false after a
	 * non-empty list is confirmed.
	 */
	private void SetOutsideAdapter(String jsonObj) {
		ArrayList<OutsideBean> list = null;
		try {
			list = new Gson().fromJson(jsonObj,
					new TypeToken<ArrayList<OutsideBean>>() {
					}.getType());
		} catch (Exception e) {
			System.out.println((e != null && e.getMessage() != null) ? e
					.getMessage() : "");
			isLastPage = true;
		}

		if (list == null || list.size() <= 0) {
			isLastPage = true;
			if (isLastPage && !isAdd) {
				isAdd = true;
				AddOutsidePromptItem();
			}
			Message msg = myHandler.obtainMessage(0);
			msg.obj = (pageIndex <= 0) ? this
					.getString(R.string.none_carparpool) : this
					.getString(R.string.none_more_carpool);
			msg.sendToTarget();
			return;
		}
		isLastPage = false;
		for (OutsideBean bean : list) {
			if (bean != null && !isAdd) {
				AddOutsideItem(bean);
			}
		}
		if (list.size() < 10) {
			isLastPage = true;
		} else {
			isLastPage = false;
		}
		if (isLastPage && !isAdd) {
			isAdd = true;
			AddOutsidePromptItem();
		}
	}

	private void AddOutsideItem(OutsideBean bean) {
		try {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putInt("info_id", bean.getInfoId());
			try {
				bundle.putInt("user_id", bean.getUserId());
			} catch (Exception e3) {
				bundle.putInt("user_id", 0);
			}
			bundle.putInt("info_type", bean.getInfoType());
			try {
				bundle.putString("leave_city", bean.getLeaveCityName());
			} catch (Exception e2) {
				bundle.putString("leave_city", "");
			}
			try {
				bundle.putString("arrive_city", bean.getArriveCityName());
			} catch (Exception e1) {
				bundle.putString("arrive_city", "");
			}
			try {
				bundle.putInt("isBound", bean.getReturnFlag());
				// An empty return date forces isBound to 0 even when returnFlag is 1. A null
				// return date throws here and lands in the catch with isBound 0 and the one_way
				// icon.
				if (bean.getReturnDate().length() <= 0) {
					bundle.putInt("isBound", 0);
				}
				if (bundle.getInt("isBound") == 1) {
					bundle.putInt("bitmap", R.drawable.bound);
				} else {
					bundle.putInt("bitmap", R.drawable.one_way);
				}
			} catch (Exception e) {
				bundle.putInt("isBound", 0);
				bundle.putInt("bitmap", R.drawable.one_way);
			}
			try {
				bundle.putString("leave_date", bean.getLeaveDate());
			} catch (Exception e) {
				bundle.putString("leave_date", "");
			}
			if (bundle.getInt("info_type") == 1) {
				bundle.putInt("image", R.drawable.driver_type);
			} else {
				bundle.putInt("image", R.drawable.passenger_type);
			}
			bundle.putString("leave_time", bean.getLeaveTime());
			// getWayInfo is not wrapped in its own catch here, so a null value throws and drops
			// the whole row through the outer catch.
			String str = bean.getWayInfo().trim();
			if (str != null && str.length() > 0 && !str.contains("途经：")) {
				str = "途经：" + str;
			}
			bundle.putString("content", str);
			outside_adapter.getDataSource().add(bundle);
			outside_adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * City names from the intent fill the leave_addr and arrive_addr keys, so the adapter can read
	 * prompt rows in both lists by the same keys.
	 */
	private void AddOutsidePromptItem() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		bundle.putString("leave_addr",
				this.getIntent().getStringExtra("start_city_name"));
		bundle.putString("arrive_addr",
				this.getIntent().getStringExtra("end_city_name"));
		bundle.putInt("info_type",
				this.getIntent().getIntExtra("info_type", 0));
		outside_adapter.getDataSource().add(bundle);
		outside_adapter.notifyDataSetChanged();
	}

	public void OnBack(View v) {
		this.finish();
	}

	/**
	 * Sends one request for the current pageIndex. Intent extras are joined into the query string
	 * as given, and a missing string extra appears as "null".
	 */
	private void CarpoolInfosSearch() {
		String params = "";
		if (isInner) {
			params = "handleParams=innerSearch&pageIndex="
					+ pageIndex
					+ "&city_name="
					+ getIntent().getStringExtra("city_name")
					+ "&leave_addr="
					+ getIntent().getStringExtra("leave_addr")
					+ "&leave_addr_lati="
					+ getIntent().getStringExtra("leave_addr_lati")
					+ "&leave_addr_longi="
					+ getIntent().getStringExtra("leave_addr_longi")
					+ "&arrive_addr="
					+ getIntent().getStringExtra("arrive_addr")
					+ "&arrive_addr_lati="
					+ getIntent().getStringExtra("arrive_addr_lati")
					+ "&arrive_addr_longi="
					+ getIntent().getStringExtra("arrive_addr_longi")
					+ "&info_type="
					+ getIntent().getIntExtra("info_type", 0);
		} else {
			params = "handleParams=outsideSearch&pageIndex="
					+ pageIndex
					+ "&start_city_name="
					+ getIntent().getStringExtra("start_city_name")
					+ "&end_city_name="
					+ getIntent().getStringExtra("end_city_name")
					+ "&info_type="
					+ getIntent().getIntExtra("info_type", 0);
		}
		final String toParams = params;
		// A dialog is only built when none exists. Its Refresh handler captures toParams from this
		// call, so a retry resends the page that created the dialog.
		if (dialog == null) {
			dialog = new LoadingDataDialog(this, this.getLayoutInflater());
			dialog.setPromptContent("正在从服务器上获取数据...");
			dialog.btnRefresh.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Hiding the buttons and changing the text puts the dialog back into its
					// loading state before the request is resent.
					dialog.HiddenHandlerButton(true);
					dialog.setPromptContent("正在加载,请稍候...");
					SearchService.getInstance().getCarpoolInfos(toParams);
				}
			});

			dialog.btnCancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Cancelling dismisses the dialog and clears the field, which lets onScroll
					// request pages again.
					DismissWatingInfo();
				}
			});

			dialog.show();
		}
		// The request is sent on every call, even when an existing dialog was reused rather than
		// shown anew.
		SearchService.getInstance().getCarpoolInfos(params);
	}

	/**
	 * The field is cleared only if the dialog was showing; a hidden dialog stays referenced, so
	 * CarpoolInfosSearch will reuse it and not show a new one.
	 */
	private void DismissWatingInfo() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * An adapter with login_status -1, combined with a logged-in user whose id is positive, opens
	 * Publish. Setting the status to 1 first stops Publish from reopening on every later restart.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if (inner_adapter != null) {
			if (inner_adapter.login_status == -1) {
				User loginUser = ((MyApp) getApplication()).loginUser;
				if (loginUser != null && loginUser.getUserId() > 0) {
					inner_adapter.login_status = 1;
					startActivity(new Intent(SearchResult.this, Publish.class));
				}
			}
		}

		if (outside_adapter != null) {
			if (outside_adapter.login_status == -1) {
				User loginUser = ((MyApp) getApplication()).loginUser;
				if (loginUser != null && loginUser.getUserId() > 0) {
					outside_adapter.login_status = 1;
					startActivity(new Intent(SearchResult.this, Publish.class));
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Errors during cleanup are swallowed so super.onDestroy always runs.
		try {
			lvResults = null;
			myHandler = null;
			inner_adapter = null;
			outside_adapter = null;
			SearchService.getInstance().destroy();
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public void onDataArrived(Object obj, int type) {
		switch (type) {
		case 1:
			if (isInner) {
				if (obj != null) {
					Message msg = myHandler.obtainMessage(2, obj.toString());
					msg.sendToTarget();
				}
			} else {
				if (obj != null) {
					Message msg = myHandler.obtainMessage(1, obj.toString());
					msg.sendToTarget();
				}
			}
			break;
		}
	}

	@Override
	public void onDataEmpty(String info, int type) {
		// Code 3 is queued before code 0, so the handler dismisses the dialog before showing the
		// toast.
		new CommonMethod().SendHandlerMessage(3, info, myHandler);
		new CommonMethod().SendHandlerMessage(0, info, myHandler);
	}

	@Override
	public void onRequestFailed(String info, int type) {
		// After the toast, the failure text is also shown in the loading dialog with its Refresh
		// and Cancel buttons, unless the prompt row already ends the list.
		new CommonMethod().SendHandlerMessage(0, info, myHandler);
		if (!isAdd) {
			Message msg = myHandler.obtainMessage();
			msg.what = 4;
			msg.obj = info;
			msg.sendToTarget();
		}
	}

	@Override
	public void onItemRefreshDataArrived(int curIndex, Object obj, int type,
			int number) {
	}

	/**
	 * Message codes: 0 toast, 1 outside results, 2 inner results,
	 * 3 dismiss loading dialog, 4 show failure in loading dialog.
	 */
	class MyHandler extends Handler {

		public MyHandler(Looper Loop) {
			super(Loop);
		}

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			// Codes 1 and 2 dismiss the dialog before parsing, so the paging check in onScroll
			// sees no request in flight once rows are added. Code 0 ignores null or blank text.
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 0:
					if (msg.obj != null) {
						String str = msg.obj.toString();
						if (str != null && str.trim().length() > 0) {
							Toast.makeText(SearchResult.this,
									msg.obj.toString(), Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				case 1:
					DismissWatingInfo();
					SetOutsideAdapter(msg.obj.toString());
					break;
				case 2:
					DismissWatingInfo();
					SetInnerAdapter(msg.obj.toString());
					break;
				case 3:
					DismissWatingInfo();
					break;
				case 4:
					// Case 4 shows the failure in the loading dialog, unless it was cancelled.
					if (msg.obj != null && dialog != null) {
						dialog.setPromptContent(msg.obj.toString());
						dialog.HiddenHandlerButton(false);
					}
					break;
				}
			}
		}
	}
}
