/*
 * Turns a list of Bundles into date rows, each showing the bundle's "content" string on the
 * background resource stored under "background". Every call inflates a new date_item view, and
 * getDataSource returns the backing list itself so callers can change it before
 * notifyDataSetChanged.
 */
package isky.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import isky.user.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 日期列表适配器
 * 
 */
public class DateListAdapter extends BaseAdapter {

	private List<Bundle> list = new ArrayList<Bundle>();	
	private LayoutInflater layoutInflater;
	public DateListAdapter(Context c, LayoutInflater infalter, List<Bundle> p_list) {		
		this.layoutInflater = infalter;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Bundle bundle = list.get(position);
			convertView = layoutInflater.inflate(R.layout.date_item, null);
			TextView tvDate = (TextView)convertView.findViewById(R.date_item_id.tvDate);
			tvDate.setText(bundle.getString("content"));
			// A bundle without "background" falls back to R.drawable.gray_bg; failures are
			// swallowed and convertView is returned as it stands.
			convertView.setBackgroundResource(bundle.getInt("background", R.drawable.gray_bg));
		} catch (Exception e) {}		
		return convertView;
	}
	
	public List<Bundle> getDataSource () {
		return this.list;
	}	
		
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
}
