// Stand-in for the VoIP SDK (com.brinofen.phone.core.voice): small helpers.
package com.brinofen.phone.core.voice;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VoiceUtil {
    public static String formatTimestamp(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
    }

    public static String md5(String text) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8")))
                builder.append(String.format("%02X", b & 0xff));
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The number with spaces, dashes and a leading +86 or 0086 taken off; "" for null. */
    public static String getStandardMDN(String number) {
        if (number == null)
            return "";
        String mdn = number.replaceAll("[\\s-]", "");
        if (mdn.startsWith("+86"))
            mdn = mdn.substring(3);
        else if (mdn.startsWith("0086"))
            mdn = mdn.substring(4);
        return mdn;
    }
}
