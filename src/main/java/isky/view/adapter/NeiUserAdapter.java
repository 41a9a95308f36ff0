/*
 * Binds a list of NeiUserBean entries to rows showing each user's avatar, nickname, distance and a
 * one-line summary of one of their carpool trips. getView chooses a trip from the bean's in-city
 * and cross-city lists, with getIsShowInner deciding which list is tried first. It passes that
 * trip to InitInnerInfo or InitOutsideInfo, which fill the same three route views. DefaultHandler
 * hides those views once loading has finished and no trip exists.
 */
package isky.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import isky.entity.bean.InnerBean;
import isky.entity.bean.NeiUserBean;
import isky.entity.bean.OutsideBean;
import isky.user.view.R;

import java.util.ArrayList;
import java.util.List;

public class NeiUserAdapter extends BaseAdapter{
	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter reads the
	 * caller's object directly.
	 */
	private ArrayList<NeiUserBean> list = new ArrayList<NeiUserBean>();
	private LayoutInflater layoutInflater;
	
	public NeiUserAdapter(Context c, LayoutInflater infalter, ArrayList<NeiUserBean> p_list){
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
		    // The bean is fetched before inflating, so an out-of-range position goes to the outer
		    // catch and the passed-in view is returned.
		    NeiUserBean bean = list.get(position);
			convertView = layoutInflater.inflate(R.layout.nei_user_item,null);
			// The bean's own bitmap is used when present; when it is absent, or setting it throws,
			// the gender-based default from DefaultUserImage is shown.
			try{
				if(bean.getUserImage() != null)
					((ImageView)convertView.findViewById(R.nei_user_item_id.ivHead)).setImageBitmap(bean.getUserImage());
				else
					((ImageView)convertView.findViewById(R.nei_user_item_id.ivHead)).setImageResource(DefaultUserImage(bean.getGender()));
			}catch(Exception e){
				((ImageView)convertView.findViewById(R.nei_user_item_id.ivHead)).setImageResource(DefaultUserImage(bean.getGender()));
			}
			((TextView)convertView.findViewById(R.nei_user_item_id.tvNickName)).setText(bean.getNickName());
			((TextView)convertView.findViewById(R.nei_user_item_id.tvDistance)).setText(bean.getDistance());
			
			// Both trip kinds fill these three views: departure text, the one-way/two-way arrow,
			// and arrival text.
			TextView tvLeavePlace  = (TextView)convertView.findViewById(R.nei_user_item_id.tvLeavePlace);
			ImageView ivInnerPoint = (ImageView)convertView.findViewById(R.nei_user_item_id.ivInnerPoint);
			TextView tvArrivePlace = (TextView)convertView.findViewById(R.nei_user_item_id.tvArrivePlace);
			
			// A positive getIsShowInner makes in-city trips win; with one city trip and two
			// cross-city trips, city trip 0 is shown. Only index 0 of the chosen list is used.
			if(bean.getIsShowInner() > 0){
				if(bean.getUserCarpoolList().getUserCityCarpools().size() > 0 )
					InitInnerInfo(bean.getUserCarpoolList().getUserCityCarpools().get(0),tvLeavePlace,ivInnerPoint,tvArrivePlace);
				else if(bean.getUserCarpoolList().getUserOutsideCarpools().size() > 0)
					InitOutsideInfo(bean.getUserCarpoolList().getUserOutsideCarpools().get(0),tvLeavePlace,ivInnerPoint,tvArrivePlace);
				else if(bean.getIsLoaded())
					DefaultHandler(bean,tvLeavePlace,ivInnerPoint,tvArrivePlace);
			}else{
				// Here cross-city trips come first and in-city trips are the fallback; with both
				// lists empty, the views are hidden only once getIsLoaded is true.
				if(bean.getUserCarpoolList().getUserOutsideCarpools().size() > 0)
					InitOutsideInfo(bean.getUserCarpoolList().getUserOutsideCarpools().get(0),tvLeavePlace,ivInnerPoint,tvArrivePlace);
				else if(bean.getUserCarpoolList().getUserCityCarpools().size() > 0 )
					InitInnerInfo(bean.getUserCarpoolList().getUserCityCarpools().get(0),tvLeavePlace,ivInnerPoint,tvArrivePlace);
				else if(bean.getIsLoaded())
					DefaultHandler(bean,tvLeavePlace,ivInnerPoint,tvArrivePlace);
			}
		}catch(Exception e){
			
		}
	    return convertView;
	 }
	 private void InitInnerInfo(InnerBean innerBean,TextView tvLeavePlace,ImageView ivInnerPoint,TextView tvArrivePlace){
		 if(innerBean != null){
			 tvLeavePlace.setText(innerBean.getLeavePlace());
			 // A positive return flag selects the two-way arrow; zero or negative selects the
			 // one-way arrow.
			 if(innerBean.getReturnFlag() > 0)
				 ivInnerPoint.setImageResource(R.drawable.bound);// 双向
			 else
				 ivInnerPoint.setImageResource(R.drawable.one_way);// 单向
			 ivInnerPoint.setVisibility(View.VISIBLE);
			 tvArrivePlace.setText(innerBean.getArrivePlace());
		 }
	 }
	 /**
	  * Same steps as InitInnerInfo, but it reads city names from a cross-city trip; a null bean
	  * leaves the views as inflated.
	  */
	 private void InitOutsideInfo(OutsideBean outsideBean,TextView tvLeavePlace,ImageView ivInnerPoint,TextView tvArrivePlace){
		 if(outsideBean != null){
			 tvLeavePlace.setText(outsideBean.getLeaveCityName());
			 if(outsideBean.getReturnFlag() > 0)
				 ivInnerPoint.setImageResource(R.drawable.bound);// 双向
			 else
				 ivInnerPoint.setImageResource(R.drawable.one_way);// 单向
			 ivInnerPoint.setVisibility(View.VISIBLE);
			 tvArrivePlace.setText(outsideBean.getArriveCityName());
		 }
	 }
	/**
	 * Only the arrow and arrival text are hidden; the departure text view keeps its layout
	 * default.
	 */
	private void DefaultHandler(NeiUserBean bean,TextView tvLeavePlace,ImageView ivInnerPoint,TextView tvArrivePlace){
		ivInnerPoint.setVisibility(View.GONE);
		tvArrivePlace.setVisibility(View.GONE);
	}
   	// 默认用户图片
	private int DefaultUserImage(int gender){	
		// Gender 0 maps to the female head, 1 to the male head, and 2 or any other value to the
		// generic head.
		int resId;
		switch(gender){
			case 0:
				resId = R.drawable.female_default_head;
				break;
			case 1:
				resId = R.drawable.man_default_head;
				break;
			case 2:
				resId = R.drawable.default_user_head;
				break;
			default:
				resId = R.drawable.default_user_head;
    	}
		return resId;
	}
	/**
	 * Returns the list the rows are built from, so callers can edit it and then call
	 * notifyDataSetChanged.
	 */
	public List<NeiUserBean> getDataSource(){
		return this.list;
	}
}
