/*
 * Starts an address search in a WebView page by calling its StartSearch script with the escaped
 * address and city, then relays a results string to a Handler as one Message whose Bundle carries
 * a title, the results and the start-point flag.
 */
package isky.help.tool;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

/**
 * 详细地址自动补全
 */
public class AutoCompletSearch{
	private WebView wvSearch;
	private String search_addr = "";
	private String city = "北京";
	private int msg_what = 0;
	private boolean isStartPoint = false;
	private Handler handler = new Handler();
	public AutoCompletSearch(WebView wv,String addr,int what,boolean isLeaveAddr,Handler handler,String City)
	{
		this.search_addr = addr;
		this.msg_what = what;
		this.isStartPoint = isLeaveAddr;
		this.handler = handler;
		this.wvSearch = wv;
		this.city = City;
	}

	public void InitMap()
	{
		try {
			// Both arguments are escaped so a quote in the address can't end the single-quoted
			// script literal early.
			wvSearch.loadUrl("javascript:StartSearch('"+ escapeJs(search_addr)+ "','"+escapeJs(city)+"')");
		} catch (Exception e) {
			if(e!=null && e.getMessage()!=null)
			{
				System.out.println(e.getMessage());
			}
		}
	}
	
	public void GetResults(String results)
	{
		try {
			System.out.println(results);
			// The message uses the what code from the constructor, so the receiving Handler can
			// tell searches apart.
			Message m = handler.obtainMessage(msg_what);
			Bundle b = new Bundle();
			b.putString("title", "\"" + search_addr + "\"附件的地点");
			b.putString("result", results);
			b.putBoolean("isLeaveAddr", isStartPoint);
			m.setData(b);
			m.sendToTarget();
		} catch (Exception e) {
			if(e!=null && e.getMessage()!=null)
			{
				System.out.println(e.getMessage());
			}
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
