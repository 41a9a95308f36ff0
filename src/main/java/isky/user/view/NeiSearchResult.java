/*
 * Shows carpool search results in two ViewPager pages, a same-city list and a cross-city list,
 * each loaded page by page from NeiCarpoolService. The activity makes itself the service's
 * delegate. Replies come back through the UIDataInterface callbacks and are forwarded to
 * MyHandler, which parses the JSON with Gson into beans and appends each one to its list adapter
 * as a Bundle. The dialog field doubles as the in-flight guard: a request is sent only while it is
 * null, and it is cleared when data arrives, on cancel, and on page changes. Each list keeps its
 * own page index and last-page flag, and scrolling to the bottom advances them.
 */
package isky.user.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import isky.app.config.MyApp;
import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.NeiCarpoolService;
import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;
import isky.entity.bean.User;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.user.owner.view.LoadingDataDialog;
import isky.view.adapter.CrossCityListAdapter;
import isky.view.adapter.NeiInnerListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 同城拼车查询出来的结果 <b>说明</b>
 */
@SuppressLint("HandlerLeak")
public class NeiSearchResult extends Activity implements UIDataInterface {
	/**
	 * 重新搜索
	 */
	private Button btnSearch;
	/**
	 * 我要发布
	 */
	private Button btnPublish;
	/**
	 * 分页
	 */
	private ViewPager viewPager;
	/**
	 * 显示的视图view集合。
	 */
	private ArrayList<View> searchResultViews = new ArrayList<View>();
	/**
	 * 同城拼车view
	 */
	private View innerView;
	/**
	 * 显示同城拼车信息list
	 */
	private ListView lvInners;
	/**
	 * 同城拼车list适配器
	 */
	private NeiInnerListAdapter inner_adapter;
	/**
	 * 当前的页码
	 */
	private int inner_pageIndex = 0;
	/**
	 * 判断是否同城拼车信息最后一页了
	 */
	private boolean isInnerLast = false;

	/**
	 * 跨城拼车view
	 */
	private View outsideView;
	/**
	 * 显示异程拼车信息list
	 */
	private ListView lvOutsides;
	/**
	 * 异城拼车list适配器
	 */
	private CrossCityListAdapter outside_adapter;
	/**
	 * 当前的页码
	 */
	private int outside_pageIndex = 0;
	/**
	 * 判断是否跨城拼车信息最后一页了
	 */
	private boolean isOutsideLast = false;
	/**
	 * 主要用于处理加载到的用户信息或加载信息是出现的错误显示
	 */
	private MyHandler myHandler;
	/**
	 * 加载状态的显示提示框
	 */
	private LoadingDataDialog dialog;
	/**
	 * 登录状态。0 不发布信息到查询，1 直接到发布界面， -1跳转到登录界面并等待登录结束后跳转到发布界面。
	 */
	private int login_status = 0;

	/**
	 * InstanceViews must run first, because both later steps dereference the views it looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nei_result);
		InstanceViews();
		InitViews();
		SetViewListener();
	}

	/**
	 * 实例化界面视图
	 */
	private void InstanceViews() {
		btnSearch = (Button) findViewById(R.nei_result_id.btnSearch);
		btnPublish = (Button) findViewById(R.nei_result_id.btnPublish);
		viewPager = (ViewPager) findViewById(R.nei_result_id.viewPager);
		// Both page views are inflated without a parent so MyPagerAdapter can add them to the
		// ViewPager itself.
		innerView = getLayoutInflater().inflate(R.layout.nei_inner_result, null);
		lvInners = (ListView) innerView.findViewById(R.nei_inner_result_id.lvInners);
		outsideView = getLayoutInflater().inflate(R.layout.nei_outside_result, null);
		lvOutsides = (ListView) outsideView.findViewById(R.nei_outside_result_id.lvOutsides);
	}

