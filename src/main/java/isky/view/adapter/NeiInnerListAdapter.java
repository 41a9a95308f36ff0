/*
 * Builds carpool listing rows from Bundles: type 1 is a ride entry with icons, stops, date, time,
 * route and a distance label, and type 2 is a prompt row whose button opens the Publish screen.
 * Rows are cached in the public temp list at their position and reused on later calls, so the
 * recycled convertView is ignored. The prompt button checks the logged-in user held by MyApp and,
 * with none, sets login_status to -1 and shows the login prompt.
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

import isky.app.config.MyApp;
import isky.entity.bean.User;
import isky.help.tool.CommonMethod;
import isky.user.view.Publish;
import isky.user.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼车信息列表适配器
 * 
 * 
 */
public class NeiInnerListAdapter extends BaseAdapter {

	private List<Bundle> list = new ArrayList<Bundle>();
	public ArrayList<View> temp = new ArrayList<View>();

	private LayoutInflater layoutInflater;
	private Activity context;
	/**
	 * Set to -1 only by the prompt button when no logged-in user is found; nothing in this class
	 * resets it.
	 */
	public int login_status = 0;
	public NeiInnerListAdapter(Activity act, LayoutInflater infalter, List<Bundle> p_list) {
		this.context = act;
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
		View convertView1 = null;
		try {
			convertView1 = temp.get(position);
		} catch (Exception e) {}
		
		if (convertView1 == null) {
			try {
				final Bundle bundle = list.get(position);
				int type = bundle.getInt("type");			
				switch (type) {
				    case 1:
					    convertView1 = layoutInflater.inflate(R.layout.nei_inner_item, null);
						// 类型图标
					    ImageView imageView = (ImageView)convertView1.findViewById(R.nei_inner_item_id.ivType);
					    imageView.setBackgroundResource(bundle.getInt("image"));
						// 返回点图标
					    ImageView imgPoint = (ImageView)convertView1.findViewById(R.nei_inner_item_id.ivPoint);
					    imgPoint.setBackgroundResource(bundle.getInt("return_point"));
					    
					    // 始发的站点
					    InitTextView(convertView1, R.nei_inner_item_id.tvLeaveAddr, bundle.getString("leave_addr"));
					    // 到达的站点
					    TextView tvArrive = (TextView)convertView1.findViewById(R.nei_inner_item_id.tvArriveAddr);
					    tvArrive.setText(bundle.getString("arrive_addr"));
					    // 出发的日期
					    InitTextView(convertView1, R.nei_inner_item_id.tvLeaveDate, Html.fromHtml("<u>"+bundle.getString("leave_date")+"</u>"));

					    //出发的时间段
					    String leave_time = bundle.getString("leave_time");
					    // A blank or missing leave_time leaves the time view as the layout has it;
					    // otherwise "08:00" shows underlined as "08:00 出发".
					    if (leave_time != null && leave_time.trim().length() > 0) {		    
					    	leave_time += " 出发";
					        InitTextView(convertView1, R.nei_inner_item_id.tvLeaveTime, Html.fromHtml("<u>"+leave_time+"</u>"));
					    } 
					    
					    // 途径站点描述
					    String route = bundle.getString("route");		    
					    TextView tvRoute = (TextView)convertView1.findViewById(R.nei_inner_item_id.tvRoute);
					    
					    //站点距离
					    int distance = bundle.getInt("start_distance",  0);
					    TextView tvStartDistance = (TextView)convertView1.findViewById(R.nei_inner_item_id.tvStartDistance);
						if (distance >= 0) {
							tvStartDistance.setVisibility(View.VISIBLE);
							String temp = "";
							// Buckets are upper bounds in metres checked in order; e.g. 250 passes
							// 100 and lands on "300米以内", while above 3000 the label is set to an
							// empty string but stays visible.
							if (distance <= 100) {
								temp = "100米以内";
							} else if (distance <= 300) {
								temp = "300米以内";
							} else if (distance <= 500) {
								temp = "500米以内";
							} else if (distance <= 800) {
								temp = "800米以内";	
							} else if (distance <= 1000) {
								temp = "1km以内";	
							} else if (distance <= 1500) {
								temp = "1.5km以内";	
							} else if (distance <= 2000) {
								temp = "2km以内";	
							} else if (distance <= 3000) {
								temp = "3km以内";	
							}
							tvStartDistance.setText(temp);
							if (route != null && route.trim().length() > 0) {			
								tvRoute.setVisibility(View.VISIBLE);
								tvRoute.setText(route.trim());
							} else {
								// INVISIBLE keeps the route line's space while the distance label
								// is shown.
								tvRoute.setVisibility(View.INVISIBLE);
							}
						} else {		
							if (route != null && route.trim().length() > 0) {
								tvRoute.setVisibility(View.VISIBLE);
								tvRoute.setText(route.trim());
							} else {
								// With neither distance nor route, the route view is removed and
								// the arrival stop gets 15 px of top padding instead.
								convertView1.findViewById(R.nei_inner_item_id.arriveAddrLayout).setPadding(0, 15, 0, 0);
								tvRoute.setVisibility(View.GONE);
							}
						    tvStartDistance.setVisibility(View.GONE);
						}					 
				        break;
				    case 2:
				    	convertView1 = layoutInflater.inflate(R.layout.search_prompt_handle, null);
				    	convertView1.findViewById(R.search_prompt_id.btnHandler).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {								
								// bundle is final so this listener can read its values at click
								// time; a user counts as logged in only when present with an id
								// above 0.
								User user = ((MyApp)context.getApplication()).loginUser;
								if (user != null && user.getUserId() > 0) {
									Intent intent = new Intent();
									intent.setClass(context, Publish.class);																
									// isInner, the copied addresses, info_type (default 1) and
									// city name prefill Publish; the current activity then
									// finishes, so back does not return to this list.
									intent.putExtra("isInner", true);																	
									intent.putExtra("leave_addr", bundle.getString("leave_addr"));
							        intent.putExtra("arrive_addr", bundle.getString("arrive_addr"));
							        intent.putExtra("info_type", bundle.getInt("info_type", 1));
							        intent.putExtra("city_name", bundle.getString("city_name"));
									context.startActivity(intent);									
									context.finish();
								} else {
									login_status = -1;
									CommonMethod.LoginPromptDialog(context);
								}
							}
						});
				    	break;
				}
				// Insertion at position needs position no greater than temp's size; a failing add
				// is swallowed and the row is returned without being cached.
				this.temp.add(position, convertView1);
			} catch (Exception e) {}
		}
		return convertView1;
	}
	
	public List<Bundle> getDataSource() {
		return this.list;
	}	
}
