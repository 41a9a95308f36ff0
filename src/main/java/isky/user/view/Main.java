/*
 * Home screen and the app's location source. onCreate registers GPS and network updates every 30 s
 * or 50 m. Each fix is stored in CommonHelper, passed to the registered LocationChangedListener,
 * sent to the server when a user ID is set, and reverse-geocoded on a worker thread to set the
 * city, city_id and street text. onResume shows the login user and asks CommService for that
 * user's carpools; onDataArrived requests matches for each one with declare status 1.
 * onItemRefreshDataArrived turns each reply into an unread count keyed "i" or "o" plus info_id,
 * and the sum appears on the badge.
 */
package isky.user.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import isky.app.config.MyApp;
import isky.carpool.delegate.UIDataInterface;
import isky.carpool.service.CommService;
import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;
import isky.entity.bean.User;
import isky.entity.bean.UserPublishCarpoolBean;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.FileHandler;
import isky.help.tool.UserInfoManager;
import isky.sqlite.tool.DBManager;
import isky.user.owner.view.MenuView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 主页：显示登录用户和当前位置，进入发布、搜索、我的拼车、附近拼车和附近的人；
 * 同时是程序的定位来源，并统计未读的匹配线路
 */
public class Main extends Activity implements UIDataInterface, LocationListener {