	/**
	 * 初始化一些常量和视图控件
	 */
	private void InitViews() {
		// The handler is bound to the looper of the thread running onCreate, the main thread, so
		// list updates and toasts triggered by the service callbacks are applied there.
		myHandler = new MyHandler(Looper.myLooper());
		// 设置服务对象的回调
		NeiCarpoolService.getInstance().delegate = this;
		// 若是免费发布显示的“随便看看”界面
		boolean isFree = getIntent().getBooleanExtra("isFree", false);
		NeiCarpoolService.getInstance().delegate = this;
		// Free mode only changes the title, hides the re-search button and restyles the publish
		// button; the lists load the same way.
		if (isFree) {
			((TextView) findViewById(R.nei_result_id.tvTitle)).setText("随便看看");
			btnSearch.setVisibility(View.GONE);
			btnPublish.setBackgroundResource(R.drawable.free_publish_btn_bg);
		}
		// Index 0 is the same-city view and index 1 the cross-city view; onPageSelected,
		// InnerCarpool and OutsideCarpool all rely on this order.
		searchResultViews.add(innerView);
		searchResultViews.add(outsideView);
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(listener);

		// 显示同城拼车信息
		inner_adapter = new NeiInnerListAdapter(this, getLayoutInflater(), new ArrayList<Bundle>());
		lvInners.setAdapter(inner_adapter);
		// Only the same-city list is requested at start, for page index 0; the cross-city list
		// waits until its page is first selected.
		NeiCarpoolInfoSearch(1);

		// 显示跨城拼车信息
		outside_adapter = new CrossCityListAdapter(this, getLayoutInflater(), new ArrayList<Bundle>());
		// The cross-city adapter starts empty, so the size check in onPageSelected or
		// OutsideCarpool triggers its first load.
		lvOutsides.setAdapter(outside_adapter);
	}

