/*
 * Renders cross-city ride entries, each a Bundle of typed values, into cross_city_item rows. Only
 * bundles whose "type" is 1 produce a row; for any other type the convertView passed in is
 * returned unchanged. Each row is inflated anew and filled from the bundle keys for icons, cities,
 * date, time and remark, and any exception is shown as a toast with its message rather than
 * thrown.
 */
package isky.view.adapter;

import android.content.Context;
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

import isky.user.view.R;

import java.util.ArrayList;
import java.util.List;

public class CrossCityListAdapter extends BaseAdapter {

	private List<Bundle> list = new ArrayList<Bundle>();
	private LayoutInflater layoutInflater;
	private Context context;
	public CrossCityListAdapter(Context c, LayoutInflater infalter, List<Bundle> p_list) {		
		this.context = c;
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

	/**
	 * The two overloads let plain strings and Html-built Spanned text share one lookup; the
	 * Spanned one keeps the underline markup.
	 */
	private void InitTextView(View view, int viewId, String value) {
		TextView tv = (TextView)view.findViewById(viewId);
		tv.setText(value);
	}
	
	private void InitTextView(View view, int viewId, Spanned value) {
		TextView tv = (TextView)view.findViewById(viewId);
		tv.setText(value);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			try {
				Bundle bundle = list.get(position);
				int type = bundle.getInt("type");
				switch (type) {
				  case 1:	
					    convertView = layoutInflater.inflate(R.layout.cross_city_item, null);
					    ImageView ivType = (ImageView)convertView.findViewById(R.cross_city_item_id.ivType);					    
					    ivType.setImageResource(bundle.getInt("image"));
						
					    InitTextView(convertView, R.cross_city_item_id.tvLeaveAddr, bundle.getString("leave_city"));
					    InitTextView(convertView, R.cross_city_item_id.tvArriveAddr, bundle.getString("arrive_city"));

					    ImageView ivPoint = (ImageView)convertView.findViewById(R.cross_city_item_id.ivPoint);
					    ivPoint.setImageResource(bundle.getInt("bitmap"));
						
					    // The date is wrapped in <u> and parsed with Html.fromHtml, so it renders
					    // underlined.
					    InitTextView(convertView, R.cross_city_item_id.tvLeaveDate, Html.fromHtml("<u>"+bundle.getString("leave_date")+"</u>"));

					    String leave_time = bundle.getString("leave_time");
					    // A null or blank leave_time leaves tvLeaveTime as the layout defines it;
					    // otherwise e.g. "08:00" shows underlined as "08:00 出发".
					    if (leave_time != null && leave_time.trim().length() > 0) 
					        InitTextView(convertView, R.cross_city_item_id.tvLeaveTime, Html.fromHtml("<u>"+leave_time+" 出发</u>"));
					    String content = bundle.getString("content");
					    // A blank remark hides tvRemark with GONE, so it takes no space in the
					    // row.
					    if (content != null && content.trim().length() > 0) 
							InitTextView(convertView, R.cross_city_item_id.tvRemark, content);
					    else 
							((TextView)convertView.findViewById(R.cross_city_item_id.tvRemark)).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return convertView;
	}
	
	public List<Bundle> getDataSource() {
		return this.list;
	}
}
