/*
 * Reports every grant and removal of this receiver's device admin rights to analytics through one
 * tracker call, passing true on enable and false on disable.
 */
package com.talrilin.app.app;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrilin.app.tracker.AnalyticsTracker;

public class TapTapAdminReceiver extends DeviceAdminReceiver {
	@Override
	public void onEnabled(Context context, Intent intent) {
		AnalyticsTracker.trackAdminEnabled(context, true);
	}
	
	@Override
	public void onDisabled(Context context, Intent intent) {
		AnalyticsTracker.trackAdminEnabled(context, false);
	}
}
