/*
 * Shows a list of address strings one per row: each row is a location_search_result_item layout
 * whose tvLocation text is set to the string at that position, and the list size is the row count.
 */
package isky.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import isky.user.view.R;

import java.util.ArrayList;

/**
 * 地址搜索结果适配器
 */
public class NeiLocationSearchAdapter extends BaseAdapter {

	/**
	 * Kept by reference as passed in, so the rows follow whatever the caller's list holds at the
	 * time getCount and getView run.
	 */
	private ArrayList<String> list;
	private LayoutInflater inflater;

	public NeiLocationSearchAdapter(Context c, ArrayList<String> pList, LayoutInflater layoutInflater) {
		list = pList;
		inflater = layoutInflater;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row the list offers and inflates a new one only when there is none.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.location_search_result_item, null);
		TextView tvLocation = (TextView) view.findViewById(R.location_search_result_item_id.tvLocation);
		tvLocation.setText(list.get(position));
		return view;
	}
}
