package isky.app.config;

import android.os.Build;

/**
 * 全局常量
 */
public class Constant {
	/**
	 * 数据根目录，程序数据保存在 "/data" + rootDirPath + "/isky.user.view"
	 */
	public static final String rootDirPath = "/data";
	/**
	 * 系统版本号
	 */
	public static final String OS_VERSION = Build.VERSION.RELEASE;
	/**
	 * 星期，周一在前，与周期信息 "1111100" 的顺序一致
	 */
	public static final String[] weekdays = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
}
