/*
 * Static and instance helpers used across screens. They cover blank-string checks, device, network
 * and version info, and login persistence with auto-login. They also match addresses against the
 * local t_city_info table, build dialogs and intents for login prompts, dialing, SMS and VoIP
 * calls, and map distances to zoom levels. Login state moves through setLoginUser, which writes
 * MyApp.loginUser, CommonHelper.user_id and preferences "loginUser", the same places
 * MyApp.onCreate reads back. Today's VoIP seconds are kept in preferences "voip" as a date plus a
 * total. Several helpers are instance methods and need new CommonMethod().
 */
package isky.help.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;

import isky.app.config.Constant;
import isky.app.config.MyApp;
import isky.app.interfaceDefine.URLHandleListener;
import isky.entity.bean.AddressValidateBean;
import isky.entity.bean.User;
import isky.sqlite.tool.DBManager;
import isky.user.owner.view.OwnDialog;
import isky.user.view.CallOutActivity;
import isky.user.view.Index;
import isky.user.view.MobileRegister;
import isky.user.view.R;
import isky.user.view.SwitchAccount;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * 公共方法
 */
public class CommonMethod {

	/**
	 * Log tag for the lines written by RecordCarpoolDetailOper, AddVOIPRecord and
	 * RecordCarpoolDetail.
	 */
	private static final String STATISTICS = "statistics";

