/*
 * Shows search results as a drop-down popup list and hands the chosen entry back to the caller.
 * NeiLocationSearchAdapter builds each row from the given strings. A tap reads the row's location
 * text, packs it into a Bundle under "address", passes it to the caller's OnItemClickListener and
 * closes the popup.
 */
package isky.user.owner.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import isky.app.interfaceDefine.OnItemClickListener;
import isky.user.view.R;
import isky.view.adapter.NeiLocationSearchAdapter;

import java.util.ArrayList;

public class LocationSearchtResults extends PopupWindow {
	
	private ListView lvResults; 
	private OnItemClickListener listener;
	private View contentView;
	
	public LocationSearchtResults(final Context context,LayoutInflater layoutInflater,ArrayList<String> list,int width,OnItemClickListener listener) {
		super(context);
		
		this.listener=listener;
        contentView=layoutInflater.inflate(R.layout.own_dropdown_list, null);
        
        lvResults=(ListView) contentView.findViewById(R.search_result_id.lvResults);
        NeiLocationSearchAdapter adapter = new NeiLocationSearchAdapter(context, list, layoutInflater);
		
        lvResults.setAdapter(adapter);
        lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener () {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no listener a tap does nothing and the popup stays open.
				if(LocationSearchtResults.this.listener!=null) {
		        		Bundle data=new Bundle();
		        		TextView tvLocation=(TextView) view.findViewById(R.location_search_result_item_id.tvLocation);
		        		// The value comes from the row's displayed text, trimmed, not from the
		        		// list passed in.
		        		data.putString("address", tvLocation.getText().toString().trim());
		        		LocationSearchtResults.this.listener.onClick(view,data);
		        		LocationSearchtResults.this.dismiss();
		        	}		        	
			}
		}
        );
        
        setContentView(contentView);
        // Five pixels narrower than the width passed in, e.g. 480 gives 480 - 5 = 475.
        setWidth(width - 5);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // 实例化一个ColorDrawable颜色为透明  
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);  
        // 设置弹出窗体的背景  
        setBackgroundDrawable(dw);  
        // 设置弹出窗体动画效果  
        setAnimationStyle(R.style.PopupAnimation);   
        
        // Focusable lets the list take key and touch input, and with outside touch enabled and a
        // background set, a touch outside the popup closes it.
        setFocusable(true);
        setOutsideTouchable(true);
	}
}
