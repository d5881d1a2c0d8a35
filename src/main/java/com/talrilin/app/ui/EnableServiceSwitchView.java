/*
 * A power-button view that starts and stops TapTapService. The constructor derives the button and
 * label sizes from a single height, and draws the button on only when both the stored preference
 * and the service's static running flag are true. A touch that would turn the service on first
 * passes through three permission checks, showing the matching dialog and stopping at the first
 * one that is missing. When all checks pass, or when turning off, the touch flips the state,
 * stores it, logs it and runs doAction. doAction starts or stops the service and, on start, loads
 * and shows an interstitial ad.
 */
package com.talrilin.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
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
import com.talrilin.app.ads.AdsController;
import com.talrilin.app.ads.UsageStatsUtils;
import com.talrilin.app.app.TapTapService;
import com.talrilin.app.app.TapTapSettingsActivity;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.app.utils.UiUtils;
import com.talrilin.app.utils.UserSettings;

public class EnableServiceSwitchView extends RelativeLayout {
	private TapTapSettingsActivity context;
	private InterstitialAd interstitial;

	public EnableServiceSwitchView(TapTapSettingsActivity context) {
		super(context);

		this.context = context;
		setBackgroundColor(Color.WHITE);

		// The sizes are fractions of UiUtils.enableServiceViewHeight. For a height of 300 px, the
		// button is 210 px square, the label row is 90 px tall and its text is 30 px.
		final int enableBtnSize = (int) (UiUtils.enableServiceViewHeight(context) * 0.7);
		final int textViewSize = (int) (UiUtils.enableServiceViewHeight(context) * 0.3);
		final int textSize = (int) (UiUtils.enableServiceViewHeight(context) * 0.1);

		// Without device admin rights the stored preference is reset to off, so a missing admin
		// grant always draws the button in the off state.
		if (!UiUtils.deviceAdminEnabled(context)) {
			UserSettings.setTapServiceEnabled(context, false);
		}

		boolean isServiceRunning = UserSettings.getTapServiceEnabled(context) && TapTapService.isEnabled;

		// set up switch button
		EnableServiceButton switchBtn = new EnableServiceButton(context, isServiceRunning);
		// The id lets the label be placed under the button with RelativeLayout.BELOW.
		switchBtn.setId(11);
		switchBtn.setMaxHeight(enableBtnSize);
		switchBtn.setMaxWidth(enableBtnSize);
		switchBtn.setMinimumHeight(enableBtnSize);
		switchBtn.setMinimumWidth(enableBtnSize);
		RelativeLayout.LayoutParams serviceParams = new RelativeLayout.LayoutParams(enableBtnSize, enableBtnSize);

		serviceParams.setMargins(0, 0, 0, 0);
		serviceParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		serviceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(switchBtn, serviceParams);

		// set up text view
		TextView tv = new TextView(context);
		tv.setId(12);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setText(context.getResources().getString(R.string.btn_service_on_off));
		tv.setTextColor(UiUtils.LABEL_TEXT_COLOR);
		tv.setTypeface(Typeface.SANS_SERIF);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);

		// The label spans the full screen width and is centered below the button.
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(UiUtils.screenWidth(context), textViewSize);
		textParams.setMargins(0, 0, 0, 0);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParams.addRule(RelativeLayout.BELOW, switchBtn.getId());
		addView(tv, textParams);
	}

	private class EnableServiceButton extends ImageView implements OnTouchListener {
		/**
		 * Mirrors the drawn state: true means power_on is shown and the service was asked to run.
		 */
		protected boolean isPressed = false;

		public EnableServiceButton(Context context, boolean isPressed) {
			super(context);
			setOnTouchListener(this);
			setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.isPressed = isPressed;
			setBackgroundResource(this.isPressed ? R.drawable.power_on : R.drawable.power_off);
		}

		@SuppressLint("InlinedApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The checks apply only when switching on, in this order: device admin, then usage
				// stats access, then overlay permission on M and later. The first missing one
				// shows its dialog and consumes the touch without changing state. Switching off is
				// never gated.
				if (!isPressed && !UiUtils.deviceAdminEnabled(context)) {
					DialogsBuilder.deviceAdminDialog(context);
					return true;
				} else if (!isPressed && UsageStatsUtils.UsageStatsRequired(context)) {
					UsageStatsUtils.usageStatsDialog(context);
					return true;
				} else if (!isPressed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
					DialogsBuilder.overlayPermissionDialog(context);
					return true;
				}
				isPressed = !isPressed;
				UserSettings.setTapServiceEnabled(context, isPressed);
				if (isPressed) {
					AnalyticsTracker.trackServiceStarted(context);
				} else {
					AnalyticsTracker.trackServiceStopped(context);
				}
				doAction();
			}
			// Every touch event is consumed, but only ACTION_DOWN toggles the state.
			return true;
		}

		public void doAction() {
			if (isPressed) {
				setBackgroundResource(R.drawable.power_on);
				// O and later must use startForegroundService here, while older releases use
				// startService.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					context.startService(new Intent(context, TapTapService.class));
				} else {
					context.startForegroundService(new Intent(context, TapTapService.class));
				}
				AdsController.getInstance().primaryCheck(context);
				// A new InterstitialAd is built on each switch-on and kept in the outer field. It
				// is shown as soon as onAdLoaded fires, and its unit id comes from AdsController
				// after primaryCheck has run.
				interstitial = new InterstitialAd(context);
				interstitial.setAdUnitId(AdsController.getInstance().getAdMobId(context));
				interstitial.setAdListener(new AdListener() {

					public void onAdLoaded() {
						interstitial.show();
					}
				});
				AdRequest adRequest = new AdRequest.Builder()
						.build();
				interstitial.loadAd(adRequest);
			} else {
				setBackgroundResource(R.drawable.power_off);
				// Turning off only stops the service, because onTouch has already stored the
				// preference as off.
				context.stopService(new Intent(context, TapTapService.class));
			}
		}
	}
}
