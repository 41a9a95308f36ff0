/*
 * Builds city picker rows from CityBean entries, where info type 1 is a group header and type 2 a
 * city. Built rows are kept in the public temp list at their position and looked up there first; a
 * missing entry throws, is caught and leaves convertView1 null, so each row is inflated once and
 * the recycled convertView is ignored.
 */
package isky.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import isky.entity.bean.CityBean;
import isky.user.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择列表适配器
 * 
 * 
 */
public class CitySelectorAdapter extends BaseAdapter {

	private ArrayList<CityBean> list = new ArrayList<CityBean>();
	public ArrayList<View> temp = new ArrayList<View>();	
	private LayoutInflater layoutInflater;
	public CitySelectorAdapter(LayoutInflater infalter, ArrayList<CityBean> p_list) {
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
		View convertView1 = null;
		// 已经构建，则可以采用历史的，避免每次都从xml重复加载
		try {
			convertView1 = temp.get(position);
		} catch (Exception e) {
		}

		if (convertView1 == null) {
			try {
				CityBean bean = list.get(position);
				switch (bean.getInfoType()) {
				  case 1: //分组条
					  convertView1 = layoutInflater.inflate(R.layout.city_list_group_header, null);
					  TextView tvHeader = (TextView)convertView1.findViewById(R.city_list_group_header_id.tvHeader);
					  tvHeader.setText(bean.getCityName());
					  break;
				  case 2: //城市条
					  convertView1 = layoutInflater.inflate(R.layout.city_list_item, null);
					  TextView tvCity = (TextView)convertView1.findViewById(R.city_list_item_id.tvCity);
					  // The abbreviation is upper-cased and trimmed; e.g. name "Beijing" with abbr
					  // " bj" shows "Beijing(BJ)", while an empty abbr shows the name alone.
					  String abbr = bean.getCityAbbr().toUpperCase().trim();
					  if (abbr.length() <= 0) 
						  tvCity.setText(bean.getCityName());
					  else 
						  tvCity.setText(bean.getCityName()+"("+abbr+")");
					  break;
				}
				// Inserting at position shifts later entries and needs position no greater than
				// temp's size; otherwise the add throws, is caught, and the row is returned
				// uncached.
				temp.add(position, convertView1);
			} catch (Exception e) {
			}
		}
		return convertView1;
	}
	
	public List<CityBean> getDataSource () {
		return this.list;
	}
}
