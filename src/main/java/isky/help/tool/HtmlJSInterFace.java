/*
 * Asks a WebView page to run its reverse script on an address and city, then watches page loads
 * for a result carried in the URL fragment and hands the two comma-separated values to a
 * LeaveAddrReverse listener.
 */
package isky.help.tool;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import isky.app.interfaceDefine.LeaveAddrReverse;

/**
 * html与js交互接口
 */
public class HtmlJSInterFace {

    private String reverse_addr = "";
    private String city = "";
    private WebView wvSearch;
    private LeaveAddrReverse leaveAddrReverse;

    public HtmlJSInterFace(WebView wv, String city_name, String addr, LeaveAddrReverse leaveAddrReverse) {
        this.reverse_addr = addr;
        this.wvSearch = wv;
        this.leaveAddrReverse = leaveAddrReverse;
        this.city = city_name;
    }

    public void reverseAddr() {
        try {
            // Arguments are escaped so quotes or line breaks in the address stay inside the
            // script's string literals; a null becomes the literal text null.
            wvSearch.loadUrl("javascript:reverse('" + escapeJs(reverse_addr) + "','" + escapeJs(city) + "')");

            // js交互
            wvSearch.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    System.out.println("开始解析地址：" + reverse_addr);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                /* (non-Javadoc)
                 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
                 */
                @Override
                public void onPageFinished(WebView view, String url) {

                    // The text after the second # is used if there is one, otherwise after the
                    // first: for a URL ending in #tag#x,y, tmp becomes x,y and the listener
                    // receives x and y.
                    int i = wvSearch.getUrl().indexOf("#");
                    if (i != -1) {
                        String tmp = wvSearch.getUrl().substring(i + 1);
                        if ((i = tmp.indexOf("#")) != -1) {
                            tmp = tmp.substring(i + 1);
                        }
                        System.out.println(city + " | " + reverse_addr + "：" + tmp);
                        if (leaveAddrReverse != null) {
                            // Without a comma in tmp, index 1 does not exist and the call throws
                            // inside this callback, which has no catch of its own.
                            leaveAddrReverse.OnReversed(tmp.split(",")[0], tmp.split(",")[1]);
                        }
                    }
                    super.onPageFinished(view, url);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转义JS单引号字符串中的特殊字符
     */
    private static String escapeJs(String s) {
        if (s == null)
            return null;
        return s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
