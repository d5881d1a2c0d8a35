/*
 * Shows the settings screen, built in code as a RelativeLayout with a title bar, three switch
 * views and an illustration. onCreate also stores the first start time once, logs a screen view
 * and refreshes the ads configuration. onResume and onPause keep the static activityOnTop flag
 * that decides whether back shows a rate dialog, and onActivityResult reports a rejected
 * activation request to analytics.
 */
package com.talrilin.app.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrilin.app.R;
import com.talrilin.app.ads.AdsController;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.app.ui.CenterOnlySwitchView;
import com.talrilin.app.ui.DialogsBuilder;
import com.talrilin.app.ui.EnableServiceSwitchView;
import com.talrilin.app.ui.HomeOnlySwitchView;
import com.talrilin.app.ui.TitleBar;
import com.talrilin.app.utils.UiUtils;
import com.talrilin.app.utils.UserSettings;

@SuppressWarnings("deprecation")
public class TapTapSettingsActivity extends Activity {
	/**
	 * Request code matched in onActivityResult; any result for it other than RESULT_OK counts as a
	 * rejection.
	 */
	public static final int ACTIVATION_REQUEST = 1772;
	
	private TitleBar titleBar;
	private EnableServiceSwitchView enableServiceSwitchView;
	private HomeOnlySwitchView homeOnlySwitchView;
	private CenterOnlySwitchView centerOnlySwitchView;
	/**
	 * Static, so it is shared by every instance; true only between onResume and onPause.
	 */
	private static boolean activityOnTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new SettingsView(this));
		// -1 means no date stored yet, so the time is saved once and later launches keep the first
		// value.
		if (UserSettings.getFirstStartDate(this) == -1) {
			UserSettings.setFirstStartDate(this, System.currentTimeMillis());
		}
		// Called for its side effect of creating the analytics instance before the screen view is
		// tracked.
		FirebaseAnalytics.getInstance(this);
		AnalyticsTracker.trackScreenView(this, "Main Activity");
		AdsController.getInstance().updateAdsConfig(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		activityOnTop = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		activityOnTop = true;
	}

	@Override
    public void onBackPressed() {
        // While the screen is resumed, back shows the rate dialog instead of finishing; super runs
        // only when the flag is false.
        if (activityOnTop) {
            DialogsBuilder.showRateDialog(this);
        } else {
            super.onBackPressed();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVATION_REQUEST && resultCode != RESULT_OK) {
			AnalyticsTracker.trackAdminRejected(this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class SettingsView extends RelativeLayout {

		public SettingsView(Activity activity) {
			super(activity);
			setBackgroundColor(Color.WHITE);
			
			titleBar = new TitleBar(activity);
			// The ids 1, 2, 12, 13 and 4 must stay distinct because the RelativeLayout rules below
			// refer to views by id.
			titleBar.setId(1);
			RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(titleBar.getPreferedWidth(), titleBar.getPreferedHeight());
			titleBarParams.setMargins(0, 0, 0, 0);
			titleBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(titleBar, titleBarParams);

			enableServiceSwitchView = new EnableServiceSwitchView(TapTapSettingsActivity.this);
			enableServiceSwitchView.setId(2);
			RelativeLayout.LayoutParams enableServiceSwitchViewParams = new RelativeLayout.LayoutParams(UiUtils.screenWidth(activity), UiUtils.enableServiceViewHeight(activity));
			enableServiceSwitchViewParams.setMargins(0, 0, 0, 0);
			enableServiceSwitchViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Views are stacked upward from the bottom: this switch, then home-only above it, then
			// center-only above that.
			enableServiceSwitchViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			addView(enableServiceSwitchView, enableServiceSwitchViewParams);

			homeOnlySwitchView = new HomeOnlySwitchView(activity);
			homeOnlySwitchView.setId(12);
			RelativeLayout.LayoutParams homeOnlySwitchViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.actionsListViewHeight(activity));
			homeOnlySwitchViewParams.setMargins(0, 0, 0, 0);
			homeOnlySwitchViewParams.addRule(RelativeLayout.ABOVE, enableServiceSwitchView.getId());
			addView(homeOnlySwitchView, homeOnlySwitchViewParams);

			centerOnlySwitchView = new CenterOnlySwitchView(activity);
			centerOnlySwitchView.setId(13);
			RelativeLayout.LayoutParams centerOnlySwitchViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.actionsListViewHeight(activity));
			centerOnlySwitchViewParams.setMargins(0, 0, 0, 0);
			centerOnlySwitchViewParams.addRule(RelativeLayout.ABOVE, homeOnlySwitchView.getId());
			addView(centerOnlySwitchView, centerOnlySwitchViewParams);

			ImageView image = new ImageView(TapTapSettingsActivity.this);
			image.setId(4);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setBackgroundResource(R.drawable.tap);
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			imageParams.setMargins(0, 0, 0, 0);
			// Anchored between the title bar and the center-only switch, the image takes whatever
			// height is left.
			imageParams.addRule(RelativeLayout.BELOW, titleBar.getId());
			imageParams.addRule(RelativeLayout.ABOVE, centerOnlySwitchView.getId());
			addView(image, imageParams);
		}
	}
}
