/*
 * Shows a list of menu strings, one menu_item row each, and keeps every row it builds in the
 * public temp list so each is inflated only once.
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
 * 菜单适配器
 * 
 */
public class MenuAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list = new ArrayList<String>();
	private LayoutInflater inflater;
	public ArrayList<View> temp = new ArrayList<View>();	
	
	public MenuAdapter(Context c, ArrayList<String> pList, LayoutInflater layoutInflater) {
		context = c;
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
	public View getView(int index, View convertView, ViewGroup parent) {	
		View view = null;
		try {
			// Rows are looked up by index but appended in build order, so cache index and position
			// match only while rows are first asked for in ascending order; e.g. building 0 then 2
			// stores row 2 at index 1.
			view = temp.get(index);
		} catch (Exception e) {
		}
		
		if (view == null) {
			try {
				view = inflater.inflate(R.layout.menu_item, null);
				TextView tv = (TextView) view.findViewById(R.menu_item_id.tvMenu);
				tv.setText(list.get(index));
				temp.add(view);
			} catch (Exception e) {
			}
		}
		return view;
	}
}
