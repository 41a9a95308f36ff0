/*
 * Review dialog with a text box, a rating bar and a public commit button left for the caller to
 * handle. Cancel simply dismisses the dialog.
 */
package isky.user.owner.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import isky.user.view.R;

public class ReviewDialogView extends Dialog {
	
	public EditText etReview;
	public Button btnReview;
	public RatingBar rbGrade;

	public ReviewDialogView(Context context,LayoutInflater layoutInflater) {
		super(context,R.style.ContentOverlay);
		
		View view=layoutInflater.inflate(R.layout.review_dialog, null);
		
		etReview=(EditText) view.findViewById(R.review_dialog_id.etReview);
		btnReview=(Button) view.findViewById(R.review_dialog_id.btnCommit);
		
		Button btnCancel=(Button) view.findViewById(R.review_dialog_id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ReviewDialogView.this.dismiss();
			}
		});
		
		rbGrade=(RatingBar) view.findViewById(R.review_dialog_id.rbGrade);
		rbGrade.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Only user moves are clamped, e.g. a drag to 0.5 is raised to 1. The setRating
				// call fires this listener again with fromUser false, so it does not loop.
				if (fromUser) {
					if (rating < 1) {
						rbGrade.setRating(1);
					}
				}				
			}
		});
		
		setContentView(view);
	}
}
