/*
 * A settings row bound to the stored home-screen-only flag. SwitchView reads the flag for the
 * switch's starting state, and each toggle logs and stores the new value.
 */
package com.talrilin.app.ui;

import android.app.Activity;

import com.talrilin.app.R;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.app.utils.UserSettings;

public class HomeOnlySwitchView extends SwitchView {

	public HomeOnlySwitchView(Activity activity) {
		super(activity);
	}

	@Override
	protected int getTextId() {
		return R.string.home_only;
	}

	@Override
	protected int getLeftIconId() {
		return R.drawable.home_only;
	}

	@Override
	protected boolean isSwitchEnabled() {
		return UserSettings.getTapHomeScreenOnly(context);
	}

	@Override
	protected void onSwitched(boolean switchedOn) {
		// Unlike the center-only row, no service restart follows this change.
		AnalyticsTracker.trackSettingsHomeOnly(context, switchedOn);
		UserSettings.setTapHomeOnly(context, switchedOn);
	}
}