	/**
	 * 设置视图控监听器
	 */
	private void SetViewListener() {
		// 同城拼车item单击监听
		lvInners.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				try {
					Bundle data = inner_adapter.getDataSource().get(pos);
					// Rows built by AddInnerItem carry type 1, so they take the first case; any
					// other type does nothing.
					switch (data.getInt("type")) {
					case 1:
					case 3:
						// 同城拼车
						Intent innerDetailIntent = new Intent(NeiSearchResult.this, CarpoolDetailInfo.class);
						innerDetailIntent.putExtra("info_id", data.getInt("info_id"));
						innerDetailIntent.putExtra("isInner", true);
						// info_type 1 marks a driver's offer, the same test AddInnerItem uses to
						// pick the driver image; a missing key reads as 0 and counts as a
						// passenger.
						innerDetailIntent.putExtra("isDriver", data.getInt("info_type") == 1);
						startActivity(innerDetailIntent);
						break;

					default:
						break;
					}
				} catch (Exception e) {
					Toast.makeText(NeiSearchResult.this, R.string.loadCapoolDetailFailed, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 同城拼车加载更多
		lvInners.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires on every scroll callback while the last row is visible, not only once per
				// arrival at the bottom. totalItemCount > 0 keeps an empty list from paging before
				// the first page has arrived, and the page advances only when no dialog is up, as
				// NeiCarpoolInfoSearch sends the request only then.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// Example: with 10 rows loaded and rows 4 to 9 on screen, 4 + 6 == 10, so page
					// index 1 is requested.
					if (totalItemCount > 0 && !isInnerLast && dialog == null) {
						inner_pageIndex++;
						NeiCarpoolInfoSearch(1);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
		// 跨城拼车item单击监听
		lvOutsides.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Unlike the same-city handler, this lookup sits outside the try, so a bad
				// position is not caught here.
				Bundle data = outside_adapter.getDataSource().get(pos);
				try {
					switch (data.getInt("type")) {
					case 1:
						// 跨城拼车
						Intent outsideDetailIntent = new Intent(NeiSearchResult.this, CarpoolDetailInfo.class);
						outsideDetailIntent.putExtra("info_id", data.getInt("info_id"));
						outsideDetailIntent.putExtra("isInner", false);
						// With the default of 1, a row lacking info_type counts as a driver's
						// offer, whereas the same-city handler counts it as a passenger's.
						outsideDetailIntent.putExtra("isDriver", data.getInt("info_type", 1) == 1);
						startActivity(outsideDetailIntent);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					Toast.makeText(NeiSearchResult.this, getString(R.string.loadCapoolDetailFailed), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// 跨城拼车加载更多
		lvOutsides.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Same bottom-of-list test as the same-city list, driving outside_pageIndex and a
				// type 2 request.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (totalItemCount > 0 && !isOutsideLast && dialog == null) {
						outside_pageIndex++;
						NeiCarpoolInfoSearch(2);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
	}

	/**
	 * 设置同城拼车适配器
	 * 
	 * @param data
	 *            信息集合
	 */
	private void SetInnerAdapter(String data) {
		// Parses one page of the same-city reply and appends it. A page with fewer than 10 items
		// marks the list finished: 7 items are appended, and from page index 1 on a no-more toast
		// follows. An empty or unparsable reply marks it finished once, with the none-found toast
		// on page 0 and the no-more toast after that.
		List<InnerBean> inners = null;
		try {
			Gson mGson = new Gson();
			inners = mGson.fromJson(data, new TypeToken<List<InnerBean>>() {
			}.getType());
			// The flag is reset only after a successful parse. A reply Gson rejects leaves inners
			// null and falls into the empty branch below.
			isInnerLast = false;
		} catch (Exception e) {
			System.out.println(e != null ? e.getMessage() : "");
		}
		if (inners != null && inners.size() > 0) {
			if (inners.size() < 10 && !isInnerLast) {
				isInnerLast = true;
			}
			for (InnerBean item : inners) {
				if (item != null) {
					AddInnerItem(item);
				}
			}
			// No toast is shown on page 0, so a short first page simply shows its rows.
			if (isInnerLast && inner_pageIndex > 0) {
				Message msg = myHandler.obtainMessage(0, getString(R.string.none_more_carpool));
				msg.sendToTarget();
			}
		} else {
			// This check keeps repeated empty replies from toasting more than once.
			if (!isInnerLast) {
				isInnerLast = true;
				Message msg = myHandler.obtainMessage(0);
				if (inner_pageIndex <= 0) {
					msg.obj = getString(R.string.none_carparpool);
				} else {
					msg.obj = getString(R.string.none_more_carpool);
				}
				msg.sendToTarget();
			}
		}
	}

	/**
	 * 同城拼车列表数据填充
	 * 
	 * @param item
	 *            数据源item数据
	 */
	@SuppressWarnings("deprecation")
	public void AddInnerItem(InnerBean item) {
		// Converts one bean into a Bundle appended to the same-city data source; the click handler
		// reads its type, info_id and info_type. Optional fields have fallbacks in their own try
		// blocks. An exception outside those blocks skips the whole item, because the add is the
		// last step.
		try {
			Bundle data = new Bundle();
			data.putInt("type", 1);
			data.putInt("info_id", item.getInfoId());
			try {
				data.putInt("user_id", item.getUserId());
			} catch (Exception e) {
				data.putInt("user_id", 0);
			}
			data.putInt("info_type", item.getInfoType());
			try {
				data.putString("leave_addr", item.getLeavePlace());
			} catch (Exception e) {
				data.putString("leave_addr", "未设置出发地点");
			}
			try {
				data.putString("arrive_addr", item.getArrivePlace());
			} catch (Exception e) {

			}
			try {
				// A return flag of 1 selects the bound drawable, and any other value selects
				// one_way.
				data.putInt("isBound", item.getReturnFlag());
				if (item.getReturnFlag() == 1) {
					data.putInt("return_point", R.drawable.bound);
				} else {
					data.putInt("return_point", R.drawable.one_way);
				}
			} catch (Exception e) {
				data.putInt("isBound", 0);
				data.putInt("return_point", R.drawable.one_way);
			}

			data.putString("leave_date", item.getLeaveDate());
			data.putString("leave_time", item.getLeaveTime());
			// Only driver offers get a route string; passenger rows carry no route key.
			if (data.getInt("info_type") == 1) {
				data.putInt("image", R.drawable.driver_type);
				String route = "";
				try {
					route = item.getWayInfo().trim();
					// The prefix is added only when absent, so text that already contains it is
					// not doubled. A null way-info reads as empty.
					if (null != route && route.length() > 0 && !route.contains("途经：")) {
						route = "途经：" + route;
					}
				} catch (Exception e) {

				}
				data.putString("route", route);
			} else {
				data.putInt("image", R.drawable.passenger_type);
			}
			data.putInt("start_distance", item.getStartDistance());
			// notifyDataSetChanged runs once per item, so a page of 10 items refreshes the list 10
			// times.
			inner_adapter.getDataSource().add(data);
			inner_adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * 设置异程拼车适配器
	 * 
	 * @param data
	 *            信息集合
	 */
	private void SetOutsideAdapter(String data) {
		// Follows the same parsing and last-page rules as SetInnerAdapter, using isOutsideLast and
		// outside_pageIndex. Here the flag is not reset after a successful parse, so only
		// onRequestFailed clears it.
		ArrayList<OutsideBean> outsides = null;
		try {
			Gson mGson = new Gson();
			outsides = mGson.fromJson(data, new TypeToken<ArrayList<OutsideBean>>() {
			}.getType());
		} catch (Exception e) {
			System.out.println(e != null ? (e.getMessage() != null ? e.getMessage() : "") : "");
		}

		if (outsides != null && outsides.size() > 0) {
			if (outsides.size() < 10 && !isOutsideLast) {
				isOutsideLast = true;
			}
			for (OutsideBean item : outsides) {
				if (item != null) {
					AddOutsideItem(item);
				}
			}
			if (isOutsideLast && outside_pageIndex > 0) {
				Message msg = myHandler.obtainMessage(0, getString(R.string.none_more_carpool));
				msg.sendToTarget();
			}
		} else {
			if (!isOutsideLast) {
				isOutsideLast = true;
				Message msg = myHandler.obtainMessage(0);
				if (outside_pageIndex <= 0) {
					msg.obj = getString(R.string.none_carparpool);
				} else {
					msg.obj = getString(R.string.none_more_carpool);
				}
				msg.sendToTarget();
			}
		}
	}

	/**
	 * 异城拼车列表数据填充
	 * 
	 * @param item
	 *            数据填充item数据
	 */
	@SuppressWarnings("deprecation")
	private void AddOutsideItem(OutsideBean item) {
		// Builds the cross-city Bundle: city names instead of addresses, the trip drawable under
		// bitmap rather than return_point, and way info under content without the route prefix the
		// same-city rows get.
		try {
			Bundle data = new Bundle();
			data.putInt("type", 1);
			data.putInt("info_id", item.getInfoId());
			try {
				data.putInt("user_id", item.getUserId());
			} catch (Exception e) {
				data.putInt("user_id", 0);
			}

			data.putInt("info_type", item.getInfoType());
			try {
				data.putString("leave_city", item.getLeaveCityName());
			} catch (Exception e) {
				data.putString("leave_city", "");
			}

			try {
				data.putString("arrive_city", item.getArriveCityName());
			} catch (Exception e) {
				data.putString("arrive_city", "");
			}

			try {
				data.putInt("isBound", item.getReturnFlag());
				if (data.getInt("isBound") == 1) {
					data.putInt("bitmap", R.drawable.bound);
				} else {
					data.putInt("bitmap", R.drawable.one_way);
				}
			} catch (Exception e) {
				data.putInt("isBound", 0);
				data.putInt("bitmap", R.drawable.one_way);
			}

			try {
				data.putString("leave_date", item.getLeaveDate());
			} catch (Exception e) {
				data.putString("leave_date", "");
			}
			if (data.getInt("info_type") == 1) {
				data.putInt("image", R.drawable.driver_type);
			} else {
				data.putInt("image", R.drawable.passenger_type);
			}
			data.putString("leave_time", item.getLeaveTime());
			data.putString("content", item.getWayInfo());

			// The add comes after every field is set, so a failure earlier leaves no half-built
			// row.
			outside_adapter.getDataSource().add(data);
			outside_adapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	/**
	 * 同城拼车事件，点击图标后触发 <b>说明</b>
	 * 
	 * @param v
	 */
	public void InnerCarpool(View v) {
		MobclickAgent.onEvent(v.getContext(), "NeiSelectInnerInfo");
		// Clearing dialog releases the request guard, so switching pages can load the list if it
		// is empty; the load itself comes from onPageSelected.
		dialog = null;
		findViewById(R.nei_result_id.innerBottomLayout).setVisibility(View.VISIBLE);
		findViewById(R.nei_result_id.outsideBottomLayout).setVisibility(View.GONE);
		viewPager.setCurrentItem(0);
	}

	/**
	 * 异城拼车事件，点击图标后触发 <b>说明</b>
	 * 
	 * @param v
	 */
	public void OutsideCarpool(View v) {
		MobclickAgent.onEvent(v.getContext(), "NeiSelectOutsideInfo");
		dialog = null;
		// Selecting the page first lets onPageSelected start the first load; the check below then
		// finds its dialog and sends no second request for the same page.
		viewPager.setCurrentItem(1);
		if (outside_adapter.getDataSource().size() == 0) {
			NeiCarpoolInfoSearch(2);
		}
		findViewById(R.nei_result_id.innerBottomLayout).setVisibility(View.GONE);
		findViewById(R.nei_result_id.outsideBottomLayout).setVisibility(View.VISIBLE);
	}

	/**
	 * button信息发布事件，点击btnPublish。<b>说明</b>
	 * 
	 * @param v
	 */
	public void OnPublish(View v) {
		MobclickAgent.onEvent(v.getContext(), "NeiOnPublish");
		User user = ((MyApp) getApplication()).loginUser;
		// A missing user or a non-positive id counts as logged out.
		if (user == null || user.getUserId() <= 0) {
			// The value -1 makes onRestart open Publish once the user comes back logged in.
			login_status = -1;
			CommonMethod.LoginPromptDialog(v.getContext());// 登录
		} else {
			startActivity(new Intent(v.getContext(), Publish.class));
		}
	}

	/**
	 * 重新搜索。<b>说明</b>
	 * 
	 * @param v
	 */
	public void OnSearch(View v) {
		MobclickAgent.onEvent(v.getContext(), "NeiOnSearch");
		startActivity(new Intent(v.getContext(), RouteSearch.class));
	}

	/**
	 * 返回上界面，退出。<b>说明</b>
	 * 
	 * @param v
	 */
	public void OnBack(View v) {
		MobclickAgent.onEvent(v.getContext(), "ExitFromNeiResult");
		CommonHelper.locationChangedListener = null;
		finish();
	}

	/**
	 * 获取同程拼车信息 <b>说明</b>
	 * 
	 * @param carpool_type
	 *            拼车类型，1同城，2跨城。
	 */
	@SuppressWarnings("deprecation")
	private void NeiCarpoolInfoSearch(int carpool_type) {
		String params;
		// 同城异程拼车搜索
		if (carpool_type == 1) {
			// Same-city requests add the coordinates passed in the launching intent as lati and
			// longi. Both request types use CommonHelper.city and their list's current page index.
			params = "handleParams=neiInner&pageIndex=" + inner_pageIndex + "&city_name=" + CommonHelper.city
					+ "&latitude=" + getIntent().getStringExtra("lati") + "&longitude="
					+ getIntent().getStringExtra("longi");
		} else {
			params = "handleParams=neiOutside&pageIndex=" + outside_pageIndex + "&city_name=" + CommonHelper.city;
		}
		// 弹出加载框获取附近的信息
		if (dialog == null) {
			// Creating the dialog is what marks a request as in flight; while dialog is non-null,
			// later calls build params but send nothing.
			dialog = new LoadingDataDialog(this, this.getLayoutInflater());
			if (carpool_type == 1) {
				dialog.setPromptContent("正在加载附近的同城拼车信息...");
			} else {
				dialog.setPromptContent("正在加载附近的长途拼车信息...");
			}
			// Retry re-sends the params captured when this dialog was created, so it asks for the
			// same page again. HiddenHandlerButton gets true here and false when a request fails.
			dialog.btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.HiddenHandlerButton(true);
					if (carpool_type == 1) {
						dialog.setPromptContent("正在加载附近的同城拼车信息...");
					} else {
						dialog.setPromptContent("正在加载附近的长途拼车信息...");
					}
					NeiCarpoolService.getInstance().getNeiCarpoolInfos(params, carpool_type);
				}
			});

			// Cancel goes through DismissWatingInfo, which also clears the guard so that scrolling
			// or a page change can request again.
			dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DismissWatingInfo();
				}
			});
			dialog.show();
			// The dialog is shown before the request is sent.
			NeiCarpoolService.getInstance().getNeiCarpoolInfos(params, carpool_type);
		}
	}

	/**
	 * 当加载内容时就取消对非调度请求显示<b>说明</b>
	 */
	private void DismissWatingInfo() {
		// dialog is set to null only if it was showing; a dialog that exists but is not showing
		// stays set and keeps blocking requests.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Serves the two prebuilt views in searchResultViews. Each view is its own page key, which is
	 * why isViewFromObject compares identity. The container argument is ignored and the views go
	 * straight into viewPager.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return searchResultViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			try {
				// Exceptions from removing or adding a page view are printed and otherwise
				// ignored.
				viewPager.removeView(searchResultViews.get(position));
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {
					System.out.println("remove：" + e.getMessage());
				}
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			try {
				viewPager.addView(searchResultViews.get(position));
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {
					System.out.println("add：" + e.getMessage());
				}
			}
			return searchResultViews.get(position);
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means no page state is kept across recreation.
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}
	}

	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Releases the request guard on every page change so the newly shown list can load if
			// it is empty.
			dialog = null;
			switch (position) {
			case 0:
				findViewById(R.nei_result_id.innerBottomLayout).setVisibility(View.VISIBLE);
				findViewById(R.nei_result_id.outsideBottomLayout).setVisibility(View.GONE);
				if (inner_adapter.getDataSource().size() == 0) {
					NeiCarpoolInfoSearch(1);
				}
				break;
			case 1:
				findViewById(R.nei_result_id.innerBottomLayout).setVisibility(View.GONE);
				findViewById(R.nei_result_id.outsideBottomLayout).setVisibility(View.VISIBLE);
				if (outside_adapter.getDataSource().size() == 0) {
					NeiCarpoolInfoSearch(2);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Only a publish attempt that hit the login prompt sets -1. If the user is now logged in,
		// Publish opens once, and status 1 keeps it from reopening on later restarts.
		if (login_status == -1) {
			User user = ((MyApp) getApplication()).loginUser;
			if (user != null && user.getUserId() > 0) {
				login_status = 1;
				startActivity(new Intent(this, Publish.class));
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			lvInners = null;
			lvOutsides = null;
			myHandler = null;
			viewPager = null;
			searchResultViews = null;
			inner_adapter = null;
			outside_adapter = null;
			btnSearch = null;
			btnPublish = null;
			innerView = null;
			outsideView = null;
			// Tears down the service singleton after the references are dropped; any exception is
			// swallowed so that super.onDestroy still runs.
			NeiCarpoolService.getInstance().destroy();
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public void onItemRefreshDataArrived(int pos, Object obj, int flag, int dataType) {
	}

	@Override
	public void onDataArrived(Object obj, int flag) {
		switch (flag) {
		case 1:
			// flag 1 means same-city data and 2 cross-city data, the same numbering
			// NeiCarpoolInfoSearch passes as carpool_type; MyHandler handles these as cases 1 and
			// 2.
			new CommonMethod().SendHandlerMessage(1, obj, myHandler);
			break;
		case 2:
			new CommonMethod().SendHandlerMessage(2, obj, myHandler);
			break;
		}
	}

	@Override
	public void onDataEmpty(String msg, int flag) {
		switch (flag) {
		case 1:
			// An empty reply marks the list finished, which stops scroll paging, and message 7
			// closes the dialog and shows msg.
			isInnerLast = true;
			new CommonMethod().SendHandlerMessage(7, msg, myHandler);
			break;
		case 2:
			isOutsideLast = true;
			new CommonMethod().SendHandlerMessage(7, msg, myHandler);
			break;
		default:
			// Any other flag only shows the message as a toast.
			new CommonMethod().SendHandlerMessage(0, msg, myHandler);
			break;
		}
	}

	@Override
	public void onRequestFailed(String msg, int flag) {
		switch (flag) {
		case 1:
			// A failure clears the last-page flag so the list can still page, and message 6 leaves
			// the dialog open with the error text.
			isInnerLast = false;
			new CommonMethod().SendHandlerMessage(6, msg, myHandler);
			break;
		case 2:
			isOutsideLast = false;
			new CommonMethod().SendHandlerMessage(6, msg, myHandler);
			break;
		default:
			new CommonMethod().SendHandlerMessage(0, msg, myHandler);
			break;
		}
	}

	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The codes are: 0 shows a toast, 1 and 2 fill the lists, 6 puts an error into the
			// open dialog, and 7 dismisses the dialog and shows a toast.
			if (msg != null) {
				switch (msg.what) {
				case 0:
					if (msg.obj != null) {
						Toast.makeText(NeiSearchResult.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:// 同城拼车数据加载成功
					// Dismissing first clears the guard before the rows are parsed and appended.
					DismissWatingInfo();
					SetInnerAdapter(msg.obj.toString());
					break;
				case 2:// 跨城拼车数据加载成功
					DismissWatingInfo();
					SetOutsideAdapter(msg.obj.toString());
					break;
				case 6:// 非自动调度加载失败的handler事件
					// If the dialog was already cancelled, dialog is null and the failure text is
					// dropped.
					if (msg.obj != null && dialog != null) {
						dialog.setPromptContent(msg.obj.toString());
						dialog.HiddenHandlerButton(false);
					}
					break;
				case 7:
					DismissWatingInfo();
					Toast.makeText(NeiSearchResult.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}
}
