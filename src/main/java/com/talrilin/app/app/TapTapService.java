/*
 * Keeps a small transparent overlay window on screen and locks the device when two taps land
 * within 200 ms. onCreate adds the overlay and, when needed, moves the service to the foreground
 * with an ongoing notification, and onDestroy undoes both. Touches on the overlay flow through
 * onTouch to onTap, which filters the action and asks canHandleTouch whether the front app allows
 * it. It then counts taps in the shared taps and lastTouchTimeMs fields before calling lockScreen.
 */
package com.talrilin.app.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talrilin.app.R;
import com.talrilin.app.ads.UsageStatsUtils;
import com.talrilin.app.tracker.AnalyticsTracker;
import com.talrilin.app.utils.UiUtils;
import com.talrilin.app.utils.UserSettings;

import java.util.ArrayList;
import java.util.List;

public class TapTapService extends Service implements View.OnTouchListener {
	/**
	 * Static so other classes can see whether a service instance currently exists; true from
	 * onCreate until onDestroy.
	 */
	public static volatile boolean isEnabled = false;

	private static final int TOUCH_DELAY_MS = 200;
	private static final String channelId = "TalriLin_channel";

	/**
	 * Set right after startForeground so stopForegroundService skips stopForeground when the
	 * service never went foreground.
	 */
	private boolean isForeground;
	
	/**
	 * Tap count and time of the first tap of a pending pair; both reset to 0 after a lock.
	 */
	private volatile int taps = 0;
	private volatile long lastTouchTimeMs = 0;
	private WindowManager wm;
	private WindowManager.LayoutParams viewParams;
	private ImageView hiddenView;
	private List<String> exclusionsList;
	
	@Override
	public IBinder onBind(Intent intent) {
        return null;
    }
	
	private void startForegroundService() {
		String notificationTitle = getResources().getString(R.string.notification_title);
		String notificationMessage = getResources().getString(R.string.notification_message);
		Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		Intent notificationIntent = new Intent(this, TapTapSettingsActivity.class);
		// Tapping the notification brings the existing settings screen forward instead of stacking
		// a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Notification notification;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setContentTitle(notificationTitle)
					.setContentText(notificationMessage)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(false)
					.setOngoing(true)
					.setPriority(Notification.PRIORITY_LOW)
					.setContentIntent(pendingIntent)
					.setLargeIcon(iconBitmap)
					.setSmallIcon(android.R.color.transparent);
			notification = builder.build();
		} else {
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

			if (nm.getNotificationChannel(channelId) == null) {
				nm.createNotificationChannel(new NotificationChannel(channelId, "TalriLin notifications", NotificationManager.IMPORTANCE_LOW));
			}

			Notification.Builder builder = new Notification.Builder(this, channelId);
			builder.setContentTitle(notificationTitle)
					.setContentText(notificationMessage)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(false)
					.setOngoing(true)
					.setContentIntent(pendingIntent)
					.setLargeIcon(iconBitmap)
					.setSmallIcon(android.R.color.transparent)
					.setChannelId(channelId);
			notification = builder.build();
		}

