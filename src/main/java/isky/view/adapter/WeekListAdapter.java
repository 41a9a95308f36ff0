/*
 * Feeds a calendar header its seven weekday labels, Sunday first, each drawn in a week_item row
 * whose tvWeekItem text is the label at that position.
 */
package isky.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import isky.user.view.R;

/**
 * 日历的星期表头，周日在前
 */
public class WeekListAdapter extends BaseAdapter {

	/**
	 * Position 0 is Sunday and 6 is Saturday, so a grid that uses these positions as columns must
	 * also start its weeks on Sunday.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private LayoutInflater inflater;

	public WeekListAdapter(Context c, LayoutInflater layoutInflater) {
		inflater = layoutInflater;
	}

	@Override
	public int getCount() {
		return WEEK.length;
	}

	@Override
	public Object getItem(int position) {
		return WEEK[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.week_item, null);
		TextView tvWeekItem = (TextView) view.findViewById(R.week_item_id.tvWeekItem);
		tvWeekItem.setText(WEEK[position]);
		return view;
	}
}
