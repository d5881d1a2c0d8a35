/*
 * Provides the settings switch row for the center-only option. It shows the stored flag, and on a
 * toggle it records analytics, saves the flag and restarts the tap service if that service is
 * running.
 */
package com.talrilin.ui;

import android.app.Activity;
import android.content.Intent;

import com.talrilin.app.R;
import com.talrilin.app.app.TapTapService;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.utils.UserSettings;

public class CenterOnlySwitchView extends SwitchView {

	public CenterOnlySwitchView(Activity context) {
		super(context);
	}

	@Override
	protected void onSwitched(boolean switchedOn) {
		AnalyticsTracker.trackSettingsCenterOnly(context,switchedOn);
		UserSettings.setCenterOnly(context, switchedOn);
		
		// Stop then start happens only while the service is running and only after the flag is
		// saved, so the fresh start finds the new value already stored.
		if (TapTapService.isEnabled){
			context.stopService(new Intent(context, TapTapService.class));
			context.startService(new Intent(context, TapTapService.class));
		}
	}

	@Override
	protected int getLeftIconId() {
		return R.drawable.center_only;
	}

	@Override
	protected int getTextId() {
		return R.string.center_only;
	}

	@Override
	protected boolean isSwitchEnabled() {
		return UserSettings.getCenterOnly(context);
	}


}
