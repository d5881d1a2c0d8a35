/*
 * Runs TapTapService under Robolectric and checks when a pair of taps on its overlay locks the
 * device. setUp registers a fake launcher as the home activity and makes the admin receiver
 * active. start creates the service and keeps the newest window view as the overlay, onTop adds a
 * foreground usage event, tap dispatches one MotionEvent to the overlay, and locked reads the
 * keyguard. A test must call start before tap, since overlay is only set there, and onTop before
 * the taps it should affect.
 */
package com.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talrilin.app.app.TapTapAdminReceiver;
import com.talrilin.app.app.TapTapService;
import com.talrilin.app.utils.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapTapServiceTest {
	/**
	 * Fake home package; setUp makes it the answer to a HOME intent, so a foreground event for it
	 * counts as the home screen.
	 */
	private static final String LAUNCHER = "com.example.launcher";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = ShadowFirebaseAnalytics.events;
	/**
	 * Built but not set up; the tests only use it as a Context for UserSettings.setTapHomeOnly.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();
	private final ComponentName admin = new ComponentName(app, TapTapAdminReceiver.class);
	private View overlay;

	@Before
	public void setUp() {
		events.clear();
		TapTapService.isEnabled = false;
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = LAUNCHER;
		home.activityInfo.name = LAUNCHER + ".Home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// Admin is active before every test, so taps can lock unless a test removes it.
		shadowOf(devicePolicyManager()).setActiveAdmin(admin);
	}

	private DevicePolicyManager devicePolicyManager() {
		return (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	private TapTapService start() {
		TapTapService service = Robolectric.buildService(TapTapService.class).create().get();
		ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = windowManager.getViews();
		// The service's overlay is taken to be the last view added to the window manager.
		overlay = views.get(views.size() - 1);
		return service;
	}

	private void onTop(String packageName) {
		UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		// Stamped one second in the past so the event lies inside a query window that ends now;
		// when several are added, the newest foreground move decides which app is on top.
		shadowOf(usage).addEvent(packageName, System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
	}

	private void tap(int action) {
		// Coordinates are (0,0) and only the action matters; with FLAG_WATCH_OUTSIDE_TOUCH set,
		// ACTION_OUTSIDE is what the overlay gets for taps elsewhere on screen.
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private boolean locked() {
		return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	@Test
	public void doubleTapOnTheHomeScreenLocksIt() {
		TapTapService service = start();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
		// The default overlay is a strip 2 pixels wide at the top left that watches outside
		// touches, so it covers almost nothing yet sees each tap.
		assertEquals(2, params.width);
		assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
		assertTrue((params.flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0);
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		onTop(LAUNCHER);
		tap(MotionEvent.ACTION_OUTSIDE);
		tap(MotionEvent.ACTION_OUTSIDE);
		assertTrue(locked());
		assertTrue(events.contains("TAP_TAP_LOCKED|TAP-TAP LOCKED"));
	}

	@Test
	public void doubleTapAfterTheAdminIsRemovedNeitherLocksNorFails() {
		start();
		// Admin is removed after start, so the service is already running when locking stops
		// working; it has to absorb the failure and stay enabled.
		devicePolicyManager().removeActiveAdmin(admin);
		onTop(LAUNCHER);
		tap(MotionEvent.ACTION_OUTSIDE);
		tap(MotionEvent.ACTION_OUTSIDE);
		assertFalse(locked());
		assertTrue(TapTapService.isEnabled);
	}

	@Test
	public void tapsMoreThan200MsApartStartANewPair() throws Exception {
		start();
		// The app's own package on top is enough for the taps to count here, with home-only left
		// at its default.
		onTop(app.getPackageName());
		tap(MotionEvent.ACTION_OUTSIDE);
		// 250 ms is more than the 200 ms pair window: taps at t=0 and t=250 do not pair, so the
		// second tap starts a new pair that the third, a few ms later, completes.
		Thread.sleep(250);
		tap(MotionEvent.ACTION_OUTSIDE);
		assertFalse(locked());
		tap(MotionEvent.ACTION_OUTSIDE);
		assertTrue(locked());
	}

	@Test
	public void homeOnlyIgnoresTapsOverOtherAppsUntilItIsTurnedOff() {
		start();
		onTop(LAUNCHER);
		// The browser event is newer, so the browser counts as on top and home-only ignores the
		// taps.
		onTop("com.example.browser");
		tap(MotionEvent.ACTION_OUTSIDE);
		tap(MotionEvent.ACTION_OUTSIDE);
		assertFalse(locked());

		// Changed while the service runs, and the very next pair locks, so the setting is read at
		// tap time.
		UserSettings.setTapHomeOnly(activity, false);
		tap(MotionEvent.ACTION_OUTSIDE);
		tap(MotionEvent.ACTION_OUTSIDE);
		assertTrue(locked());
	}

	@Test
	public void centerOnlyWatchesACentreSquareForDownTapsOnly() {
		UserSettings.setCenterOnly(app, true);
		// Home-only is off, so this test needs no onTop call.
		UserSettings.setTapHomeOnly(activity, false);
		start();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
		assertEquals(Gravity.CENTER, params.gravity);
		// In center-only mode the overlay is a square wider than the strip, centred on screen.
		assertTrue(params.width > 2);
		assertEquals(params.width, params.height);

		// Outside taps no longer count; only ACTION_DOWN on the square does.
		tap(MotionEvent.ACTION_OUTSIDE);
		tap(MotionEvent.ACTION_OUTSIDE);
		assertFalse(locked());
		tap(MotionEvent.ACTION_DOWN);
		tap(MotionEvent.ACTION_DOWN);
		assertTrue(locked());
	}

	@Test
	public void stoppingTheServiceRemovesItsOverlayAndNotification() {
		// create then destroy runs the whole life cycle in one chain.
		TapTapService service = Robolectric.buildService(TapTapService.class).create().destroy().get();
		ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		assertTrue(windowManager.getViews().isEmpty());
		assertTrue(shadowOf(service).isForegroundStopped());
		assertFalse(TapTapService.isEnabled);
	}

	@Test
	public void bootStartsTheServiceOnlyWhenItWasLeftOn() {
		// Nothing was saved as on, so boot must start nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		UserSettings.setTapServiceEnabled(app, true);
		UserSettings.setForegroundEnabled(app, false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TapTapService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Started with startForegroundService, so it must go foreground even with the notice turned off.
		assertNotNull(shadowOf(Robolectric.buildService(TapTapService.class).create().get()).getLastForegroundNotification());
	}

	@Test
	public void deviceAdminActivationAndRemovalAreTracked() {
		// Enabling goes through a real broadcast; disabling is delivered by calling onReceive on a
		// new receiver with the component set.
		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		new TapTapAdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
				.setComponent(new ComponentName(app, TapTapAdminReceiver.class)));

		// Exact indexes hold because setUp emptied the list and these two events are the only ones
		// sent.
		assertEquals("DEVICE_ADMIN|DEVICE ADMIN: ENABLED", events.get(0));
		assertEquals("DEVICE_ADMIN|DEVICE ADMIN: DISABLED", events.get(1));
	}
}
