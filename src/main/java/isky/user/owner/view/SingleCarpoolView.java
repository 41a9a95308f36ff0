/*
 * Shows the matching carpool offers for the user's one carpool entry. It runs only when
 * CommonHelper holds exactly one inner entry and no outside entry, or the reverse. After init
 * builds the layout, a host calls SingleHandler, which picks the inner or outside mode, records
 * info_id and isEmpty, creates MyHandler on the given looper and starts the first query.
 * getCarpoolInfosSuite sends the request on a new thread, and every result or error comes back as
 * a MyHandler message that updates views or parses JSON rows into Bundles for the suite adapters.
 * Read state is kept per entry in a comma-separated id file, and unread count and declare status
 * are mirrored into row 0 of the owner's OwnCarpoolAdapter. The *Visible fields record the
 * intended visibility of each panel so that edit mode and Store/RestoreSingleVisibility can hide
 * panels and later bring them back.
 */
package isky.user.owner.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.service.UserCarpoolService;
import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.FileHandler;
import isky.help.tool.URLTool;
import isky.user.view.CarpoolDetailInfo;
import isky.user.view.Publish;
import isky.user.view.R;
import isky.user.view.RouteSearch;
import isky.view.adapter.OwnCarpoolAdapter;
import isky.view.adapter.SuiteInnerAdapter;
import isky.view.adapter.SuiteOutsideAdapter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak") public class SingleCarpoolView extends LinearLayout {
	// 上下文
	private Activity context;
	/**
	 * Kept from init and passed on to the suite adapters and to the edit-detail service call.
	 */
	private LayoutInflater inflater;

	// view
	public MyHandler myHandler;
	public Button btnRefresh;
	public View loadLayout, emptyLayout, handleLayout;
	public ListView lvResults;
	public ProgressBar pbLoad;
	public TextView tvLoadPrompt;
	public ImageView ivRecommend;

	// 适配器
	public SuiteInnerAdapter inner_adapter;
	public SuiteOutsideAdapter outside_adapter;
	/**
	 * The owner's list adapter from SingleHandler; its row 0 receives declare_status and
	 * un_read_count updates.
	 */
	private OwnCarpoolAdapter adapter;

	// 属性
	public boolean isInner = true, isEmpty = false;
	private boolean isLoading = false; // a later page is being loaded
	/**
	 * Zero-based page sent as pageIndex. Scrolling to the end raises it by one, and
	 * LoadFailedHandler lowers it again when a later page fails.
	 */
	private int pageIndex = 0;
	/**
	 * Set once a page returns fewer than 10 rows or none, which stops the scroll listener from
	 * asking for more.
	 */
	private boolean isLastPage = false;
	/**
	 * When true, a first-page request also shows the progress dialog. The refresh button and
	 * UpdateRefreshData set it, and SuccessLoadDataHandler clears it.
	 */
	private boolean isRefresh = false;

	// 默认拼车信息id
	public int info_id = 0;

	/**
	 * In edit mode, panels stay hidden while their intended visibility is written to the *Visible
	 * fields.
	 */
	private boolean isEdit = false;

	// 控件可见性
	public int loadLayoutVisible = View.GONE, emptyLayoutVisible = View.GONE, handleLayoutVisible = View.GONE, listViewVisible = View.GONE;

	/**
	 * Only calls super; no child views exist until init inflates them.
	 */
	public SingleCarpoolView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化视图实例
	 * 
	 * @param act
	 * @param inflater
	 */
	public void init(Activity act, LayoutInflater inflater) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.context = act;
		this.inflater = inflater;
		// Inflated with no parent, so the fill-parent params are set by hand before addView
		// attaches the layout at the end of init.
		View layout = inflater.inflate(R.layout.single_carpool_info, null);
		layout.setLayoutParams(layoutParams);

		// 初始化视图
		loadLayout = layout.findViewById(R.own_carpool_info_id.loadLayout);
		// The load, handle and empty panels all start hidden until SingleHandler decides what the
		// entry shows.
		loadLayout.setVisibility(View.GONE);

		handleLayout = layout.findViewById(R.own_carpool_info_id.handleLayout);
		handleLayout.setVisibility(View.GONE);

		emptyLayout = layout.findViewById(R.own_carpool_info_id.emptyLayout);
		emptyLayout.setVisibility(View.GONE);

		pbLoad = (ProgressBar) layout.findViewById(R.own_carpool_info_id.pbLoad);
		ivRecommend = (ImageView) layout.findViewById(R.own_carpool_info_id.ivRecommend);

		tvLoadPrompt = (TextView) layout.findViewById(R.own_carpool_info_id.tvLoadPrompt);
		btnRefresh = (Button) layout.findViewById(R.own_carpool_info_id.btnRefresh);

		lvResults = (ListView) layout.findViewById(R.own_carpool_info_id.lvResults);

		layout.findViewById(R.own_carpool_info_id.ivEdit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Stays 0, which means not a driver, unless exactly one inner or outside entry
					// exists and its bean is non-null.
					int info_type = 0;
					if (CommonHelper.inners.size() == 1 && CommonHelper.outsides.size() == 0) {
						InnerBean bean = CommonHelper.inners.get(0);
						if (bean != null) {
							info_type = bean.getInfoType();
						}

					} else if (CommonHelper.inners.size() == 0 && CommonHelper.outsides.size() == 1) {
						OutsideBean bean = CommonHelper.outsides.get(0);
						if (bean != null) {
							info_type = bean.getInfoType();
						}
					}

					// The fourth argument is true only for info type 1. Any exception from the
					// lists or the service call ends in the load-failed toast.
					UserCarpoolService.getInstance().getEditCarpoolDetailInfo(context, info_id, isInner, info_type == 1 ? true : false, 0, inflater);
				} catch (Exception e) {
					Toast.makeText(context, context.getString(R.string.loadCapoolDetailFailed), Toast.LENGTH_SHORT).show();
				}

			}
		});

		layout.findViewById(R.own_carpool_info_id.ivSearch).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, RouteSearch.class));

			}
		});

		layout.findViewById(R.own_carpool_info_id.ivPublish).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Publish.class);
				// Starts Publish with a resultCode extra of 6.
				intent.putExtra("resultCode", 6);
				context.startActivity(intent);
			}
		});

		layout.findViewById(R.own_carpool_info_id.tvFinishCarpool).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Always passes position 0. On a success reply the matching suite-state update
				// marks row 0 of the owner's adapter and hides this view.
				if (isInner) {
					ChangeInnerInfoDeclareStatus(0, info_id);
				} else {
					ChangeOutsideInfoDeclareStatus(0, info_id);
				}

			}
		});

		layout.findViewById(R.own_carpool_info_id.tvNoSuch).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Changes only local views; no server request is made.
				ShowEmptyView();
			}
		});

		addView(layout);
	}

	/**
	 * 配置界面处理（全局主管调用）
	 * 
	 * @param _adapter
	 *            上文adapter
	 * @param looper
	 *            上文必要的loop
	 * @param _isEdit
	 *            是否处于编辑状态
	 */
	public void SingleHandler(OwnCarpoolAdapter _adapter, Looper looper, boolean _isEdit) {
		// Must run first, because the size checks below would throw on a null shared list.
		NullDataHandler();

		this.adapter = _adapter;
		this.isEdit = _isEdit;

		// 内部拼车
		if (CommonHelper.inners.size() == 1 && CommonHelper.outsides.size() == 0) {
			_adapter.setIsSingle(true);
			_adapter.notifyDataSetChanged();

			InnerBean bean = CommonHelper.inners.get(0);
			if (bean != null) {
				info_id = bean.getInfoId();
				// A suite count of 0 marks the entry empty, so SingleInitViews shows the empty
				// panel without any query.
				isEmpty = bean.getSuiteCount() <= 0;
				isInner = true;

				// A null bean leaves the old handler and views in place, but setIsSingle(true) has
				// already been applied.
				myHandler = new MyHandler(looper);
				SingleInitViews();
				SetSingleViewListener();
			}
			// 外部拼车
		} else if (CommonHelper.inners.size() == 0 && CommonHelper.outsides.size() == 1) {
			_adapter.setIsSingle(true);
			_adapter.notifyDataSetChanged();

			OutsideBean bean = CommonHelper.outsides.get(0);
			if (bean != null) {
				isEmpty = bean.getSuiteCount() <= 0;
				isInner = false;
				info_id = bean.getInfoId();

				myHandler = new MyHandler(looper);
				SingleInitViews();
				SetSingleViewListener();
			}
		} else {
			_adapter.setIsSingle(false);
			DismissSingleView();
		}
	}

	/**
	 * 单格拼车界面数据
	 */
	public void SingleInitViews() {
		// Either shows the empty state or installs a fresh adapter with an empty row list and
		// requests the page currently held in pageIndex.
		if (isEmpty) {
			System.out.println("empty");
			// isEmpty is true here, so EmptyDataHandler shows the empty panel instead of querying
			// again.
			EmptyDataHandler();
		} else {

			InitLoadView();
			// Inner项目
			if (isInner) {
				inner_adapter = new SuiteInnerAdapter(context, inflater, new ArrayList<Bundle>());
				lvResults.setAdapter(inner_adapter);
				getCarpoolInfosSuite();
				// Outside项目
			} else {
				outside_adapter = new SuiteOutsideAdapter(context, inflater, new ArrayList<Bundle>());
				lvResults.setAdapter(outside_adapter);
				getCarpoolInfosSuite();
			}
		}
	}

	/**
	 * 滚动条List监听事件
	 */
	private void SetSingleViewListener() {
		lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the clicked row's Bundle from the adapter for the current mode; position
				// indexes that adapter's data list.
				boolean isRead = false;
				int p_info_id = 0;
				int info_type = 0;
				int type = 0;
				if (isInner) {
					Bundle data = inner_adapter.getDataSource().get(position);
					isRead = data.getBoolean("isRead", false);
					p_info_id = data.getInt("info_id");
					info_type = data.getInt("info_type");
					type = data.getInt("type");
				} else {
					Bundle data = outside_adapter.getDataSource().get(position);
					isRead = data.getBoolean("isRead", false);
					p_info_id = data.getInt("info_id");
					info_type = data.getInt("info_type");
					type = data.getInt("type");
				}

				// Rows added by AddInnerItem and AddOutsideItem always carry type 1, so every row
				// opens the detail screen; case 3 is also accepted.
				switch (type) {
					case 1:
					case 3:
						// Unread rows post their position and id so MyHandler records the read
						// state and lowers the unread count. The detail screen opens whether or
						// not the row was read.
						if (!isRead) {
							Message message = myHandler.obtainMessage();
							message.arg1 = position;
							message.arg2 = p_info_id;
							if (isInner)
								message.what = MyHandler.UpdateInnerSingleRead;
							else
								message.what = MyHandler.UpdateOutsideSingleRead;

							message.sendToTarget();
						}
						Intent intent = new Intent(context, CarpoolDetailInfo.class);
						intent.putExtra("info_id", p_info_id);
						intent.putExtra("isInner", isInner);
						// Both kinds of row store info_type, 1 for a driver.
						intent.putExtra("isDriver", info_type == 1);
						context.startActivity(intent);
						break;
				}
			}
		});

		lvResults.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is on screen: first visible 5 plus 5 visible rows equals
				// a total of 10. Nothing loads once isLastPage is set, when the list is empty or
				// while a page is still loading.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && !isLastPage && !isLoading) {
					// Paging needs at least 10 rows already loaded; a first page of 7 rows never
					// pages. isLoading is set before the request, so repeated onScroll calls send
					// only one request. It is cleared on success or by LoadFailedHandler.
					if (isInner ? inner_adapter.getDataSource().size() >= 10 : outside_adapter.getDataSource().size() >= 10) {
						isLoading = true;
						pageIndex++;
						getCarpoolInfosSuite();
					}
				}
			}
		});

		btnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Repeats the current pageIndex with the dialog shown. After a later-page failure,
				// LoadFailedHandler has already stepped pageIndex back.
				isRefresh = true;
				loadLayout.setVisibility(View.GONE);
				getCarpoolInfosSuite();
			}
		});
	}

	/**
	 * 初始化加载界面
	 */
	private void InitLoadView() {
		// In edit mode, loadLayout is recorded as visible but kept hidden, so
		// RestoreSingleVisibility shows the spinner panel after editing.
		if (isEdit) {
			loadLayoutVisible = View.VISIBLE;
			loadLayout.setVisibility(View.GONE);
			emptyLayoutVisible = View.GONE;
			emptyLayout.setVisibility(View.GONE);
		} else
			loadLayout.setVisibility(View.VISIBLE);

		// Puts the load panel in its spinner state. UpdateRefreshData later swaps the spinner for
		// the recommend icon and the refresh button.
		tvLoadPrompt.setText("\t正在加载匹配的拼车信息...\t\t\t\t\t");
		lvResults.setVisibility(View.GONE);
		pbLoad.setVisibility(View.VISIBLE);
		ivRecommend.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);
	}

	/**
	 * 解析城市拼车匹配结果
	 * 
	 * @param data
	 */
	private void SetInnerAdapter(String data) {
		List<InnerBean> ccbs = null;
		System.out.println("******************" + inner_adapter.getCount() + "******************");
		System.out.println(data);
		try {
			// A parse failure leaves ccbs null, and that is handled below as an empty page.
			ccbs = new Gson().fromJson(data, new TypeToken<List<InnerBean>>() {
			}.getType());
			// Cleared only after a successful parse, so each parsed page decides isLastPage
			// afresh.
			isLastPage = false;
		} catch (Exception e) {
			System.out.println(e != null ? e.getMessage() : "");
		}

		if (ccbs != null && ccbs.size() > 0) {
			// A full page of 10 rows means more may follow; a page of 4 rows marks the last page.
			if (ccbs.size() < 10 && !isLastPage) {
				isLastPage = true;
			}

			for (InnerBean cityCarpoolBean : ccbs) {
				if (cityCarpoolBean != null) {
					AddInnerItem(cityCarpoolBean);
				}
			}

			// The no-more toast is shown only for later pages; a short first page ends quietly.
			if (isLastPage && pageIndex > 0) {
				CommonMethod cm = new CommonMethod();
				cm.SendHandlerMessage(0, context.getString(R.string.none_more_carpool), myHandler);
			}

		} else {
			// No rows: on the first page, code 3 (the UpdateEmptyData value) switches to the empty
			// panel; on a later page, code 0 shows a toast. If isLastPage is already true
			// (possible after a parse failure), nothing is sent.
			if (!isLastPage) {
				isLastPage = true;
				if (pageIndex <= 0)
					new CommonMethod().SendHandlerMessage(3, "", myHandler);
				else {
					CommonMethod cm = new CommonMethod();
					cm.SendHandlerMessage(0, context.getString(R.string.none_more_carpool), myHandler);
				}
			}
		}
	}

	/**
	 * 添加城市拼车List Item
	 * 
	 * @param bean
	 */
	public void AddInnerItem(InnerBean bean) {

		// Builds one row Bundle and appends it to inner_adapter's data list. Optional getters have
		// their own try with a fallback value, and any other exception drops the row without
		// notice.
		try {
			Bundle data = new Bundle();
			// Type 1 is the value the item-click listener reacts to.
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
				// A return flag of 1 picks the round-trip drawable; any other value, or a throwing
				// getter, gives the one-way drawable.
				data.putInt("isBound", bean.getReturnFlag());
				if (bean.getReturnFlag() == 1)
					data.putInt("return_point", R.drawable.bound);
				else
					data.putInt("return_point", R.drawable.one_way);
			} catch (Exception e) {
				data.putInt("isBound", 0);
				data.putInt("return_point", R.drawable.one_way);
			}

			data.putString("leave_date", bean.getLeaveDate());
			data.putString("leave_time", bean.getLeaveTime());

			// Only driver rows (info type 1) get a route. The prefix is added once, so "A, B"
			// becomes "途经：A, B" and text that already holds the prefix is left as it is. A null
			// way info gives an empty route.
			if (data.getInt("info_type") == 1) {
				data.putInt("image", R.drawable.driver_type);
				String route = "";
				try {
					route = bean.getWayInfo().trim();
					if (route != null && route.length() > 0 && !route.contains("途经："))
						route = "途经：" + route;
				} catch (Exception e) {
					route = "";
				}
				data.putString("route", route);
			} else
				data.putInt("image", R.drawable.passenger_type);

			// The file is named after the owner's entry (info_id), not the row, and holds the ids
			// of rows already read.
			String readedInfos = "";
			if (isInner)
				readedInfos = FileHandler.readDataFromFile("i" + info_id + ".txt");
			else
				readedInfos = FileHandler.readDataFromFile("o" + info_id + ".txt");

			String id = String.valueOf(bean.getInfoId());
			boolean isRead = false;
			if (readedInfos != null && readedInfos.length() > 0) {
				// Ids must match exactly. For example, with a file holding "12,30", row 30 is
				// read, but row 3 is not.
				String[] read_ids = readedInfos.split(",");
				if (read_ids != null && read_ids.length > 0) {
					for (String r_id : read_ids) {
						if (id.equals(r_id)) {
							isRead = true;
							break;
						}
					}

					data.putBoolean("isRead", isRead);
				}
			} else {
				data.putBoolean("isRead", false);
			}

			data.putInt("start_distance", 0);
			// The adapter is notified after every row, so rows appear one by one while a page is
			// parsed.
			inner_adapter.getDataSource().add(data);
			inner_adapter.notifyDataSetChanged();

		} catch (Exception ce) {

		}
	}

	/**
	 * 解析外部拼车匹配结果
	 * 
	 * @param data
	 */
	private void SetOutsideAdapter(String data) {
		ArrayList<OutsideBean> osbs = null;
		try {
			// Unlike SetInnerAdapter, a successful parse here leaves isLastPage as it was.
			osbs = new Gson().fromJson(data, new TypeToken<ArrayList<OutsideBean>>() {
			}.getType());
		} catch (Exception e) {
			System.out.println(e != null && e.getMessage() != null ? e.getMessage() : "");
		}

		if (osbs != null && osbs.size() > 0) {
			if (osbs.size() < 10 && !isLastPage) {
				isLastPage = true;
			}

			for (OutsideBean obj : osbs) {
				if (obj != null) {
					AddOutsideItem(obj);
				}
			}
			if (isLastPage && pageIndex > 0) {
				CommonMethod cm = new CommonMethod();
				cm.SendHandlerMessage(0, context.getString(R.string.none_more_carpool), myHandler);
			}

		} else {
			if (!isLastPage) {
				isLastPage = true;
				if (pageIndex <= 0)
					new CommonMethod().SendHandlerMessage(3, "", myHandler);
				else {
					CommonMethod cm = new CommonMethod();
					cm.SendHandlerMessage(0, context.getString(R.string.none_more_carpool), myHandler);
				}
			}
		}
	}

	/**
	 * 添加外部拼车List Item
	 * 
	 * @param bean
	 */
	private void AddOutsideItem(OutsideBean bean) {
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
				// An empty return date forces isBound to 0. A null return date throws and also
				// lands on 0 with the one-way drawable.
				if (bean.getReturnDate().length() <= 0) {
					data.putInt("isBound", 0);
				}

				if (data.getInt("isBound") == 1)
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

			if (data.getInt("info_type") == 1)
				data.putInt("image", R.drawable.driver_type);
			else
				data.putInt("image", R.drawable.passenger_type);

			// Every outside row stores its route under "content". If getWayInfo returns null, trim
			// throws and the outer catch skips the whole row.
			String route = bean.getWayInfo().trim();
			if (route != null && route.length() > 0 && !route.contains("途经："))
				route = "途经：" + route;
			data.putString("content", route);

			String readedInfos = "";
			if (isInner)
				readedInfos = FileHandler.readDataFromFile("i" + info_id + ".txt");
			else
				readedInfos = FileHandler.readDataFromFile("o" + info_id + ".txt");
			String id = String.valueOf(bean.getInfoId());
			boolean isRead = false;
			if (readedInfos != null && readedInfos.length() > 0) {
				String[] read_ids = readedInfos.split(",");
				if (read_ids != null && read_ids.length > 0) {
					for (String r_id : read_ids) {
						if (id.equals(r_id)) {
							isRead = true;
							break;
						}
					}

					data.putBoolean("isRead", isRead);
				}
			} else {
				data.putBoolean("isRead", false);
			}

			outside_adapter.getDataSource().add(data);
			outside_adapter.notifyDataSetChanged();
		} catch (Exception ce) {

		}
	}

	/**
	 * 拼车信息自动推荐
	 */
	private void getCarpoolInfosSuite() {
		// Builds the query for the current mode and page and sends it on a new thread. The
		// info_type sent is the opposite of the entry's: an entry of type 1 asks for 2, and any
		// other type asks for 1.
		if (isEmpty) {
			System.out.println("没有匹配的拼车信息");
			EmptyDataHandler();
		} else {
			String params = "";
			if (isInner) {
				InnerBean bean = CommonHelper.inners.get(0);
				if (bean != null) {
					params = "handleParams=sibu" + "&pageIndex=" + pageIndex + "&info_type=" + (bean.getInfoType() == 1 ? 2 : 1) + "&userId="
							+ CommonHelper.user_id + "&city_name=" + bean.getCityName() + "&leave_addr=" + bean.getLeavePlace() + "&start_lati="
							+ bean.getLeaveLati() + "&start_longi=" + bean.getLeaveLongi() + "&arrive_addr=" + bean.getArrivePlace() + "&end_lati="
							+ bean.getArriveLati() + "&end_longi=" + bean.getArriveLongi();
				}
			} else {
				OutsideBean bean = CommonHelper.outsides.get(0);
				if (bean != null) {
					params = "handleParams=osbu&start_city_name=" + bean.getLeaveCityName() + "&end_city_name=" + bean.getArriveCityName() + "&userId="
							+ CommonHelper.user_id + "&info_type=" + (bean.getInfoType() == 1 ? 2 : 1) + "&pageIndex=" + pageIndex;
				}
			}

			// A final copy is needed for use inside the anonymous thread.
			final String p = params;

			final ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage("正在加载匹配的拼车信息...");
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

					// Back dismisses only the dialog; the request keeps running, and returning
					// false leaves the key event unconsumed.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (dialog != null)
							dialog.dismiss();
					}
					return false;
				}
			});
			// The first page uses the in-layout spinner panel instead, so the dialog appears only
			// for later pages or a refresh.
			if (pageIndex > 0 || isRefresh)
				dialog.show();

			new Thread() {
				@Override
				public void run() {
					// Callbacks only post messages or call LoadFailedHandler, so views change only
					// in MyHandler. Success sends code 2 (UpdateInnerCarpool) or 1
					// (UpdateOutsideCarpool).
					URLTool.request("SearchServlet", p, 10240, new URLHandleListener() {

						@Override
						public void onURLLinkExcetpion(MalformedURLException exception) {
							LoadFailedHandler(context.getString(R.string.server_no_link) + "\t\t\t\t\t");
						}

						@Override
						public void onURLIOException(IOException exception) {
							LoadFailedHandler(context.getString(R.string.data_load_failed) + "\t\t\t\t\t");
						}

						@Override
						public void onURLConnected(String data) {
							if (isInner) {
								new CommonMethod().SendHandlerMessage(2, data, myHandler);
							} else {
								new CommonMethod().SendHandlerMessage(1, data, myHandler);
							}

						}

						@Override
						public void onURLConnectFailed() {
							LoadFailedHandler(context.getString(R.string.server_no_link) + "\t\t\t\t\t");
						}

						@Override
						public void onURLConnectTimeOut(SocketTimeoutException ste) {
							LoadFailedHandler(context.getString(R.string.data_load_timeout) + "\t\t\t\t\t");
						}
					});

					// Dismissed once request returns, even when it was never shown.
					if (dialog != null)
						dialog.dismiss();
				}
			}.start();
		}
	}

	/**
	 * 加载失败处理
	 */
	private void LoadFailedHandler(String str) {
		// Clearing isLastPage lets a later scroll or refresh try again. A first-page failure shows
		// the refresh panel, and a later-page failure only shows a toast and steps pageIndex
		// back, so the next scroll asks for the failed page again.
		isLastPage = false;
		isLoading = false;
		Message message = myHandler.obtainMessage();
		// For example, a failure on page 2 lowers pageIndex to 1, so the next scroll asks for page
		// 2 again.
		if (pageIndex <= 0)
			message.what = MyHandler.UpdateRefreshData;
		else {
			message.what = MyHandler.UpdateMessage;
			pageIndex--;
		}

		message.obj = str;
		message.sendToTarget();
	}

	/**
	 * 修改城市拼车信息的匹配状态
	 * 
	 * @param position
	 * @param info_id
	 */
	public void ChangeInnerInfoDeclareStatus(final int position, final int info_id) {
		// Asks the server to set declare status 4 for info_id. The reply is matched by substring
		// in the order success, fail, exception; a non-empty reply matching none of them posts
		// nothing.
		final ProgressDialog dialog = ProgressDialog.show(context, "", "正在修改拼车信息匹配状态...");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (dialog != null)
						dialog.dismiss();
				}
				return false;
			}
		});
		new Thread() {
			@Override
			public void run() {
				String urlStr = "ModifyCityCarpoolServlet?handleParams=modifyDeclareStatus&p_info_id=" + info_id + "&p_declare_status=4";
				URLTool.request(urlStr, null, 512, new URLHandleListener() {

					@Override
					public void onURLLinkExcetpion(MalformedURLException exception) {
						Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, context.getString(R.string.MalformedURLException));
						message.sendToTarget();
					}

					@Override
					public void onURLIOException(IOException exception) {
						Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, context.getString(R.string.IOException));
						message.sendToTarget();
					}

					@Override
					public void onURLConnected(String data) {
						if (data.trim().length() > 0) {
							if (data.contains("success")) {
								Message message = myHandler.obtainMessage(MyHandler.UpdateInnerSuiteChanged, "修改拼车信息匹配状态成功");
								// arg1 carries position, but UpdateInnerSuiteState always updates
								// row 0.
								message.arg1 = position;
								message.sendToTarget();
							} else if (data.contains("fail")) {
								Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, "修改拼车信息匹配状态失败，请再试一次");
								message.sendToTarget();
							} else if (data.contains("exception")) {
								Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, "修改拼车信息匹配状态发生异常，请再试一次");
								message.sendToTarget();
							}
						} else {
							Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, "修改拼车信息匹配状态失败，请再试一次");
							message.sendToTarget();
						}
					}

					@Override
					public void onURLConnectFailed() {
						Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, "修改拼车信息匹配失败，请再试一次");
						message.sendToTarget();
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException ste) {
						Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, context.getString(R.string.handlerTimeOut));
						message.sendToTarget();
					}
				});

				// Dismissed after the request returns, whatever its outcome.
				dialog.dismiss();
			}
		}.start();

	}

	/**
	 * 修改外部拼车信息的匹配状态
	 * 
	 * @param position
	 * @param info_id
	 */
	public void ChangeOutsideInfoDeclareStatus(final int position, final int info_id) {
		// Same flow as ChangeInnerInfoDeclareStatus, but with its own servlet path; success posts
		// UpdateOutsideSuiteChanged.
		final ProgressDialog dialog = ProgressDialog.show(context, "", "正在修改拼车信息匹配状态...");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (dialog != null)
						dialog.dismiss();
				}
				return false;
			}
		});
		new Thread() {
			@Override
			public void run() {

				String urlStr = "ModifyCrossCityCarpoolServlet?handleParams=modifyDeclareStatus&p_info_id=" + info_id + "&p_declare_status=4";
				URLTool.request(urlStr, null, 512, new URLHandleListener() {

					@Override
					public void onURLLinkExcetpion(MalformedURLException exception) {
						Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, context.getString(R.string.MalformedURLException));
						message.sendToTarget();
					}

					@Override
					public void onURLIOException(IOException exception) {
						Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, context.getString(R.string.IOException));
						message.sendToTarget();
					}

					@Override
					public void onURLConnected(String data) {
						if (data.trim().length() > 0) {
							if (data.contains("success")) {
								Message message = myHandler.obtainMessage(MyHandler.UpdateOutsideSuiteChanged, "修改拼车信息匹配状态成功");
								message.arg1 = position;
								message.sendToTarget();
							} else if (data.contains("fail")) {
								Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, "修改拼车信息匹配状态失败，请再试一次");
								message.sendToTarget();
							} else if (data.contains("exception")) {
								Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, "修改拼车信息匹配状态发生异常，请再试一次");
								message.sendToTarget();
							}
						} else {
							Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, "修改拼车信息匹配状态失败，请再试一次");
							message.sendToTarget();
						}
					}

					@Override
					public void onURLConnectFailed() {
						Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, "修改拼车信息匹配状态失败，请再试一次");
						message.sendToTarget();
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException ste) {
						Message message = myHandler.obtainMessage(MyHandler.UpdateMessage, context.getString(R.string.handlerTimeOut));
						message.sendToTarget();
					}
				});

				dialog.dismiss();
			}
		}.start();

	}

	/**
	 * 更新内部拼车搜索匹配状态
	 */
	private void UpdateInnerSuiteState() {
		// Marks row 0 of the owner's adapter and the shared bean as status 4, hides every panel
		// and drops the suite adapter. An exception part way stops the rest without notice.
		try {
			adapter.getDataSource().get(0).putInt("declare_status", 4);
			adapter.notifyDataSetChanged();
			CommonHelper.inners.get(0).setDeclareStatus(4);
			DismissSingleView();
			inner_adapter = null;
		} catch (Exception e) {

		}
	}

	/**
	 * 更新外部拼车搜索匹配状态
	 */
	private void UpdateOutsideSuiteState() {
		try {
			adapter.getDataSource().get(0).putInt("declare_status", 4);
			adapter.notifyDataSetChanged();
			CommonHelper.outsides.get(0).setDeclareStatus(4);
			DismissSingleView();
			outside_adapter = null;
		} catch (Exception e) {

		}
	}

	/**
	 * 更新内部拼车匹配已读状态
	 * 
	 * @param index
	 * @param read_info_id
	 */
	private void UpdateInnerItemReadState(int index, int read_info_id) {
		// Appends the row id to this entry's read file. For example, "12" plus 30 becomes "12,30",
		// and an empty file becomes "30". Only unread rows post this, so a row is added once per
		// unread click.
		String readedInfos = FileHandler.readDataFromFile("i" + info_id + ".txt");

		String newInfos = "";
		if (readedInfos != null && readedInfos.trim().length() > 0) {
			newInfos = readedInfos + "," + read_info_id;
		} else {
			newInfos = String.valueOf(read_info_id);
		}
		FileHandler.writeDataToFile("i" + info_id + ".txt", newInfos);

		Bundle data = inner_adapter.getDataSource().get(index);
		data.putBoolean("isRead", true);
		inner_adapter.notifyDataSetChanged();

		try {
			// The unread count is lowered and kept at 0 or more: 0 stays 0. It is then copied into
			// row 0 of the owner's adapter under un_read_count.
			int un_read_count = CommonHelper.inners.get(0).getUnReadSuiteCount();
			un_read_count--;
			if (un_read_count < 0)
				un_read_count = 0;

			CommonHelper.inners.get(0).setUnReadSuiteCount(un_read_count);

			adapter.getDataSource().get(0).putInt("un_read_count", un_read_count);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	/**
	 * 更新外部拼车匹配已读状态
	 * 
	 * @param index
	 * @param read_info_id
	 */
	private void UpdateOutsideItemReadState(int index, int read_info_id) {
		// Same steps as UpdateInnerItemReadState, using the "o" file, outside_adapter and the
		// shared outside bean.
		String readedInfos = FileHandler.readDataFromFile("o" + info_id + ".txt");

		String newInfos = "";
		if (readedInfos != null && readedInfos.trim().length() > 0) {
			newInfos = readedInfos + "," + read_info_id;
		} else {
			newInfos = String.valueOf(read_info_id);
		}
		System.out.println(newInfos);
		FileHandler.writeDataToFile("o" + info_id + ".txt", newInfos);

		Bundle data = outside_adapter.getDataSource().get(index);
		data.putBoolean("isRead", true);

		outside_adapter.notifyDataSetChanged();

		try {
			int un_read_count = CommonHelper.outsides.get(0).getUnReadSuiteCount();
			un_read_count--;
			if (un_read_count < 0)
				un_read_count = 0;

			CommonHelper.outsides.get(0).setUnReadSuiteCount(un_read_count);

			adapter.getDataSource().get(0).putInt("un_read_count", un_read_count);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	/**
	 * 当没有匹配的拼车信息时 显示页面
	 */
	public void ShowEmptyView() {
		// Changes only the views; the *Visible fields keep their values, so a later
		// RestoreSingleVisibility brings back the earlier panels.
		loadLayout.setVisibility(View.GONE);
		lvResults.setVisibility(View.GONE);
		handleLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏单条拼车的全部视图
	 */
	public void DismissSingleView() {
		// Like ShowEmptyView, leaves the saved *Visible fields untouched.
		loadLayout.setVisibility(View.GONE);
		handleLayout.setVisibility(View.GONE);
		lvResults.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
	}

	/**
	 * Replaces null shared lists with empty ones so size and get checks elsewhere see an empty
	 * list instead of throwing.
	 */
	public void NullDataHandler() {
		if (CommonHelper.inners == null) {
			CommonHelper.inners = new ArrayList<InnerBean>();
		}

		if (CommonHelper.outsides == null) {
			CommonHelper.outsides = new ArrayList<OutsideBean>();
		}
	}

	/**
	 * Saves the current visibility of all four panels, then hides them. It pairs with
	 * RestoreSingleVisibility; a second Store before Restore would overwrite the saved values with
	 * GONE.
	 */
	public void StoreSingleVisibility() {
		try {
			loadLayoutVisible = loadLayout.getVisibility();
			handleLayoutVisible = handleLayout.getVisibility();
			emptyLayoutVisible = emptyLayout.getVisibility();
			listViewVisible = lvResults.getVisibility();
			emptyLayout.setVisibility(View.GONE);
			loadLayout.setVisibility(View.GONE);
			handleLayout.setVisibility(View.GONE);
			lvResults.setVisibility(View.GONE);
		} catch (Exception e) {

		}

	}

	/**
	 * Reapplies the saved values, including any that edit-mode handlers wrote while the panels
	 * were hidden.
	 */
	public void RestoreSingleVisibility() {
		try {
			loadLayout.setVisibility(loadLayoutVisible);
			emptyLayout.setVisibility(emptyLayoutVisible);
			handleLayout.setVisibility(handleLayoutVisible);
			lvResults.setVisibility(listViewVisible);
		} catch (Exception e) {

		}

	}

	/**
	 * 成功获取拼车信息的处理
	 */
	private void SuccessLoadDataHandler() {
		// Runs before the rows are parsed, so the list is shown even if the page turns out empty;
		// UpdateEmptyData then hides it again.
		isRefresh = false;
		loadLayout.setVisibility(View.GONE);
		loadLayoutVisible = View.GONE;
		if (isEdit) {
			// In edit mode, the list and handle panel are only recorded as visible, to appear on
			// RestoreSingleVisibility.
			listViewVisible = View.VISIBLE;
			handleLayoutVisible = View.VISIBLE;
			lvResults.setVisibility(View.GONE);
			handleLayout.setVisibility(View.GONE);
		} else {
			listViewVisible = View.VISIBLE;
			lvResults.setVisibility(View.VISIBLE);
			lvResults.setVisibility(View.VISIBLE);
			handleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 处理空的拼车信息
	 */
	private void EmptyDataHandler() {
		System.out.println("未查找到匹配的拼车信息");
		// When the entry has matches (isEmpty false), this queries again instead of showing the
		// empty panel. getCarpoolInfosSuite and this method each check isEmpty, so a true value
		// ends here; an empty reply (UpdateEmptyData) sets it first.
		if (!isEmpty) {
			System.out.println("重新查询");
			getCarpoolInfosSuite();
		} else {
			loadLayout.setVisibility(View.GONE);
			lvResults.setVisibility(View.GONE);
			handleLayout.setVisibility(View.GONE);
			// In edit mode, the empty panel stays hidden but is recorded as visible, so it appears
			// after editing.
			if (isEdit) {
				System.out.println("编辑状态");
				emptyLayout.setVisibility(View.GONE);
			} else {
				System.out.println("普通状态");
				emptyLayout.setVisibility(View.VISIBLE);
			}
			loadLayoutVisible = View.GONE;
			handleLayoutVisible = View.GONE;
			listViewVisible = View.GONE;
			emptyLayoutVisible = View.VISIBLE;
		}
	}

	/**
	 * 拼车个人handler类
	 * 
	 */
	public class MyHandler extends Handler {

		/**
		 * Values 0 to 3 match the codes passed to CommonMethod.SendHandlerMessage above; 4 to 8
		 * are posted directly through obtainMessage.
		 */
		public static final int UpdateMessage = 0;

		public static final int UpdateOutsideCarpool = 1;
		public static final int UpdateInnerCarpool = 2;
		public static final int UpdateEmptyData = 3;
		public static final int UpdateRefreshData = 4;
		public static final int UpdateInnerSuiteChanged = 5;
		public static final int UpdateOutsideSuiteChanged = 6;

		public static final int UpdateInnerSingleRead = 7;
		public static final int UpdateOutsideSingleRead = 8;

		/**
		 * handleMessage runs on the thread of this looper, and it updates views.
		 */
		public MyHandler(android.os.Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {

				switch (msg.what) {
					case UpdateMessage:
						// Blank text gives no toast; msg.obj must be non-null.
						String toast = msg.obj.toString();
						if (toast != null && toast.trim().length() > 0) {
							Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						}
						break;

					case UpdateRefreshData:
						// A first-page failure: the spinner gives way to the recommend icon, the
						// error text and the refresh button. isRefresh is set so the retry shows
						// the dialog.
						isRefresh = true;
						loadLayout.setVisibility(isEdit ? View.GONE : View.VISIBLE);
						handleLayout.setVisibility(View.GONE);
						lvResults.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
						loadLayoutVisible = View.VISIBLE;
						handleLayoutVisible = View.GONE;
						listViewVisible = View.GONE;
						emptyLayoutVisible = View.GONE;

						pbLoad.setVisibility(View.GONE);
						ivRecommend.setVisibility(View.VISIBLE);
						tvLoadPrompt.setText(msg.obj.toString());
						btnRefresh.setVisibility(View.VISIBLE);
						break;

					case UpdateOutsideCarpool:
						// Cleared before parsing so the next scroll to the end can request another
						// page.
						isLoading = false;
						SuccessLoadDataHandler();
						SetOutsideAdapter(msg.obj.toString());
						break;

					case UpdateInnerCarpool:
						isLoading = false;
						SuccessLoadDataHandler();
						SetInnerAdapter(msg.obj.toString());
						break;

					case UpdateEmptyData:
						// The server found no matches, so the empty panel shows instead of a new query.
						isEmpty = true;
						EmptyDataHandler();
						break;

					case UpdateInnerSuiteChanged:
						UpdateInnerSuiteState();
						break;

					case UpdateOutsideSuiteChanged:
						UpdateOutsideSuiteState();
						break;

					case UpdateInnerSingleRead:
						UpdateInnerItemReadState(msg.arg1, msg.arg2);
						break;

					case UpdateOutsideSingleRead:
						UpdateOutsideItemReadState(msg.arg1, msg.arg2);
						break;
				}
			}
		}
	}
}