	/**
	 * 空字符串判断
	 */
	public static boolean isEmptyString(String s) {
		// The trim makes whitespace-only input count as empty, so "  " returns true.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 缩放图片，图片为null时返回null
	 */
	public static Bitmap ScaleImage(int width, int height, Bitmap src) {
		if (src == null)
			return null;
		// Filtering is on, and the result is exactly width by height, with no aspect-ratio
		// correction.
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/**
	 * 手机IMEI号，取不到时为空字符串
	 */
	public String getImeiNum(Context c) {
		// A missing telephony service or a refused phone-state permission throws into the catch,
		// which yields an empty string.
		try {
			String imei = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 保存登录信息 "手机号&密码" 到 config.dat
	 */
	public static void RecordUserLoginInfo(String data) {
		// A write failure is only logged, so callers cannot tell whether the login info was
		// stored.
		try {
			UserInfoManager.RecordUserLoginInfo(data);
		} catch (IOException e) {
			Log.e("CommonMethod", "保存登录信息失败: " + e.getMessage());
		}
	}

	/**
	 * 发送消息给界面的Handler，Handler为null时不发送
	 */
	public void SendHandlerMessage(int what, Object obj, Handler handler) {
		// Delivery happens on the thread that owns the Handler, not on the caller's thread.
		if (handler != null)
			handler.obtainMessage(what, obj).sendToTarget();
	}

	/**
	 * 添加桌面快捷方式
	 */
	public static void addShortcut(Activity act) {
		// Uses the launcher's install-shortcut broadcast; duplicate=false asks the launcher not to
		// add a second icon.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(act, Index.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(act, R.drawable.icon));
		act.sendBroadcast(shortcut);
	}

	/**
	 * 用上次保存的登录信息自动登录，登录完成后返回
	 */
	public static void AutoLogin(Context c, final Activity act, final int userType) {
		// Saved data has the form "mobile&password". Empty data splits into one part and a
		// password containing & splits into three, and both stop auto-login silently.
		String[] values = UserInfoManager.ReadUserLoginInfo().split("&");
		if (values.length != 2)
			return;
		final String pwd = values[1];
		// The request carries the MD5 of the trimmed password, while the plain value is kept in
		// pwd for setLoginUser.
		String params = "mobile_num=" + values[0] + "&login_pwd=" + Encrypt.encryptMD5(pwd.trim())
				+ "&channel_code=3" + "&version_code=" + getAppVersionName(c) + "&os_type=1"
				+ "&imei_num=" + new CommonMethod().getImeiNum(c) + "&os_version=" + Constant.OS_VERSION
				+ "&screen_type=" + ScreenDisplay.getDisplay(act) + "&net_mode=" + getNetType(c);
		URLTool.request("LoginServlet", params, 1024, new URLHandleListener() {
			@Override
			public void onURLConnected(String response) {
				// An empty response, or one containing "exception", is ignored, as are the four
				// failure callbacks, so a failed auto-login leaves the current user unchanged.
				if (!isEmptyString(response) && !response.contains("exception"))
					setLoginUser(response, act, userType, pwd);
			}

			@Override
			public void onURLConnectFailed() {
			}

			@Override
			public void onURLConnectTimeOut(SocketTimeoutException e) {
			}

			@Override
			public void onURLLinkExcetpion(MalformedURLException e) {
			}

			@Override
			public void onURLIOException(IOException e) {
			}
		});
	}

	/**
	 * 软件版本号，取不到时为 "1.0"
	 */
	public static String getAppVersionName(Context c) {
		try {
			// Both a lookup exception and an empty versionName fall through to "1.0".
			String version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
			if (!isEmptyString(version))
				return version;
		} catch (Exception e) {
		}
		return "1.0";
	}

	/**
	 * 本机IPv4地址，没有时为空字符串
	 */
	public static String getLocalIp() {
		try {
			// Returns the first non-loopback IPv4 address in enumeration order and skips IPv6. A
			// null interface list throws inside Collections.list, is caught, and gives "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 网络类型：none、wifi 或移动网络的名称
	 */
	public static String getNetType(Context c) {
		try {
			NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (info == null)
				return "none";
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				return "wifi";
			// Every network type other than Wi-Fi takes this branch; it prefers the extra info and
			// falls back to the subtype name when that is blank.
			return isEmptyString(info.getExtraInfo()) ? info.getSubtypeName() : info.getExtraInfo();
		} catch (Exception e) {
			return "none";
		}
	}

	/**
	 * 解析登录返回的用户信息并设为当前登录用户；返回的不是用户时为null
	 */
	public static User setLoginUser(String json, Activity act, int userType, String pwd) {
		User user;
		try {
			// Any parse failure returns null here, and the userId check below rejects a payload
			// without a positive userId, so non-user responses are filtered out.
			user = new Gson().fromJson(json, User.class);
		} catch (Exception e) {
			return null;
		}
		if (user == null || user.getUserId() <= 0)
			return null;
		// userType and the plain password come from the arguments, override anything in the JSON,
		// and are included in the saved JSON.
		user.setUserType(userType);
		user.setUserPwd(pwd);
		CommonHelper.user_id = user.getUserId();
		((MyApp) act.getApplication()).loginUser = user;
		SharedPreferences.Editor editor = act.getSharedPreferences("loginUser", Activity.MODE_PRIVATE).edit();
		editor.putString("userInfo", new Gson().toJson(user));
		// commit writes synchronously, so the saved user is on disk before this method returns.
		editor.commit();
		return user;
	}

	/**
	 * 判断地址是否只是城市名称（或以 "城市名市" 开头），是则给出城市与去掉城市后的街道地址
	 */
	public AddressValidateBean IsCityAddress(String addr, Context c) {
		// For blank input, or when no city matches, the bean is returned exactly as it was
		// constructed.
		AddressValidateBean bean = new AddressValidateBean();
		if (isEmptyString(addr))
			return bean;
		String address = addr.trim();
		DBManager dbm = new DBManager(c);
		Cursor cursor = null;
		try {
			dbm.openDatabase();
			cursor = dbm.SingleQuery("t_city_info", new String[] { "city_name" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				// Each 市 is removed from the stored name: "北京市" becomes "北京", which matches the
				// input "北京" or "北京市海淀区".
				String city = cursor.getString(0).replace("市", "").trim();
				// The length check stops a name made only of 市 from becoming "", which would match
				// any address starting with 市.
				if (city.length() > 0 && (address.equals(city) || address.startsWith(city + "市"))) {
					bean.setIsCityAddr(true);
					bean.setMatchCityName(city);
					bean.setStreetAddress(address);
					// The first matching row in query order wins.
					break;
				}
			}
		} catch (Exception e) {
		} finally {
			// On a database error the bean keeps whatever was set before the error, and cursor and
			// database are closed either way; the cursor is null if the query itself threw.
			if (cursor != null)
				cursor.close();
			dbm.closeDatabase();
		}
		return bean;
	}

	/**
	 * 保存搜索历史：1 市内地址，2 跨城城市
	 */
	public static void RecordSearchCarpoolInfo(Context c, int type, String abbr, String first, String second) {
		DBManager dbm = new DBManager(c);
		// first, then second, is stored as its own record. Blank values are skipped, and each
		// value's errors are caught separately so one failure does not stop the other.
		for (String value : new String[] { first, second }) {
			if (isEmptyString(value))
				continue;
			try {
				dbm.openDatabase();
				// Any type other than 1 is stored as a cross-city record with an empty second
				// field plus abbr.
				if (type == 1)
					dbm.AddCitySearchRecord(value.trim(), CommonHelper.city_id);
				else
					dbm.AddCrossCitySearchRecord(value.trim(), "", abbr);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 提示登录或注册
	 */
	public static void LoginPromptDialog(final Context c) {
		// "登录" opens SwitchAccount and "注册" opens MobileRegister; both close the dialog first.
		final OwnDialog dialog = new OwnDialog(c);
		dialog.SetTitle("温馨提示");
		dialog.SetContent("该操作需要登录，请登录或注册");
		dialog.SetConfirmListener("登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				c.startActivity(new Intent(c, SwitchAccount.class));
			}
		});
		dialog.SetCancelListener("注册", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				c.startActivity(new Intent(c, MobileRegister.class));
			}
		});
		dialog.show();
	}

	public void ShowToast(Context c, String text) {
		Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 经纬度是否有效（0,0 视为未设置）
	 */
	public static boolean ValidateGpsLocation(double lati, double longi) {
		// Exactly (0, 0) counts as unset. Otherwise the latitude must lie within ±90 and the
		// longitude within ±180, so (39.9, 116.4) passes and (91, 0) fails.
		if (lati == 0 && longi == 0)
			return false;
		return Math.abs(lati) <= 90 && Math.abs(longi) <= 180;
	}

	public void HideSoftInputKeyBoard(Activity act) {
		try {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			// With no focused view, getCurrentFocus returns null and the resulting exception is
			// swallowed, so nothing happens.
			imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * 保存对拼车信息的操作记录：1 电话，2 短信，3 网络电话
	 */
	public static void RecordCarpoolDetailOper(Context c, String infoId, int operType, int carpoolType) {
		// Nothing is stored or sent; the record exists only as a log line under the statistics
		// tag.
		Log.i(STATISTICS, "oper info_id=" + infoId + " oper_type=" + operType + " carpool_type=" + carpoolType);
	}

	/**
	 * 打开短信编辑界面
	 */
	public static void SendMessageToCityDriver(Context c, String mobile, String leave, String arrive) {
		// The smsto: URI opens the SMS composer for that number, with a body that has leave and
		// arrive filled in.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
		intent.putExtra("sms_body", "你好，我在拼车上看到你发布的从" + leave + "到" + arrive + "的拼车信息，想和你一起拼车。");
		c.startActivity(intent);
	}

	/**
	 * 拨打电话
	 */
	public static void RignUpToSomeBody(Context c, String mobile) {
		// ACTION_DIAL only fills in the dialer, so the user still has to press call.
		c.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
	}

	/**
	 * 网络电话，传入今天已使用的通话秒数
	 */
	public void VoICall(Activity act, String mobile) {
		Intent intent = new Intent(act, CallOutActivity.class);
		intent.putExtra("VoIPInput", mobile);
		// Today's accumulated VoIP seconds from preferences "voip", or 0 if the stored date is not
		// today.
		intent.putExtra("calledTime", getTodayCalledTime(act));
		act.startActivity(intent);
	}

	/**
	 * 两点间距离对应的地图缩放级别
	 */
	public static int distance(Context c, double lat1, double lng1, double lat2, double lng2) {
		// Haversine great-circle distance on a sphere of radius 6371 km.
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// Each band lowers the zoom by one: under 0.5 km gives 17, under 5 gives 14 (so 3 km gives
		// 14), under 500 gives 8, and 500 km or more gives 6.
		double[] limits = { 0.5, 1, 2, 5, 10, 20, 50, 100, 200, 500 };
		for (int i = 0; i < limits.length; i++) {
			if (km < limits[i])
				return 17 - i;
		}
		return 6;
	}

	/**
	 * 记录一次网络电话的通话秒数，累计到今天的通话时间
	 */
	public static void AddVOIPRecord(Context c, int infoId, int carpoolType, int seconds) {
		Log.i(STATISTICS, "voip info_id=" + infoId + " carpool_type=" + carpoolType + " seconds=" + seconds);
		// The date is rewritten to today and the seconds become today's total plus this call: 120
		// already saved today plus 45 stores 165, while a saved date from another day counts as 0,
		// so 45 is stored.
		c.getSharedPreferences("voip", Context.MODE_PRIVATE).edit().putString("date", today())
				.putInt("seconds", getTodayCalledTime(c) + seconds).commit();
	}

	/**
	 * 统计本次查看拼车信息的时间
	 */
	public static void RecordCarpoolDetail(Context c, String startTime, String infoId) {
		// The end time is formatted as yyyy-MM-dd HH:mm:ss in the device's time zone.
		Log.i(STATISTICS, "view info_id=" + infoId + " from " + startTime + " to "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	private static int getTodayCalledTime(Context c) {
		SharedPreferences preferences = c.getSharedPreferences("voip", Context.MODE_PRIVATE);
		// Seconds count only while the saved date equals today's yyyy-MM-dd string, so the total
		// effectively resets at local midnight.
		return today().equals(preferences.getString("date", "")) ? preferences.getInt("seconds", 0) : 0;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
