package com.talrilin.app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.talrilin.app.R;

/**
 * From API 21 the app learns which app is on top only through usage access, which the user
 * grants in the system settings.
 */
@SuppressLint("InlinedApi")
public class UsageStatsUtils {

	/**
	 * True on API 21 and above while the user has not given this app usage access.
	 */
	public static boolean UsageStatsRequired(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) != AppOpsManager.MODE_ALLOWED;
	}

	/**
	 * Show AlertDialog to guide the user to grant usage access
	 */
	public static void usageStatsDialog(final Activity context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getResources().getString(R.string.dlg_stats_title));

		alert.setMessage(context.getResources().getString(R.string.dlg_stats_msg));

		// positive listener
		alert.setPositiveButton(context.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
				dlg.dismiss();
			}
		});

		// negative listener
		alert.setNegativeButton(context.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				dlg.dismiss();
			}
		});
		// Back and outside taps are blocked, so the user must choose OK or Cancel.
		alert.setCancelable(false);

		alert.create().show();
	}

	/**
	 * The package that last came to the foreground within the past windowMs milliseconds, or null
	 * when none did.
	 */
	public static String getTopPackage(Context context, long windowMs) {
		UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		UsageEvents events = usageStatsManager.queryEvents(now - windowMs, now);
		UsageEvents.Event event = new UsageEvents.Event();
		String topPackage = null;
		while (events.hasNextEvent()) {
			events.getNextEvent(event);
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				topPackage = event.getPackageName();
			}
		}
		return topPackage;
	}
}