	private ImageView ivHead;
	private TextView tvPetName, tvLocation;
	private Button btnUnReadInfoCount;
	private View menuLayout;
	private MenuView menuView;
	private LocationManager locationManager;
	private Geocoder geocoder;
	/** 每条拼车信息（"i"/"o" + info_id）的未读匹配数 */
	private final Map<String, Integer> unReadCounts = new HashMap<String, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ivHead = (ImageView) findViewById(R.id.ivHead);
		tvPetName = (TextView) findViewById(R.id.tvPetName);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		btnUnReadInfoCount = (Button) findViewById(R.id.btnUnReadInfoCount);
		menuLayout = findViewById(R.id.menuLayout);
		// Location updates are registered once per activity instance and removed in onDestroy.
		StartLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		User user = getLoginUser();
		if (user != null) {
			tvPetName.setText(user.getNickName());
			switch (user.getGender()) {
			case 0:
				ivHead.setImageResource(R.drawable.female_default_head);
				break;
			case 1:
				ivHead.setImageResource(R.drawable.man_default_head);
				break;
			default:
				ivHead.setImageResource(R.drawable.default_user_head);
				break;
			}
			// The delegate is set before the request so CommService's replies come back to this
			// screen's UIDataInterface methods.
			CommService.getInstance().delegate = this;
			CommService.getInstance().getUserCarpoolInfo(user.getUserId());
		} else {
			tvPetName.setText("未登录");
			ivHead.setImageResource(R.drawable.default_user_head);
			// With no user, the cleared counts make the badge hide below.
			unReadCounts.clear();
		}
		ShowUnReadCount();
	}

	private User getLoginUser() {
		User user = ((MyApp) getApplication()).loginUser;
		// A user whose userId is 0 or less counts as logged out, the same rule setLoginUser uses.
		return user != null && user.getUserId() > 0 ? user : null;
	}

	private void ShowUnReadCount() {
		int count = 0;
		// The badge shows the sum over all tracked carpools and hides at 0; {i12=2, o5=1} shows 3.
		for (int n : unReadCounts.values())
			count += n;
		btnUnReadInfoCount.setText(String.valueOf(count));
		btnUnReadInfoCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	// ---------------------------------------------------------------- 定位

	private void StartLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(this, Locale.CHINA);
		// GPS and network register with the same listener. A disabled provider is skipped, and a
		// refused permission is swallowed separately for each provider.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (locationManager.isProviderEnabled(provider))
					locationManager.requestLocationUpdates(provider, 30000, 50, this);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		// The fix is stored first, so PutLocation and other screens see it before the listener
		// runs.
		CommonHelper.currLocation = location;
		if (CommonHelper.locationChangedListener != null)
			CommonHelper.locationChangedListener.onChanged(location);
		if (CommonHelper.user_id > 0)
			CommService.getInstance().updateUserLocation(location.getLatitude(), location.getLongitude());
		// Geocoder lookups block on I/O, so each fix gets its own thread.
		new Thread() {
			@Override
			public void run() {
				ReverseLocation(location);
			}
		}.start();
	}

	/**
	 * 把位置解析为街道地址、城市和行政区
	 */
	private void ReverseLocation(Location location) {
		try {
			List<Address> list = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (list == null || list.isEmpty())
				return;
			Address address = list.get(0);
			// The first full address line is preferred. With no lines the index is -1 and the
			// thoroughfare is used, and a null street returns without changing any shared state.
			String street = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getThoroughfare();
			if (street == null)
				return;
			// Each 市 is removed before storing and looking up, so 上海市 becomes 上海.
			String city = address.getLocality() == null ? "" : address.getLocality().replace("市", "").trim();
			if (city.length() > 0) {
				CommonHelper.city = city;
				int cityId = FindCityId(city);
				// city_id changes only when the lookup finds a row; otherwise the old id stays
				// even though city already holds the new name.
				if (cityId > 0)
					CommonHelper.city_id = cityId;
			}
			CommonHelper.currLocationInfo = street;
		} catch (Exception e) {
			// A geocoder or database error ends here, without updating the view or notifying the
			// listener.
			return;
		}
		// The view and the listener callback are touched only on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvLocation.setText(CommonHelper.currLocationInfo);
				if (CommonHelper.locationChangedListener != null) {
					Bundle bundle = new Bundle();
					bundle.putString("street", CommonHelper.currLocationInfo);
					CommonHelper.locationChangedListener.onResever(bundle);
				}
			}
		});
	}

	private int FindCityId(String city) {
		DBManager dbm = new DBManager(this);
		Cursor cursor = null;
		try {
			dbm.openDatabase();
			cursor = dbm.SingleQuery("t_city_info", new String[] { "city_id" }, "city_name=?", new String[] { city },
					null, null, null);
			// Returns the first row's city_id, or 0 when there is no row or the query throws.
			return cursor.moveToNext() ? cursor.getInt(0) : 0;
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null)
				cursor.close();
			dbm.closeDatabase();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	// ---------------------------------------------------------------- 未读的匹配线路

	@Override
	public void onDataArrived(Object obj, int msgId) {
		UserPublishCarpoolBean bean;
		try {
			// obj is parsed from its toString text; a parse failure or null result leaves the
			// counts unchanged.
			bean = new Gson().fromJson(obj.toString(), UserPublishCarpoolBean.class);
		} catch (Exception e) {
			return;
		}
		if (bean == null)
			return;
		// Key set of active carpools, used only for pruning below; the actual counts arrive one at
		// a time in onItemRefreshDataArrived.
		final Map<String, Integer> counts = new HashMap<String, Integer>();
		for (InnerBean inner : bean.getUserCityCarpools()) {
			if (inner.getDeclareStatus() == 1) {
				counts.put("i" + inner.getInfoId(), 0);
				// The last argument maps infoType 1 to 2 and any other value to 1.
				CommService.getInstance().getSuiteInnerCarpoolInfos(inner.getCityName(), inner.getLeavePlace(),
						inner.getLeaveLongi(), inner.getLeaveLati(), inner.getArrivePlace(), inner.getArriveLongi(),
						inner.getArriveLati(), 0, inner.getInfoId(), inner.getInfoType() == 1 ? 2 : 1);
			}
		}
		for (OutsideBean outside : bean.getUserOutsideCarpools()) {
			if (outside.getDeclareStatus() == 1) {
				counts.put("o" + outside.getInfoId(), 0);
				CommService.getInstance().getSuiteOutsideCarpoolInfos(outside.getLeaveCityName(),
						outside.getArriveCityName(), 0, outside.getInfoId(), outside.getInfoType() == 1 ? 2 : 1);
			}
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removes counts for carpools that are no longer active and keeps the counts of
				// active ones until their replies arrive.
				unReadCounts.keySet().retainAll(counts.keySet());
				ShowUnReadCount();
			}
		});
	}

	/**
	 * 一条拼车信息的匹配结果：匹配的info_id减去已读的（i<info_id>.txt / o<info_id>.txt），与我的拼车的计算相同
	 */
	@Override
	public void onItemRefreshDataArrived(int reqType, Object obj, int msgId, int dataType) {
		Bundle data = (Bundle) obj;
		// The key follows the same scheme as onDataArrived: isInner true with info_id 12 gives
		// i12, whose read IDs are in i12.txt.
		final String key = (data.getBoolean("isInner") ? "i" : "o") + data.getInt("info_id");
		String ids = data.getString("data");
		// data is a comma-separated ID list, and a blank list counts as 0.
		int count = CommonMethod.isEmptyString(ids) ? 0 : ids.split(",").length;
		String readed = FileHandler.readDataFromFile(key + ".txt");
		// Unread is matched minus read, floored at 0: 5 matches with 3 read gives 2, and 2 matches
		// with 4 read gives 0.
		final int unRead = Math.max(0, count - (readed.length() > 0 ? readed.split(",").length : 0));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				unReadCounts.put(key, unRead);
				ShowUnReadCount();
			}
		});
	}

	@Override
	public void onDataEmpty(String message, int msgId) {
	}

	@Override
	public void onRequestFailed(String message, int msgId) {
	}

	// ---------------------------------------------------------------- 功能入口

	public void OnPublish(View v) {
		// Publishing needs a login user, otherwise the login prompt opens.
		if (getLoginUser() == null)
			CommonMethod.LoginPromptDialog(this);
		else
			startActivity(new Intent(this, Publish.class));
	}

	public void OnRouteSearch(View v) {
		startActivity(new Intent(this, RouteSearch.class));
	}

	public void OnOwnCarpool(View v) {
		if (getLoginUser() == null)
			CommonMethod.LoginPromptDialog(this);
		else
			startActivity(new Intent(this, OwnCarpoolInfo.class));
	}

	public void OnNeiCarpool(View v) {
		// PutLocation passes the coordinates as strings, "0.0" when no fix has arrived yet.
		startActivity(PutLocation(new Intent(this, NeiSearchResult.class)));
	}

	public void OnNeiUsers(View v) {
		startActivity(PutLocation(new Intent(this, NeiUsers.class)));
	}

	private Intent PutLocation(Intent intent) {
		Location location = CommonHelper.currLocation;
		intent.putExtra("lati", location == null ? "0.0" : String.valueOf(location.getLatitude()));
		intent.putExtra("longi", location == null ? "0.0" : String.valueOf(location.getLongitude()));
		return intent;
	}

	// ---------------------------------------------------------------- 菜单

	public void ShowMenu(View v) {
		// The menu is built again on every open and is handed the current login user.
		menuView = new MenuView(this, getLayoutInflater(), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuView.dismiss();
				OnMenu(position);
			}
		}, getLoginUser());
		menuView.showAsDropDown(menuLayout);
	}

	private void OnMenu(int position) {
		switch (position) {
		case 0: // 设置
			if (getLoginUser() == null)
				CommonMethod.LoginPromptDialog(this);
			else
				startActivityForResult(new Intent(this, UpdateUserInfo.class), 200);
			break;
		case 1: // 关于
			new AlertDialog.Builder(this).setView(getLayoutInflater().inflate(R.layout.about, null))
					.setPositiveButton(R.string.confirm, null).show();
			break;
		case 2: // 注销登录 / 账号登录
			if (getLoginUser() == null) {
				CommonMethod.LoginPromptDialog(this);
			} else {
				// Calling onResume by hand right after Logout switches the name, avatar and badge
				// to the logged-out state at once.
				Logout();
				onResume();
			}
			break;
		case 3: // 切换账号
			startActivity(new Intent(this, SwitchAccount.class));
			break;
		case 4: // 意见反馈
			startActivity(new Intent(this, UserFeedback.class));
			break;
		case 5: // 好友推荐
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, "我在用拼车找顺路的车主和乘客，上下班、回家都能拼车，省钱又环保，推荐你也试试！");
			// The chooser lets the user pick which app shares the text.
			startActivity(Intent.createChooser(share, "好友推荐"));
			break;
		case 6: // 退出
			new AlertDialog.Builder(this).setTitle(R.string.Prompt).setMessage("确定要退出拼车吗？")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only this activity finishes; location updates and CommService are
							// torn down in onDestroy.
							finish();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 注销：清除登录用户、缓存、登录信息文件和保存的用户
	 */
	private void Logout() {
		((MyApp) getApplication()).loginUser = null;
		// Together with the line above, this clears each place that holds login state: the app
		// field, CommonHelper.user_id, the cached carpool lists, the login info file and the saved
		// user JSON. As a result the next MyApp.onCreate starts logged out.
		CommonHelper.user_id = 0;
		CommonHelper.inners.clear();
		CommonHelper.outsides.clear();
		FileHandler.deleteFile(UserInfoManager.DB_NAME);
		getSharedPreferences("loginUser", MODE_PRIVATE).edit().remove("userInfo").commit();
		unReadCounts.clear();
	}

	@Override
	public void onDestroy() {
		// Removing updates stops further location callbacks into the finished activity.
		if (locationManager != null)
			locationManager.removeUpdates(this);
		// CommService is destroyed along with the home screen.
		CommService.getInstance().destroy();
		super.onDestroy();
	}
}
