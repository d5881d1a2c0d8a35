/*
 * Builds and shows the app's AlertDialogs, each through a static method that takes the hosting
 * Activity. Button handlers write preferences through UserSettings, log analytics events, restart
 * TapTapService, or hand off to system screens: the store listing, the overlay permission screen
 * or device admin activation. The rate dialog finishes the hosting activity on every outcome,
 * while the others only dismiss themselves. The permission dialogs open their screens with
 * startActivityForResult, so the results arrive in the caller's onActivityResult.
 */
package com.talrilin.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrilin.app.R;
import com.talrilin.app.app.TapTapAdminReceiver;
import com.talrilin.app.app.TapTapService;
import com.talrilin.app.app.TapTapSettingsActivity;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.app.utils.UserSettings;

public class DialogsBuilder {
	/**
	 * Show AlertDialog to rate the application
	 */
	public static void showRateDialog(final Activity context) {
		// Once the app is marked rated, the dialog is never shown again and the activity closes at
		// once. Callers can therefore invoke this unconditionally when leaving.
		if (UserSettings.getAppRated(context)) {
			context.finish();
			return;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getResources().getString(R.string.rate_dlg_title));

		RelativeLayout mainRelativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The custom view holds only the rate image, aligned to the left with 5 px side margins.
		txtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		txtParams.setMargins(5, 0, 5, 0);
		final ImageView imageView = new ImageView(context);
		imageView.setBackgroundResource(R.drawable.rate_dlg);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mainRelativeLayout.addView(imageView, txtParams);

		alert.setView(mainRelativeLayout);

		// positive listener
		alert.setPositiveButton(context.getResources().getString(R.string.btn_rate), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				// The rated flag is stored before the store is launched. If no app handles the
				// market URI, the exception is swallowed but the flag stays set, and dismissing
				// and finishing still follow.
				try {
					UserSettings.setAppRated(context, true);
					AnalyticsTracker.trackDlgRate(context);
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
					context.startActivity(intent);
				} catch (Exception e) {}
				dlg.dismiss();
				context.finish();
			}
		});

		// neutral listener
		alert.setNeutralButton(context.getResources().getString(R.string.btn_later), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				// Nothing is stored here, so the next call shows the dialog again.
				dlg.dismiss();
				context.finish();
			}
		});

		// negative listener
		alert.setNegativeButton(context.getResources().getString(R.string.btn_never), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				// "Never" sets the same flag as rating, so every later call just finishes the
				// activity.
				UserSettings.setAppRated(context, true);
				dlg.dismiss();
				context.finish();
			}
		});
		// The dialog can't be cancelled, so the user must pick one of the three buttons, and each
		// of them finishes the activity.
		alert.setCancelable(false);

		alert.create().show();
	}

	/**
	 * Show AlertDialog to guide the uninstall process
	 */
	public static void showUninstallDialog(final Activity context) {
		// The dialog is purely informational: no state is written, and OK, back or an outside tap
		// simply closes it.
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getResources().getString(R.string.dlg_uninstall_title));

		alert.setMessage(context.getResources().getString(R.string.dlg_uninstall_text));

		// positive listener
		alert.setPositiveButton(context.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				dlg.dismiss();
			}
		});

		alert.setCancelable(true);

		alert.create().show();
	}

	/**
	 * Show AlertDialog to enable or disable the foreground notification
	 */
	public static void notificationDialog(final Activity context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getResources().getString(R.string.dlg_notification_title));

		alert.setMessage(context.getResources().getString(R.string.dlg_notification_message));

		final String dlg_notification_btn_enable = context.getResources().getString(R.string.dlg_notification_btn_enable);
		final String dlg_notification_btn_disable = context.getResources().getString(R.string.dlg_notification_btn_disable);
		final String dlg_notification_cancel = context.getResources().getString(R.string.dlg_notification_cancel);

		// positive listener
		alert.setPositiveButton(dlg_notification_btn_enable, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				// Enable and disable differ only in the stored value and the tracked flag. After
				// the value is stored, a running service is stopped and started again with
				// startService.
				AnalyticsTracker.trackSettingsNotification(context, true);
				UserSettings.setForegroundEnabled(context, true);
				if (TapTapService.isEnabled) {
					context.stopService(new Intent(context, TapTapService.class));
					context.startService(new Intent(context, TapTapService.class));
				}
				dlg.dismiss();
			}
		});

		// neutral listener
		alert.setNeutralButton(dlg_notification_btn_disable, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				AnalyticsTracker.trackSettingsNotification(context, false);
				UserSettings.setForegroundEnabled(context, false);
				if (TapTapService.isEnabled) {
					context.stopService(new Intent(context, TapTapService.class));
					context.startService(new Intent(context, TapTapService.class));
				}
				dlg.dismiss();
			}
		});

		// negative listener
		alert.setNegativeButton(dlg_notification_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				dlg.dismiss();
			}
		});
		// Cancel and back both leave the stored setting unchanged.
		alert.setCancelable(true);

		alert.create().show();
	}
	
	/**
	 * Show AlertDialog to guide the user to grant the overlay permission
	 */
	public static void overlayPermissionDialog(final Activity context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		final String dlg_stats_title = context.getResources().getString(R.string.dlg_stats_title);
		final String dlg_stats_msg = context.getResources().getString(R.string.dlg_stats_msg);

		alert.setTitle(dlg_stats_title);
		alert.setMessage(dlg_stats_msg);

		final String btn_ok = context.getResources().getString(R.string.btn_ok);
		final String btn_cancel = context.getResources().getString(R.string.btn_cancel);

		// positive listener
		alert.setPositiveButton(btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				// Opens the system overlay permission screen for this package. The outcome comes
				// back to the activity's onActivityResult with request code 13591.
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
				context.startActivityForResult(intent, 13591);
				dlg.dismiss();
			}
		});

		// negative listener
		alert.setNegativeButton(btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				dlg.dismiss();
			}
		});
		// The dialog can't be cancelled, so the user must answer OK or Cancel.
		alert.setCancelable(false);

		alert.create().show();
	}
	
	/**
	 * Asks for device admin rights and can't be cancelled. OK launches the system activation
	 * screen for TapTapAdminReceiver, whose ComponentName tells the system which admin is being
	 * requested, and Cancel only closes the dialog.
	 */
	public static void deviceAdminDialog(final Activity context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		final String admin_title = context.getResources().getString(R.string.admin_title);
		final String admin_message = context.getResources().getString(R.string.admin_message);

		alert.setTitle(admin_title);
		alert.setMessage(admin_message);

		final String btn_ok = context.getResources().getString(R.string.btn_ok);
		final String btn_cancel = context.getResources().getString(R.string.btn_cancel);

		// positive listener
		alert.setPositiveButton(btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
			 Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
	         intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(context, TapTapAdminReceiver.class));
	         // The result returns to the activity's onActivityResult under ACTIVATION_REQUEST.
	         context.startActivityForResult(intent, TapTapSettingsActivity.ACTIVATION_REQUEST);
	         dlg.dismiss();
			}
		});
		// negative listener
		alert.setNegativeButton(btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				dlg.dismiss();
			}
		});
		alert.setCancelable(false);

		alert.create().show();
	}
}
