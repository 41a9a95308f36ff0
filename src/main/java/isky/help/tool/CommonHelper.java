package isky.help.tool;

import android.content.Intent;
import android.location.Location;

import isky.app.interfaceDefine.LocationChangedListener;
import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;

import java.util.ArrayList;

/**
 * 管理全局变量
 */
public class CommonHelper {
	/**
	 * 用户ID
	 */
	public static int user_id = 0;
	/**
	 * 当前消息event_id
	 */
	public static int event_id = 0;
	/**
	 * 当前城市
	 */
	public static String city = "北京";
	/**
	 * 当前城市ID
	 */
	public static int city_id = 1000;
	/**
	 * 通知栏第一次显示，重复显示
	 */
	public static boolean isFirstStart = false;
	/**
	 * 未读消息条数
	 */
	public static int readMsgCount = 0;
	/**
	 * 指定了Intent对象，到了指定的位置去
	 */
	public static Intent intent = null;
	/**
	 * 叫车已等待的时间
	 */
	public static int calledSeconds = 0;
	/**
	 * 叫车超时时间
	 */
	public static int calledTime = 0;

	/**
	 * 定位信息
	 */
	public static Location currLocation = null;
	/**
	 * 行政区
	 */
	public static String district = "";
	/**
	 * 地址反解析结果
	 */
	public static String currLocationInfo = "";
	/**
	 * 城市间
	 */
	public static ArrayList<InnerBean> inners = new ArrayList<InnerBean>();
	/**
	 * 城市外
	 */
	public static ArrayList<OutsideBean> outsides = new ArrayList<OutsideBean>();

	/**
	 * 监听位置变化
	 */
	public static LocationChangedListener locationChangedListener = null;
}
