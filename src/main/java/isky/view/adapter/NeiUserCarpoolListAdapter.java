/*
 * Shows one user's published carpools in a single list, with in-city trips first and cross-city
 * trips after them, both taken from one UserPublishCarpoolBean. getCount, getItem, getView and
 * initOutsideView share one position mapping: indexes below the in-city count go to
 * getUserCityCarpools, and the rest are shifted down by that count into getUserOutsideCarpools.
 * getView inflates the layout for the row's kind and passes it to initInnerView or initOutsideView
 * to fill.
 */
package isky.view.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;
import isky.entity.bean.UserPublishCarpoolBean;
import isky.user.view.R;

public class NeiUserCarpoolListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	UserPublishCarpoolBean bean;
	public int login_status = 0;
	public NeiUserCarpoolListAdapter(Activity act,LayoutInflater infalter,UserPublishCarpoolBean bean) { 
		layoutInflater = infalter;
		this.bean = bean;
	}

	@Override
	public int getCount() {
		// Example: 3 in-city and 2 cross-city trips give 5 rows.
		return bean.getUserCityCarpools().size() + bean.getUserOutsideCarpools().size();
	}

	@Override
	public Object getItem(int position) {
		// With 3 in-city trips, position 3 is past the last in-city index 2, so it returns
		// cross-city item 3 - 3 = 0.
		return position > bean.getUserCityCarpools().size() -1 ? bean.getUserOutsideCarpools().get(position - bean.getUserCityCarpools().size()) : bean.getUserCityCarpools().get(position);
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
	public View getView(int position, View view, ViewGroup parent) {  
		
		try{
			// The layout is picked per position and inflated fresh each time, because the two row
			// kinds use different layouts.
			if(position <= bean.getUserCityCarpools().size() -1 ){
				view = layoutInflater.inflate(R.layout.nei_inner_item,null);
				initInnerView(view,position);
			}else{
				view = layoutInflater.inflate(R.layout.cross_city_item,null);
				initOutsideView(view,position);
			}
		}catch(Exception e){}
		return view;
	}
	private void initInnerView(View view,int position){
		InnerBean ib = bean.getUserCityCarpools().get(position);
		((ImageView)view.findViewById(R.nei_inner_item_id.ivType)).setBackgroundResource(ib.getInfoType() == 1 ? R.drawable.driver_type : R.drawable.passenger_type);
			((ImageView)view.findViewById(R.nei_inner_item_id.ivPoint)).setBackgroundResource(ib.getReturnFlag() > 0 ? R.drawable.bound : R.drawable.one_way);
		InitTextView(view,R.nei_inner_item_id.tvLeaveAddr,ib.getLeavePlace());
		InitTextView(view,R.nei_inner_item_id.tvArriveAddr,ib.getArrivePlace());
		// Wrapping the date in u tags and passing it through Html.fromHtml renders it underlined.
		InitTextView(view,R.nei_inner_item_id.tvLeaveDate,Html.fromHtml("<u>"+ib.getLeaveDate()+"</u>"));
		String leave_time = ib.getLeaveTime();
		// The time view is set only for a non-blank time, with the departure suffix added inside
		// the underline; a blank time leaves the layout's own text.
		if(leave_time != null && leave_time.trim().length() > 0){
			leave_time += " 出发";
			InitTextView(view,R.nei_inner_item_id.tvLeaveTime,Html.fromHtml("<u>"+leave_time+"</u>"));
		}
		
		// The route prefix is added only to non-empty text that does not already contain it, so it
		// is never doubled.
		String route = ib.getWayInfo().trim();
		if(route != null){
			try{
				if(route.length() >0 && !route.contains("途经："))
					route = "途经："+route;
			}catch(Exception e){
				route = "";
			}
		}
		TextView tvRoute = (TextView)view.findViewById(R.nei_inner_item_id.tvRoute);
		// A blank route hides its view and gives the arrival block 15 px of top padding in its
		// place.
		if(route != null && route.trim().length() > 0 ){
			tvRoute.setText(route.trim());
			tvRoute.setVisibility(View.VISIBLE);
		}
		else{view.findViewById(R.nei_inner_item_id.arriveAddrLayout).setPadding(0, 15, 0, 0);tvRoute.setVisibility(View.GONE);}
		
		TextView tvStartDistance = (TextView)view.findViewById(R.nei_inner_item_id.tvStartDistance);
		// The start-distance view is hidden on every in-city row of this list.
		tvStartDistance.setVisibility(View.GONE);
	}
	private void initOutsideView(View view,int position){
		OutsideBean ob = bean.getUserOutsideCarpools().get(position - bean.getUserCityCarpools().size());
		((ImageView)view.findViewById(R.cross_city_item_id.ivType))
		.setImageResource(ob.getInfoType() == 1 ? R.drawable.driver_type 
				: R.drawable.passenger_type);
		InitTextView(view,R.cross_city_item_id.tvLeaveAddr,ob.getLeaveCityName());
		InitTextView(view,R.cross_city_item_id.tvArriveAddr,ob.getArriveCityName());
		((ImageView)view.findViewById(R.cross_city_item_id.ivPoint)).setImageResource(ob.getReturnFlag() > 0 ? R.drawable.bound : R.drawable.one_way);
		InitTextView(view,R.cross_city_item_id.tvLeaveDate,Html.fromHtml("<u>"+ob.getLeaveDate()+"</u>"));
		String leave_time = ob.getLeaveTime();
		if(leave_time != null && leave_time.trim().length() >0)
			InitTextView(view,R.cross_city_item_id.tvLeaveTime,Html.fromHtml("<u>"+leave_time+" 出发</u>"));

		String content = ob.getWayInfo();
		// The cross-city trip's way info is shown as the remark, and the remark view is hidden
		// when it is blank.
		if(content != null && content.trim().length() > 0 )
			InitTextView(view,R.cross_city_item_id.tvRemark,content);
		else ((TextView)view.findViewById(R.cross_city_item_id.tvRemark)).setVisibility(View.GONE);
	}
	/**
	 * Returns the same bean passed to the constructor.
	 */
	public UserPublishCarpoolBean getDataSource(){
		return this.bean;
	}
}
