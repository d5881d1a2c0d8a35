/*
 * A settings row bound to the stored center-only flag. The base SwitchView reads the flag through
 * isSwitchEnabled to draw the switch's starting state. Each toggle logs the new value, stores it,
 * and then restarts the tap service if it is running.
 */
package com.talrilin.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.talrilin.app.R;
import com.talrilin.app.app.TapTapService;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.app.utils.UserSettings;

public class CenterOnlySwitchView extends SwitchView {

	public CenterOnlySwitchView(Activity activity) {
		super(activity);
	}

	@Override
	protected int getTextId() {
		return R.string.center_only;
	}

	@Override
	protected int getLeftIconId() {
		return R.drawable.center_only;
	}

	@Override
	protected boolean isSwitchEnabled() {
		return UserSettings.getCenterOnly(context);
	}

	@Override
	protected void onSwitched(boolean switchedOn) {
		AnalyticsTracker.trackSettingsCenterOnly(context, switchedOn);
		UserSettings.setCenterOnly(context, switchedOn);
		// The restart only happens when the service's static flag says it is running. On O and
		// later the platform requires startForegroundService for this start, while older releases
		// use startService.
		if (TapTapService.isEnabled) {
			context.stopService(new Intent(context, TapTapService.class));
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				context.startService(new Intent(context, TapTapService.class));
			} else {
				context.startForegroundService(new Intent(context, TapTapService.class));
			}
		}
	}
}
