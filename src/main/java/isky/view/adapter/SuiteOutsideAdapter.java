/*
 * Adapts a list of Bundles into intercity rows chosen by "type". Type 1 rows show the cities, type
 * and point icons, an underlined date and time, and optional content text. Type 2 rows have one
 * button that opens Publish with the row's addresses and isInner false. Unlike the inner adapter,
 * this one does not finish the host, and it toasts any exception raised while building a row.
 */
package isky.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import isky.user.view.Publish;
import isky.user.view.R;

import java.util.ArrayList;
import java.util.List;

public class SuiteOutsideAdapter extends BaseAdapter {
	private List<Bundle> list = new ArrayList<Bundle>();
	private Context context;
	private LayoutInflater layoutInflater;

	public SuiteOutsideAdapter(Context c, LayoutInflater infalter,
			List<Bundle> p_list) {
		this.context = c;
		this.layoutInflater = infalter;
		// Keeps the caller's list object, which getDataSource hands back unchanged.
		this.list = p_list;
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
		return position;
	}

	private void InitTextView(View view, int viewId, String value) {
		TextView tv = (TextView) view.findViewById(viewId);
		tv.setText(value);
	}

	private void InitTextView(View view, int viewId, Spanned value) {
		TextView tv = (TextView) view.findViewById(viewId);
		tv.setText(value);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			final Bundle bundle = list.get(position);
			int type = bundle.getInt("type");
			switch (type) {
			case 1: {
				// A fresh view is inflated for every type 1 row; convertView is not reused.
				view = layoutInflater.inflate(R.layout.suite_outside_item, null);
				// A missing flag counts as unread; INVISIBLE keeps the marker's space in the row.
				boolean isRead = bundle.getBoolean("isRead",false);
				if(isRead)
				{
					((ImageView)view.findViewById(R.suite_outside_item_id.ivUnRead)).setVisibility(View.INVISIBLE);
				}
				else
				{
					((ImageView)view.findViewById(R.suite_outside_item_id.ivUnRead)).setVisibility(View.VISIBLE);
				}
				((ImageView) view.findViewById(R.suite_outside_item_id.ivType))
						.setImageResource(bundle.getInt("image"));
				InitTextView(view, R.suite_outside_item_id.tvLeaveAddr,
						bundle.getString("leave_city"));
				InitTextView(view, R.suite_outside_item_id.tvArriveAddr,
						bundle.getString("arrive_city"));
				((ImageView) view.findViewById(R.suite_outside_item_id.ivPoint))
						.setImageResource(bundle.getInt("bitmap"));
				InitTextView(view, R.suite_outside_item_id.tvLeaveDate, Html
						.fromHtml("<u>" + bundle.getString("leave_date")
								+ "</u>"));
				String leave_time = bundle.getString("leave_time");
				if (leave_time != null && leave_time.trim().length() > 0) {
					// The suffix sits inside the underline, e.g. "<u>08:30 出发</u>"; a blank time
					// leaves the layout's text.
					InitTextView(view, R.suite_outside_item_id.tvLeaveTime,
							Html.fromHtml("<u>" + leave_time + " 出发" + "</u>"));
				}
				String content = bundle.getString("content");
				// Non-blank content is shown untrimmed; otherwise the view is removed with no
				// padding change.
				if (content != null && content.trim().length() > 0) 
				{
					InitTextView(view, R.suite_outside_item_id.tvRoute, content);
				}
				else
				{
					((TextView) view.findViewById(
							R.suite_outside_item_id.tvRoute))
						.setVisibility(View.GONE);
				}
				break;
			}
			case 2: {
				view = layoutInflater.inflate(R.layout.search_prompt_handle, null);
				View btnHandler = view
						.findViewById(R.search_prompt_id.btnHandler);
				btnHandler.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row's leave_addr and arrive_addr are passed on under the keys
						// leave_city and arrive_city.
						String leave_addr = bundle.getString("leave_addr");
						String arrive_addr = bundle.getString("arrive_addr");
						Intent intent = new Intent();
						intent.setClass(context, Publish.class);
						intent.putExtra("isInner", false);
						intent.putExtra("leave_city", leave_addr);
						intent.putExtra("arrive_city", arrive_addr);
						// The host is left running, so Back returns to this list.
						context.startActivity(intent);

					}
				});
				break;
			}
			}

		} catch (Exception ex) {
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// Returns convertView untouched for types other than 1 and 2.
		return view;
	}
	public List<Bundle> getDataSource()
	{
		return this.list;
	}
}
