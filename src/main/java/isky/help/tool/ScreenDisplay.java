/*
 * Reads the default display's metrics from an activity's window manager, returned either whole or
 * as a width*height text.
 */
package isky.help.tool;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 获取设备显示
 */
public class ScreenDisplay {
    public static DisplayMetrics getDiaplay(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //窗口的显示参数
        return dm;
    }

    public static String getDisplay(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //窗口的宽*高
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
