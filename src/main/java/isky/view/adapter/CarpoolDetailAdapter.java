/*
 * Shows CarpoolDetailItem entries as rows with the item's key in one text view and its value in
 * the other. Each getView call inflates a fresh row, so the recycled view passed in is never
 * reused, and getDataSource hands out the very list the adapter reads, so callers can change it
 * and then call notifyDataSetChanged.
 */
package isky.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import isky.entity.bean.CarpoolDetailItem;
import isky.user.view.R;

import java.util.ArrayList;

/**
 * 拼车详情适配器
 * 
 */
public class CarpoolDetailAdapter extends BaseAdapter {

	ArrayList<CarpoolDetailItem> detailList = new ArrayList<CarpoolDetailItem>();
	private LayoutInflater layoutInflater;
	public CarpoolDetailAdapter(Context c, LayoutInflater infalter, ArrayList<CarpoolDetailItem> p_list) {		
		this.layoutInflater = infalter;
		this.detailList = p_list;
	}

	@Override
	public int getCount() {
		return detailList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			CarpoolDetailItem bean = detailList.get(position);
		    convertView = layoutInflater.inflate(R.layout.carpool_detail_item, null);  
		    TextView tvName = (TextView)convertView.findViewById(R.carpool_detail_item_id.tvName);
		    tvName.setText(bean.getKey());
		    TextView tvContent = (TextView)convertView.findViewById(R.carpool_detail_item_id.tvContent);
		    tvContent.setText(bean.getValue());
} catch (Exception e) {}
		return convertView;
	}
	
	public ArrayList<CarpoolDetailItem> getDataSource () {
		return this.detailList;
	}	
		
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
}
