/*
 * Builds a centered, cancelable dialog with no title whose only content is a full-width promo
 * image; tapping the image dismisses it.
 */
package com.talrilin.promo;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.talrilin.app.R;

public class MyAppFreeDialog extends Dialog {

  
  public MyAppFreeDialog(Activity context) {
	 super(context);

	// Hide dialog title
	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	
	// set dialog gravity
	getWindow().getAttributes().gravity = Gravity.CENTER;
	setCancelable(true);

	// The title feature requested above must stay before setContentView, since window features
	// can't be requested once content exists.
	ImageView image = new ImageView(context);
	image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	image.setBackgroundResource(R.drawable.myappfree);
	image.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			dismiss();
		}
		
	});
	
	// Width fills the dialog and height follows the image.
	ViewGroup.LayoutParams imageLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
	setContentView(image,imageLp); 

  }


}
