/*
 * Shows location results held as maps, each row displaying the "name" and "addr" values in a
 * list_addr_item layout.
 */
package isky.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import isky.user.view.R;

import java.util.ArrayList;
import java.util.Map;

public class SearchLocationAdapter extends BaseAdapter{
	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LayoutInflater layoutInflater;
	
	public SearchLocationAdapter(LayoutInflater inflater,ArrayList<Map<String, Object>> p_list){
		layoutInflater = inflater;
		list = p_list;
	}
	
	/**
	 * Returns the backing list, so callers can change it and then call notifyDataSetChanged.
	 */
	public ArrayList<Map<String, Object>> getDataSource(){
		return this.list;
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
		// A supplied convertView is reused; a layout is inflated only when none is given.
		if (convertView == null){
	    	convertView = layoutInflater.inflate(R.layout.list_addr_item,null);
	    }
	    try{
		    Map<String, Object> map = list.get(position);
		    // Both keys need non-null values, because calling toString on a missing one throws and
		    // stops binding for that row, leaving a reused view with its earlier text.
		    if(map != null){
		    	((TextView)convertView.findViewById(R.list_addr_item_id.tvLocationName)).setText(map.get("name").toString());
		    	((TextView)convertView.findViewById(R.list_addr_item_id.tvLocationAddr)).setText(map.get("addr").toString());
		    }
	    }catch(Exception e){
    	
	    }
	    
	    return convertView;
	 }
	 @Override
	public void notifyDataSetChanged()
    {
	    super.notifyDataSetChanged();
    }
}
