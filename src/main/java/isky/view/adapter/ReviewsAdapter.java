/*
 * Lists carpool reviews as text rows, each colored with the text color and background resource
 * carried by its CarpoolReviewBean, with repeats of a review shown as a tally after its text.
 */
package isky.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import isky.entity.bean.CarpoolReviewBean;
import isky.user.view.R;

import java.util.ArrayList;

public class ReviewsAdapter extends BaseAdapter{
	ArrayList<CarpoolReviewBean> reviewList = new ArrayList<CarpoolReviewBean>();
	private LayoutInflater layoutInflater;
	
	public ReviewsAdapter(Context c, LayoutInflater infalter, ArrayList<CarpoolReviewBean> p_list){
		layoutInflater = infalter;
		reviewList = p_list;
	}

	
	@Override
	 public int getCount() { 
	    return reviewList.size();
	 } 
	 @Override 
	 public Object getItem(int position) { 
	    return reviewList.get(position); 
	 } 
	 @Override 
	 public long getItemId(int position) { 
	    return position; 
	 }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {  
		  
			try{
				CarpoolReviewBean bean = reviewList.get(position);
				convertView = layoutInflater.inflate(R.layout.review_item,null);
				TextView tvReview = ((TextView)convertView.findViewById(R.review_item_id.tvReview));

				// A positive repeat count is appended as a tally: content "On time" with count 2
				// reads "On time +2", while a count of 0 shows the content alone.
				if(bean.getRepeatCount() > 0 )
					tvReview.setText(bean.getContent() + " +" + bean.getRepeatCount());
				else
					tvReview.setText(bean.getContent());
				// getTextColor must be a color value and getBackgroundRes a drawable resource id,
				// matching the setters they feed.
				tvReview.setTextColor(bean.getTextColor());
				convertView.setBackgroundResource(bean.getBackgroundRes());
			}catch(Exception e){
				
			}
		    return convertView;
	 }
	 /**
	  * Returns the list the rows read from, so edits made through it appear after
	  * notifyDataSetChanged.
	  */
	 public ArrayList<CarpoolReviewBean> getDataSource(){
		 return reviewList;
	 }
	 @Override
		public void notifyDataSetChanged()
	    {
		    super.notifyDataSetChanged();
	    }
}
