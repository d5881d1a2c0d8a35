/*
 * Builds the settings power toggle: a square on/off image centered at the top with a label below
 * it, both sized from one view height. The toggle turns the tap service on or off. Users lacking
 * device-admin rights or a required usage-stats grant are first sent to those flows, with no
 * change of state. Switching on also requests a throttled interstitial for users without promo or
 * pro.
 */
package com.talrilin.ui;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talrilin.app.R;
import com.talrilin.app.app.TapTapAdminReceiver;
import com.talrilin.app.app.TapTapService;
import com.talrilin.app.app.TapTapSettingsActivity;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.utils.UiUtils;
import com.talrilin.app.ads.UsageStatsUtils;
import com.talrilin.utils.UserSettings;

public class EnableServiceSwitchView  extends RelativeLayout {

	/**
	 * Typed as the settings activity because the button needs startActivityForResult and that
	 * activity's ACTIVATION_REQUEST code.
	 */
	private TapTapSettingsActivity context;
	
	private InterstitialAd interstitial;
	/**
	 * Static, so the five-minute ad throttle is shared by every instance in the process; the
	 * starting value of zero lets the first switch-on pass.
	 */
	private static long lastAdShown = 0L;
	
	public EnableServiceSwitchView(final TapTapSettingsActivity context) {
		super(context);
		this.context = context;
		
		setBackgroundColor(Color.WHITE);
		
		final EnableServiceButton enableButton;
	
		// Splits the view height, e.g. 200 px gives a 140 px button, a 60 px label band and 20 px
		// text.
		final int imgSize = (int) (UiUtils.enableServiceViewHeight(context) * 0.7);
		final int txtHeight = (int) (UiUtils.enableServiceViewHeight(context) * 0.3);
		final int textSize = (int) (UiUtils.enableServiceViewHeight(context) * 0.1);
		
		
		boolean isAdminEnabled = UiUtils.canLock(context);
		
		// When canLock is false, the stored enabled flag is cleared so the button starts off.
		if(!isAdminEnabled) {
			UserSettings.setTapServiceEnabled(context, false);
		}
		
		// Shown as on only when both the stored flag and the service's static isEnabled are true.
		boolean isServiceEnabled = UserSettings.getTapServiceEnabled(context)
				&& TapTapService.isEnabled;
		
		enableButton = new EnableServiceButton(context,isServiceEnabled);
		// Explicit ids let the label anchor to the button with RelativeLayout.BELOW.
		enableButton.setId(11);
		enableButton.setMaxHeight(imgSize);
		enableButton.setMaxWidth(imgSize);
		enableButton.setMinimumHeight(imgSize);
		enableButton.setMinimumWidth(imgSize);
		RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(imgSize, imgSize);

		int btnMargin = 0;
		btnLp.setMargins(btnMargin, 0, btnMargin, 0);
		btnLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(enableButton, btnLp);
		
		TextView btnText = new TextView(context);
		btnText.setId(12);
		btnText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		btnText.setText(context.getResources().getString(R.string.btn_service_on_off));
		btnText.setTextColor(UiUtils.LABEL_TEXT_COLOR);
		btnText.setTypeface(Typeface.SANS_SERIF);
		btnText.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(
				UiUtils.screenWidth(context), txtHeight);
		int topMargin = 0;
		txtLp.setMargins(0, topMargin, 0, 0);
		txtLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		txtLp.addRule(RelativeLayout.BELOW, enableButton.getId());
		addView(btnText, txtLp);
	}
	
	private class EnableServiceButton extends ImageView implements OnTouchListener {
		
		/**
		 * Holds the on/off state of the service toggle, not the touch state; it is seeded from
		 * isServiceEnabled.
		 */
		protected boolean isPressed = false;
		
		public EnableServiceButton(Context context, boolean isServiceEnabled) {
			super(context);
			this.setOnTouchListener(this);
			setScaleType(ScaleType.CENTER_INSIDE);
			isPressed = isServiceEnabled;
			setBackgroundResource(isPressed?R.drawable.power_on:R.drawable.power_off);
		}

		@SuppressLint("InlinedApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts on ACTION_DOWN only and returns true for every event, so the button consumes
			// the whole gesture.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				// Switching on without lock rights sends the device-admin request under
				// ACTIVATION_REQUEST and leaves isPressed unchanged.
				if(!isPressed && !UiUtils.canLock(context)) {
					Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					ComponentName deviceAdminComponentName = new ComponentName(context, TapTapAdminReceiver.class);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminComponentName);
					context.startActivityForResult(intent, TapTapSettingsActivity.ACTIVATION_REQUEST);
				} else if(!isPressed && UsageStatsUtils.UsageStatsRequired(context)) {
					UsageStatsUtils.usageStatsDialog(context);
				} else {
					// The state is flipped, saved and tracked before doAction updates the image
					// and starts or stops the service.
					isPressed = !isPressed;
					UserSettings.setTapServiceEnabled(context,isPressed);
					if(isPressed) {
						AnalyticsTracker.trackServiceStarted(context);
					} else {
						AnalyticsTracker.trackServiceStopped(context);
					}
					doAction();
				}
			}
			return true;
		}
		public void doAction() {
			if (isPressed) {
				setBackgroundResource(R.drawable.power_on);
				context.startService(new Intent(context, TapTapService.class));
				
				// The interstitial is requested only for users with neither promo nor pro, and
				// only if more than 300,000 ms (five minutes) have passed since the last request.
				if(!UserSettings.getPromoVersion(context) && !UserSettings.getProVersion(context)){
					long currentTime = System.currentTimeMillis();
					if(currentTime-lastAdShown>5*60*1000){
						interstitial = new InterstitialAd(context);
					    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

					    interstitial.setAdListener(new AdListener() {
					      @Override
					      public void onAdLoaded() {
					        // Shown from the load callback rather than at once.
					        interstitial.show();
					      }
					    });
					    
					    AdRequest adRequest = new AdRequest.Builder().build();
					    interstitial.loadAd(adRequest);
					    
					    // Stamped when the request is sent, not when an ad loads, so a failed load
					    // still starts the five-minute wait.
					    lastAdShown = System.currentTimeMillis();
					}
				}
				
			} else {
				setBackgroundResource(R.drawable.power_off);
				context.stopService(new Intent(context, TapTapService.class));
			}
		}
	}
}
