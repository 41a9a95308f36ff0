/*
 * Performs blocking HTTP calls and reports outcomes through a URLHandleListener instead of
 * returning a value. The POST variant builds its URL from the server host and a servlet path,
 * sends an optional UTF-8 body, and strips the first and last character of the reply; the plain
 * variant takes a full URL and strips the same way; getLocalIp takes a full URL and passes the
 * reply unchanged. Each reads the reply only on HTTP 200 and a positive buffer size.
 */
package isky.help.tool;

import isky.app.interfaceDefine.URLHandleListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 访问网络
 */
public class URLTool {

    /**
     * 服务器地址（主机[:端口]），可由系统属性 carpool.host 指定
     */
    public static String getServerHost() {
        // Falls back to a built-in default host when the carpool.host system property is unset.
        return System.getProperty("carpool.host", "203.0.113.15");
    }

    /**
     * 提交数据，获取返回结果
     *
     * @param urlStr              请求链接
     * @param postData            提交给服务器的数据
     * @param inputStreamMaxLenth 服务器返回数据长度
     * @param urlHandleListener   返回处理结果事件
     *
     * @Description 提交数据，获取返回结果
     */
    public static void request(String urlStr, String postData,
                               int inputStreamMaxLenth, URLHandleListener urlHandleListener) {

        try {
            URL url = new URL("http://" + getServerHost() + "/api/servlet/"
                    + urlStr);
            HttpURLConnection httpConn = (HttpURLConnection) url
                    .openConnection();
            // Only the connect timeout is set here; reading the reply uses the connection's own
            // read timeout.
            httpConn.setConnectTimeout(10000);
            httpConn.setDoInput(true);
            // 输出
            if (postData != null && postData.trim().length() > 0) {
                httpConn.setDoOutput(true);
                // 3、开始连接
                httpConn.connect();
                OutputStream oStream = httpConn.getOutputStream();
                oStream.write(postData.trim().getBytes("utf-8"));
                oStream.flush();
                oStream.close();
            } else {
                httpConn.connect();
            }

            // 4、获取返回数据
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (inputStreamMaxLenth > 0) {
                    // The max length only sets the reader's buffer size, not a cap on the reply;
                    // lines are joined without their line breaks.
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(httpConn.getInputStream(),
                                    "utf-8"), inputStreamMaxLenth);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);
                    }
                    String jsonData = builder.toString().trim();
                    // 5、清空缓存
                    builder.setLength(0);
                    try {
                        // Removes the outer characters of the reply, e.g. [1,2] becomes 1,2; a
                        // reply shorter than two characters makes substring throw and yields an
                        // empty string.
                        jsonData = jsonData.substring(1, jsonData.length() - 1);
                    } catch (Exception e) {
                        jsonData = "";
                    }
                    if (jsonData == null)
                        jsonData = "";
                    // 6、返回服务器的返回数据给listener监听
                    urlHandleListener.onURLConnected(jsonData);
                } else {
                    // A non-positive max length means the body is never read and the listener gets
                    // an empty string.
                    urlHandleListener.onURLConnected("");
                }

            } else {
                // Any status other than 200 is reported as a failure without reading the body.
                urlHandleListener.onURLConnectFailed();
            }

        } catch (MalformedURLException e) {
            urlHandleListener.onURLLinkExcetpion(e);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException extends IOException, so this branch must stay above the
            // IOException one to reach onURLConnectTimeOut.
            urlHandleListener.onURLConnectTimeOut(e);
        } catch (IOException e) {
            urlHandleListener.onURLIOException(e);
        }
    }

    /**
     * 访问网络，等待处理
     *
     * @param urlStr              请求链接
     * @param inputStreamMaxLenth 服务器返回数据长度
     * @param urlHandleListener   返回处理结果事件
     *
     * @Description 访问网络，等待处理
     */
    public static void request(String urlStr, int inputStreamMaxLenth,
                               URLHandleListener urlHandleListener) {

        try {
            URL url = new URL(urlStr);
            HttpURLConnection httpConn = (HttpURLConnection) url
                    .openConnection();
            // Uses a shorter 2000 ms connect timeout and always sends a form Content-Type header,
            // though no body is written.
            httpConn.setConnectTimeout(2000);
            httpConn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            httpConn.setDoInput(true);
            httpConn.connect();

            // 4、获取返回数据
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (inputStreamMaxLenth > 0) {
                    // The reader uses the platform default charset, unlike the UTF-8 reader of the
                    // POST variant.
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(httpConn.getInputStream()),
                            inputStreamMaxLenth);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);
                    }
                    String jsonData = builder.toString().trim();
                    // 5、清空缓存
                    builder.setLength(0);
                    try {
                        // Same outer-character strip as above, with the same empty result for
                        // replies under two characters.
                        jsonData = jsonData.substring(1, jsonData.length() - 1);
                    } catch (Exception e) {
                        jsonData = "";
                    }
                    // 6、返回服务器的返回数据给listener监听
                    urlHandleListener.onURLConnected(jsonData);
                } else {
                    urlHandleListener.onURLConnected("");
                }

            } else {
                urlHandleListener.onURLConnectFailed();
            }
        } catch (MalformedURLException e) {
            urlHandleListener.onURLLinkExcetpion(e);
        } catch (SocketTimeoutException e) {
            urlHandleListener.onURLConnectTimeOut(e);
        } catch (IOException e) {
            urlHandleListener.onURLIOException(e);
        }

    }

    public static void getLocalIp(String urlStr, int inputStreamMaxLenth,
                                  URLHandleListener urlHandleListener) {

        try {
            URL url = new URL(urlStr);
            HttpURLConnection httpConn = (HttpURLConnection) url
                    .openConnection();
            httpConn.setConnectTimeout(2000);
            httpConn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            httpConn.setDoInput(true);
            // Fetches a full URL without a body, with the same 2000 ms connect timeout and status
            // handling as the plain request variant.
            httpConn.connect();

            // 4、获取返回数据
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (inputStreamMaxLenth > 0) {
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(httpConn.getInputStream()),
                            inputStreamMaxLenth);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);
                    }
                    // The reply is passed on whole, only trimmed; no outer characters are removed
                    // here.
                    String jsonData = builder.toString().trim();
                    // 5、清空缓存
                    builder.setLength(0);

                    // 6、返回服务器的返回数据给listener监听
                    urlHandleListener.onURLConnected(jsonData);
                } else {
                    urlHandleListener.onURLConnected("");
                }

            } else {
                urlHandleListener.onURLConnectFailed();
            }
        } catch (MalformedURLException e) {
            urlHandleListener.onURLLinkExcetpion(e);
        } catch (SocketTimeoutException e) {
            urlHandleListener.onURLConnectTimeOut(e);
        } catch (IOException e) {
            urlHandleListener.onURLIOException(e);
        }

    }
}
