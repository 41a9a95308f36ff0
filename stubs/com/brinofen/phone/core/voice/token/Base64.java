// Stand-in for the VoIP SDK (com.brinofen.phone.core.voice.token): Base64 encoding.
package com.brinofen.phone.core.voice.token;

public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
