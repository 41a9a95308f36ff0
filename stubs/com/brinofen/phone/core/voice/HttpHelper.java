// Stand-in for the VoIP SDK (com.brinofen.phone.core.voice): a plain HTTP POST.
package com.brinofen.phone.core.voice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpHelper {
    public static String httpPost(String url, Map<String, String> headers, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        for (Map.Entry<String, String> header : headers.entrySet())
            conn.setRequestProperty(header.getKey(), header.getValue());
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("utf-8"));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            result.write(buffer, 0, n);
        in.close();
        return result.toString("utf-8");
    }
}
