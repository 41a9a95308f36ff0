/*
 * Renders a list of Bundles in which the int "type" key selects the row kind. Type 1 is a
 * cross-city trip built entirely from bundle values. Type 2 is a prompt row whose button opens
 * Publish for the searched route. The click handler reads the logged-in user from the MyApp
 * application object and records a failed login check in login_status. Any exception thrown while
 * building a row is shown as a short Toast.
 */
package isky.view.adapter;

import android.app.Activity;
import android.content.Intent;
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

import isky.app.config.MyApp;
import isky.entity.bean.User;
import isky.help.tool.CommonMethod;
import isky.user.view.Publish;
import isky.user.view.R;

import java.util.ArrayList;
import java.util.List;

public class OutsideListAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater layoutInflater;
	private List<Bundle> list = new ArrayList<Bundle>();
	/**
	 * Set to -1 when the prompt button is tapped without a logged-in user; it is public so callers
	 * can read it.
	 */
	public int login_status = 0;
	public OutsideListAdapter(Activity act,LayoutInflater infalter,List<Bundle> p_list) { 
		context = act;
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
	private void InitTextView(View view,int viewId,String value){
		((TextView)view.findViewById(viewId)).setText(value);
	}
	private void InitTextView(View view,int viewId,Spanned value){
		((TextView)view.findViewById(viewId)).setText(value);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {  
		
		try{
			final Bundle bundle = list.get(position);
			// A missing "type" key reads as 0, which matches neither case, so nothing is inflated
			// and the passed-in view is returned.
			int type = bundle.getInt("type");
			switch(type){
				case 1: //跨乡信息
						convertView = layoutInflater.inflate(R.layout.cross_city_item,null);
						((ImageView)convertView.findViewById(R.cross_city_item_id.ivType)).setImageResource(bundle.getInt("image"));
						InitTextView(convertView,R.cross_city_item_id.tvLeaveAddr,bundle.getString("leave_city"));
						InitTextView(convertView,R.cross_city_item_id.tvArriveAddr,bundle.getString("arrive_city"));
						((ImageView)convertView.findViewById(R.cross_city_item_id.ivPoint)).setImageResource(bundle.getInt("bitmap"));
						InitTextView(convertView,R.cross_city_item_id.tvLeaveDate,Html.fromHtml("<u>" + bundle.getString("leave_date") + "</u>"));
						String leave_time = bundle.getString("leave_time");
						if(leave_time != null && leave_time.trim().length() >0)
							InitTextView(convertView,R.cross_city_item_id.tvLeaveTime,Html.fromHtml("<u>"+leave_time+" 出发</u>"));
		
						String content = bundle.getString("content");
						if(content != null && content.trim().length() > 0 )
							InitTextView(convertView,R.cross_city_item_id.tvRemark,content);
						else ((TextView)convertView.findViewById(R.cross_city_item_id.tvRemark)).setVisibility(View.GONE);
						break;
				case 2: //供搜索提示处理用
						convertView = layoutInflater.inflate(R.layout.search_prompt_handle,null);
						// bundle is final, so the listener keeps this row's own data after getView
						// returns.
						convertView.findViewById(R.search_prompt_id.btnHandler).setOnClickListener(new android.view.View.OnClickListener(){
							@Override
							public void onClick(View v) {
								User user = ((MyApp)context.getApplication()).loginUser;
								
								// A null user, or a user id of zero or less, counts as not logged
								// in.
								if(user == null || user.getUserId() <= 0){
									login_status = -1;
									CommonMethod.LoginPromptDialog(context);
								}else{
									// The route comes from the leave_addr and arrive_addr keys,
									// not from the leave_city and arrive_city keys used by type 1
									// rows.
									String leave_addr = bundle.getString("leave_addr");
									String arrive_addr = bundle.getString("arrive_addr");
									Intent intent = new Intent();
									intent.setClass(context,Publish.class);
									intent.putExtra("isInner", false);
									intent.putExtra("leave_city", leave_addr);
									intent.putExtra("arrive_city", arrive_addr);
									// info_type defaults to 1 when absent, and finish closes this
									// activity once Publish is started.
									intent.putExtra("info_type", bundle.getInt("info_type", 1));
									context.startActivity(intent);
									context.finish();
								}
							}});
						break;
			}
		}catch(Exception e){
			Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
		}
		return convertView;
	}
	public List<Bundle> getDataSource(){
		return list;
	}
}
