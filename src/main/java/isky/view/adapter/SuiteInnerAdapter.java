/*
 * Adapts a list of Bundles into two kinds of rows, chosen by each Bundle's "type". Type 1 rows
 * show a trip summary with an unread marker, addresses, an underlined date and time, and an
 * optional route. Type 2 rows carry edit, search and publish buttons. The edit button picks a
 * driver or passenger loader from "info_type". That loader shows a progress dialog and fetches
 * details on a worker thread through URLTool. A non-empty reply opens Update and finishes the host
 * activity; every failure posts message 0 to MyHandler, which toasts its text on the looper that
 * built the adapter.
 */
package isky.view.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import isky.app.interfaceDefine.URLHandleListener;
import isky.help.tool.CommonHelper;
import isky.help.tool.URLTool;
import isky.user.view.Publish;
import isky.user.view.R;
import isky.user.view.RouteSearch;
import isky.user.view.Update;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class SuiteInnerAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list object itself, so changes made through getDataSource show up in
	 * getCount and getView.
	 */
	private List<Bundle> list = new ArrayList<Bundle>();
	private Activity context;
	private LayoutInflater layoutInflater;
	private MyHandler myHandler;
	public SuiteInnerAdapter(Activity c, LayoutInflater infalter,
			List<Bundle> p_list) {
		this.context = c;
		this.layoutInflater = infalter;
		this.list = p_list;
		// Binds the handler to the calling thread's looper, so build the adapter on the UI thread
		// for the toasts to appear there.
		this.myHandler = new MyHandler(Looper.myLooper());

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	/**
	 * The String overload sets plain text, while the Spanned overload keeps markup such as the
	 * underline made by Html.fromHtml.
	 */
	private void InitTextView(View view, int viewId, String value) {
		TextView tv = (TextView) view.findViewById(viewId);
		tv.setText(value);
	}

	private void InitTextView(View view, int viewId, Spanned value) {
		TextView tv = (TextView) view.findViewById(viewId);
		tv.setText(value);
	}

	@SuppressWarnings("unused")
	public ArrayList<View> temp = new ArrayList<View>();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Types 1 and 2 always inflate a new view. convertView is returned as is only for other
		// types, or when an exception hits before inflating.
		View view = convertView;
		try {
			final Bundle bundle = list.get(position);
			// A missing "type" reads as 0, which falls to the default branch.
			int type = bundle.getInt("type");
			switch (type) {
			case 1: {
				view = layoutInflater.inflate(R.layout.suite_inner_item, null);
				// A missing flag counts as unread, so the marker shows. INVISIBLE keeps the
				// marker's space, so the row layout does not shift.
				boolean isRead = bundle.getBoolean("isRead",false);
				if(isRead)
				{
					((ImageView)view.findViewById(R.suite_inner_item_id.ivUnRead)).setVisibility(View.INVISIBLE);
				}
				else
				{
					((ImageView)view.findViewById(R.suite_inner_item_id.ivUnRead)).setVisibility(View.VISIBLE);
				}
				((ImageView) view.findViewById(R.suite_inner_item_id.ivType)).setBackgroundResource(bundle.getInt("image"));
				((ImageView) view.findViewById(R.suite_inner_item_id.ivPoint)).setBackgroundResource(bundle.getInt("return_point"));
				InitTextView(view, R.suite_inner_item_id.tvLeaveAddr,
						bundle.getString("leave_addr"));
				InitTextView(view, R.suite_inner_item_id.tvArriveAddr,
						bundle.getString("arrive_addr"));
				// String concatenation turns a missing date into the underlined text "null".
				InitTextView(view, R.suite_inner_item_id.tvLeaveDate, Html
						.fromHtml("<u>" + bundle.getString("leave_date")
								+ "</u>"));
				String leave_time = bundle.getString("leave_time");
				// The time is set only when it is not blank. For example, "08:30" becomes the
				// underlined "08:30 出发"; a blank time leaves the layout's own text.
				if (leave_time != null && leave_time.trim().length() > 0) {
					leave_time += " 出发";
					InitTextView(view, R.suite_inner_item_id.tvLeaveTime, Html
							.fromHtml("<u>" + leave_time + "</u>"));
				}
				String route = bundle.getString("route");
				TextView tvRoute = (TextView) view
						.findViewById(R.suite_inner_item_id.tvRoute);
				// A non-blank route is shown trimmed. Otherwise the route view is removed and the
				// arrive-address block gets a 15-pixel top padding in its place.
				if (route != null && route.trim().length() > 0) 
				{
					tvRoute.setVisibility(View.VISIBLE);
					tvRoute.setText(route.trim());
				}
				else
				{
					view.findViewById(R.suite_inner_item_id.arriveAddrLayout).setPadding(0, 15, 0, 0);
					tvRoute.setVisibility(View.GONE);
				}
				break;
			}
			case 2: {
				view = layoutInflater
						.inflate(R.layout.suite_prompt_handle_item, null);
				View btnHandler_Edit = view.findViewById(R.suite_prompt_handle_item_id.ivEdit);
				btnHandler_Edit.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Missing keys default to a driver lookup, info id 0 and index 0; any
						// info_type other than 1 or 2 does nothing.
						int info_type = bundle.getInt("info_type", 1);
						int info_id = bundle.getInt("info_id", 0);
						int index = bundle.getInt("index", 0);
						switch(info_type)
						{
							case 1:
								LoadDriverInnerDetailInfo(info_id, CommonHelper.user_id, index);
								break;
							case 2:
								LoadPassengerInnerDetailInfo(info_id, CommonHelper.user_id, index);
								break;
							default:
								break;
								
						}
						
					}
				});
				
				View btnHandler_Search = view.findViewById(R.suite_prompt_handle_item_id.ivSearch);
				btnHandler_Search.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Both the search and publish buttons finish the host after starting their
						// activity, so Back does not return to this list.
						Intent intent = new Intent(context,
								RouteSearch.class);
						context.startActivity(intent);
						context.finish();
					}
				});
				
				View btnHandler_Publish = view.findViewById(R.suite_prompt_handle_item_id.ivPublish);
				btnHandler_Publish.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								Publish.class);
						context.startActivity(intent);
						context.finish();
					}
				});
				break;
			}
			default:{
				break;
			}	
			}

		} catch (Exception ex) {
		}
		return view;
	}
	public List<Bundle> getDataSource()
	{
		return this.list;
	}
	/**
	 * Shows the progress dialog, then fetches driver details on a new thread. A non-empty reply
	 * opens Update with the data, info_id, index, resultCode 1, info_type 1 and isInner true.
	 */
	public void LoadDriverInnerDetailInfo(int p_info_id, int user_id,final int index)
	{
		final ProgressDialog dialog = ProgressDialog
				.show(this.context, "", this.context
						.getString(R.string.loadingCarpoolDetailInfo));
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				// Returning false lets the Back key continue to its default handling after the
				// dialog is dismissed.
				return false;
			}
		});
		// Copied into a final local so the anonymous Thread can capture it.
		final int  info_id = p_info_id;
		new Thread() {
			public void run() {
				// For example, info id 12 and user 5 give
				// "...DriverCityCarpoolDetailInfo&p_info_id=12&p_user_id=5".
				String urlStr = "CityCarpoolServlet?handleParams=DriverCityCarpoolDetailInfo&p_info_id="
					+ info_id + "&p_user_id=" + CommonHelper.user_id;
				URLTool.request(urlStr, null, 2048, new URLHandleListener(){
					@Override
					public void onURLConnectFailed() {
						// The failure callbacks do not touch views here; they hand the message
						// text to myHandler, whose looper shows the toast.
						Message message = myHandler.obtainMessage(0, "加载拼车详细信息失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnectTimeOut(
							SocketTimeoutException sockettimeoutexception) {
						Message message = myHandler.obtainMessage(0, context.getString(R.string.handlerTimeOut));
						myHandler.sendMessage(message);
						
					}

					@Override
					public void onURLConnected(String data) {
						// An empty reply is reported with the same message as a failed connection.
						if(data.length() > 0)
						{
							Intent intent = new Intent(
									context,
									Update.class);
							intent.putExtra("data", data);
							intent.putExtra(
									"info_id",
									info_id);
							intent.putExtra("index", index);
							intent.putExtra(
									"resultCode", 1);
							intent.putExtra("info_type",
									1);
							intent.putExtra("isInner",true);
							context.startActivity(intent);
							context.finish();
						}
						else
						{
							Message message = myHandler.obtainMessage(0, "加载拼车详细信息失败，请再试一次");
							myHandler.sendMessage(message);
						}
					}
					@Override
					public void onURLIOException(IOException ioexception) {
						Message message = myHandler.obtainMessage(0, context.getString(R.string.IOException));
						myHandler.sendMessage(message);
						
					}

					@Override
					public void onURLLinkExcetpion(
							MalformedURLException malformedurlexception) {
						Message message = myHandler.obtainMessage(0, context.getString(R.string.MalformedURLException));
						myHandler.sendMessage(message);
						
					}
				});
				// Runs after URLTool.request has returned, so the dialog closes whichever callback
				// was taken.
				if (dialog != null) {
					dialog.dismiss();
				}
	
			}
		}.start();
	}
	/**
	 * Same flow as the driver loader, but it queries PassengerCityCarpoolDetailInfo and sends
	 * resultCode 2 and info_type 2 to Update.
	 */
	public void LoadPassengerInnerDetailInfo(int p_info_id, int user_id,final int index)
	{
		final ProgressDialog dialog=  ProgressDialog.show(this.context, "",
				this.context.getString(R.string.loadingCarpoolDetailInfo));
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				return false;
			}
		});
		final int  info_id = p_info_id;
		new Thread() {
			public void run() {
				String urlStr = "CityCarpoolServlet?handleParams=PassengerCityCarpoolDetailInfo&p_info_id="
					+ info_id + "&p_user_id=" + CommonHelper.user_id;
				URLTool.request(urlStr, null, 2048, new URLHandleListener(){

					@Override
					public void onURLConnectFailed() {
						Message message = myHandler.obtainMessage(0, "加载拼车详细信息失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException arg0) {
						Message message = myHandler.obtainMessage(0, context.getString(R.string.handlerTimeOut));
						myHandler.sendMessage(message);
						
					}

					@Override
					public void onURLConnected(String msg) {
						if(msg.length() > 0)
						{
							Intent intent = new Intent(context,Update.class);
							intent.putExtra("data", msg);
							intent.putExtra("info_id", info_id);
							intent.putExtra("info_type",2);
							intent.putExtra("index", index);
							intent.putExtra("resultCode",2);
							intent.putExtra("isInner",true);
							context.startActivity(intent);
							context.finish();
						}
						else
						{
							Message message = myHandler.obtainMessage(0, "加载拼车详细信息失败，请再试一次");
							myHandler.sendMessage(message);
						}						
					}

					@Override
					public void onURLIOException(IOException arg0) {
						Message message = myHandler.obtainMessage(0, context.getString(R.string.IOException));
						myHandler.sendMessage(message);
						
					}

					@Override
					public void onURLLinkExcetpion(
							MalformedURLException arg0) {
						Message message = myHandler.obtainMessage(0, context.getString(R.string.MalformedURLException));
						myHandler.sendMessage(message);
						
					}
				
				});
	
			if (dialog != null) {
				dialog.dismiss();
			}
					
		}
		}.start();
	}
	/**
	 * Handles only what 0, toasting msg.obj's text; other codes are ignored. Each sender in this
	 * class puts a String in obj.
	 */
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 0:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}
}
