/*
 * Formats a call duration given in whole seconds as zero-padded mm:ss, switching to hh:mm:ss once
 * it reaches an hour.
 */
package com.almefen.tools;

public final class CCPUtil {
    public static String getCallDurationShow(long t) {
        String time = null;
        // Under a minute the minutes field is fixed, so 45 gives "00:45".
        if (t / 60 == 0) {
            time = "00:" + (t < 10 ? ("0" + t) : (t + ""));
        } else {
            String t1 = "";
            String t2 = "";
            t1 =  "00";
            if (t / 60 < 10) {
                t2 = ((t/ 60) < 10 ? ("0"+(t / 60)):(t / 60+""));
            } else if((t / 60) > 59) {
                t1 = ((t / 3600) < 10 ? ("0" + (t / 3600)) : (t / 3600 + ""));
                t2 = ((t / 60 % 60) < 10 ? ("0" + (t / 60 % 60)) : (t / 60 % 60 + ""));
            } else {
                t2 = t/60+"";
            }
            time = (t % 60 < 10 ? ("0" + (t % 60)) : (t % 60 + ""));
            if (!t1.equals("00")) {
                time = t1 + ":" + t2 + ":" + time;
            } else {
                time = t2 + ":" + time;
            }
        }
        return time;
    }
}
