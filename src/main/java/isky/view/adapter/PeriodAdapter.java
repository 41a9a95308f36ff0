/*
 * Shows selectable text entries, each a Bundle with its label under "content" and an optional
 * boolean "selected". Selected rows get white text on green, and other rows black text on gray.
 * Callers flip the flags in the list returned by getDataSource and then call notifyDataSetChanged
 * to redraw.
 */
package isky.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import isky.user.view.R;

import java.util.ArrayList;
import java.util.List;

public class PeriodAdapter extends BaseAdapter{
	private List<Bundle> list = new ArrayList<Bundle>();
	private LayoutInflater layoutInflater;
	
	public PeriodAdapter(Context c, LayoutInflater infalter, List<Bundle> p_list){
		layoutInflater = infalter;
		list = p_list;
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
		  
			try{
				Bundle bundle = list.get(position);
				// A new row is inflated on every call, so both text color and background are set
				// for each state.
				convertView = layoutInflater.inflate(R.layout.date_item, null);
				TextView tvDate = ((TextView)convertView.findViewById(R.date_item_id.tvDate));
				tvDate.setText(bundle.getString("content"));
				// A missing "selected" key counts as not selected.
				boolean isSelected = bundle.getBoolean("selected", false);
				if(isSelected){
					
					tvDate.setTextColor(Color.WHITE);
					convertView.setBackgroundResource(R.drawable.green_bg);
				}else {
					tvDate.setTextColor(Color.BLACK);
					convertView.setBackgroundResource(R.drawable.gray_bg);
				}
			}catch(Exception e){
				
			}
		    return convertView;
	 }
	 /**
	  * Returns the same list object passed to the constructor.
	  */
	 public List<Bundle> getDataSource(){
		 return this.list;
	 }
	 @Override
		public void notifyDataSetChanged()
	    {
		    super.notifyDataSetChanged();
	    }
}
