// Stand-in for the VoIP SDK (com.brinofen.phone.core.voice): logging.
package com.brinofen.phone.core.voice;

import android.util.Log;

public class Log4Util {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
