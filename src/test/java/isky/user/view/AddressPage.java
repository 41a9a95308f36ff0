package isky.user.view;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import isky.help.tool.HtmlJSInterFace;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView runs no script, so the tests play the part of assets/index.html: this
 * shadow keeps each WebView that loads the page, and answer() does what the page does there.
 */
@Implements(WebView.class)
public class AddressPage extends ShadowWebView {
    static final List<WebView> opened = new ArrayList<>();
    private static final String PAGE = "file:///android_asset/index.html";

    @RealObject
    private WebView real;

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.equals(PAGE))
            synchronized (opened) {
                opened.add(real);
            }
    }

    /** The page's part for the next address lookup: once loaded it asks the app for the address,
     *  then "geocodes" it to the point and finishes loading with "#longitude,latitude". */
    static void answer(double longitude, double latitude) {
        AppTestBase.waitFor(() -> {
            synchronized (opened) {
                return !opened.isEmpty();
            }
        });
        WebView page;
        synchronized (opened) {
            page = opened.remove(0);
        }
        ((HtmlJSInterFace) shadowOf(page).getJavascriptInterface("reverseInterface")).reverseAddr();
        String url = PAGE + "?t=1#" + longitude + "," + latitude;
        page.loadUrl(url);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
    }
}