		// FLAG_NO_CLEAR keeps the notification from being removed by clear-all.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(39675, notification);
		isForeground = true;
	}

	private void stopForegroundService() {
		// Only stops foreground if startForeground was called, which happens from API 26 or when
		// the foreground setting was on at creation.
		if (isForeground) {
			stopForeground(true);
		}
	}

	@Override
    public void onCreate() {
		super.onCreate();
		isEnabled = true;
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		exclusionsList = getExclusionsList();
		// The view itself never consumes touch events; they reach onTap through the
		// OnTouchListener set below.
		hiddenView = new ImageView(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return false;
			}
		};
		hiddenView.setBackgroundColor(Color.TRANSPARENT);
		hiddenView.setOnTouchListener(this);
		showHiddenView();
		// From API 26 every start is a startForegroundService, which must be answered with
		// startForeground whatever the setting says.
		if (UserSettings.getForegroundEnabled(this) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService();
		}
    }

	@Override
    public void onDestroy() {
		super.onDestroy();
		isEnabled = false;
		if (hiddenView != null) {
			hideHiddenView();
		}
		stopForegroundService();
	}
	
	private void showHiddenView() {
		// Before API 26 a priority phone window is used; from API 26 only TYPE_APPLICATION_OVERLAY
		// is allowed for overlays.
		int overlayType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PRIORITY_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		if (UserSettings.getCenterOnly(this)) {
			// In center mode the overlay is a square a sixth of the shorter screen side, e.g.
			// 1080x1920 gives 180x180 px, and only touches on it count.
			int lockerViewSize = Math.min(UiUtils.screenHeight(this), UiUtils.screenWidth(this)) / 6;
			viewParams = new WindowManager.LayoutParams(lockerViewSize, lockerViewSize, overlayType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
			viewParams.gravity = Gravity.CENTER;
		} else {
			// Otherwise a 2x2 px corner window is used; FLAG_WATCH_OUTSIDE_TOUCH delivers taps
			// anywhere else as ACTION_OUTSIDE, while FLAG_NOT_TOUCH_MODAL lets those touches still
			// reach the windows behind.
			viewParams = new WindowManager.LayoutParams(2, 2, overlayType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
			viewParams.gravity = Gravity.TOP | Gravity.LEFT;
		}
		wm.addView(hiddenView, viewParams);
		hiddenView.setVisibility(View.VISIBLE);
	}
	
	private void hideHiddenView() {
		hiddenView.setVisibility(View.GONE);
		wm.removeView(hiddenView);
		hiddenView = null;
	}
	
	private void onTap(MotionEvent event) {
		boolean eventTap;
		// Center mode counts only presses on the overlay itself; the corner mode also counts
		// outside presses, which arrive as ACTION_OUTSIDE.
		if (UserSettings.getCenterOnly(this)) {
			eventTap = event.getAction() == MotionEvent.ACTION_DOWN;
		} else {
			eventTap = event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_DOWN;
		}

		if (eventTap && canHandleTouch()) {
			if (taps == 0) {
				taps++;
				lastTouchTimeMs = System.currentTimeMillis();
			} else {
				long currentTimeMs = System.currentTimeMillis();
				// A gap over 200 ms restarts the pair: taps at 1000 and 1300 ms leave taps=1 at
				// 1300; at 1000 and 1150 ms the gap of 150 locks and resets.
				if (currentTimeMs - lastTouchTimeMs > TOUCH_DELAY_MS) {
					taps = 1;
					lastTouchTimeMs = currentTimeMs;
				} else {
					taps = 0;
					lastTouchTimeMs = 0;
					lockScreen();
				}
			}
		}
	}

	/**
	 * Collects this app's own package plus every package whose activity answers the home intent,
	 * i.e. installed launchers; read once in onCreate.
	 */
	private List<String> getExclusionsList() {
		List<String> packageNames = new ArrayList<String>();
		packageNames.add(getPackageName());

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(intent, 0);
		for (int i = 0; i < resolves.size(); i++) {
			packageNames.add(resolves.get(i).activityInfo.packageName);
		}

		return packageNames;
	}

	private boolean canHandleTouch() {
		// With the home-only setting off every tap is accepted; otherwise only taps while this app
		// or a launcher is in front.
		if (!UserSettings.getTapHomeScreenOnly(this)) {
			return true;
		}

		String foregroundPackage = null;

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !UsageStatsUtils.UsageStatsRequired(this)) {
			// Passes 3,600,000, an hour in milliseconds; if no package is found foregroundPackage
			// stays null and the tap is ignored.
			foregroundPackage = UsageStatsUtils.getTopPackage(this, 1000 * 60 * 60);
		} else {
			try {
				foregroundPackage = am.getRunningTasks(1).get(0).topActivity.getPackageName();
			} catch (Exception e) {
			}
		}
		System.out.println(foregroundPackage);
		return foregroundPackage != null && exclusionsList.contains(foregroundPackage);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		onTap(event);
		return false;
	}
	
	private void lockScreen() {
		// The lock attempt is tracked before the admin check, so it is counted even when lockNow
		// is skipped.
		AnalyticsTracker.trackTapTapLock(this);
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		// lockNow throws while this app is not an active device admin.
		if (UiUtils.deviceAdminEnabled(this)) {
			devicePolicyManager.lockNow();
		}
	}
}
