/*
 * Drives the settings activity under Robolectric and checks what each control saves, tracks and
 * starts. grant sets device admin, usage access and overlay permission through shadows, open
 * builds and resumes a new activity, and view finds a row among the screen's children. touch and
 * press send input, then idle the main looper so posted work finishes before the asserts. Tracked
 * events arrive in the static list of ShadowFirebaseAnalytics as "name|action" strings, and
 * service starts and stops are read back from the shadow application's queues. grant has to run
 * before the touch it should affect.
 */
package com.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.talrilin.app.ads.AdsController;
import com.talrilin.app.app.TapTapAdminReceiver;
import com.talrilin.app.app.TapTapService;
import com.talrilin.app.app.TapTapSettingsActivity;
import com.talrilin.app.ui.CenterOnlySwitchView;
import com.talrilin.app.ui.DialogsBuilder;
import com.talrilin.app.ui.EnableServiceSwitchView;
import com.talrilin.app.ui.HomeOnlySwitchView;
import com.talrilin.app.ui.TitleBar;
import com.talrilin.app.utils.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Same list object as the shadow's static field; it lives on from test to test, which is why
	 * setUp empties it.
	 */
	private final List<String> events = ShadowFirebaseAnalytics.events;
	private TapTapSettingsActivity activity;

	@Before
	public void setUp() {
		events.clear();
		// isEnabled is a static field of the service class and keeps its value between tests, so
		// it is cleared here before each one.
		TapTapService.isEnabled = false;
	}

	/**
	 * Admin is only ever added, never removed, so a test that wants no admin must not call
	 * grant(true, ...) first; usage access and overlay are set on every call.
	 */
	private void grant(boolean admin, boolean usageAccess, boolean overlay) {
		if (admin) {
			DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
			shadowOf(dpm).setActiveAdmin(new ComponentName(app, TapTapAdminReceiver.class));
		}
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		// UsageStatsUtils.UsageStatsRequired treats any mode other than MODE_ALLOWED as not
		// granted, so MODE_IGNORED stands for refused usage access.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
				usageAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
		ShadowSettings.setCanDrawOverlays(overlay);
	}

	private void open() {
		// setup() runs create, start and resume, so by the time this returns the screen has built
		// its rows and sent its screen view; each call replaces the activity field.
		activity = Robolectric.buildActivity(TapTapSettingsActivity.class).setup().get();
	}

	/** The screen's row or bar of the given type. */
	private <T extends View> T view(Class<T> type) {
		// The view with id 1 sits directly in the row container, so its parent's children are the
		// rows searched below; the first child of the asked type wins, and null means there is
		// none.
		ViewGroup screen = (ViewGroup) activity.findViewById(1).getParent();
		for (int i = 0; i < screen.getChildCount(); i++) {
			if (type.isInstance(screen.getChildAt(i))) {
				return type.cast(screen.getChildAt(i));
			}
		}
		return null;
	}

	private View powerButton() {
		// Child 0 of the switch row is the button the power tests touch; child 1 is its label, as
		// the first test checks.
		return view(EnableServiceSwitchView.class).getChildAt(0);
	}

	private static void touch(View view) {
		// A lone ACTION_DOWN at (0,0) with no ACTION_UP, so these tests pass only if the views
		// react to the down event; idling the main looper then runs whatever they posted.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static void press(int button) {
		// Acts on the most recent alert dialog only, so a test must press before another dialog
		// takes its place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String nextService(boolean started) {
		// Each call consumes one recorded intent, so successive calls walk the queue in order, and
		// null means none is left.
		Intent intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void screenOpensTracksItselfAndKeepsTheFirstStartDate() throws Exception {
		// A fresh AdsController, as in a new process, so only the screen's own call initialises ads.
		Field instance = AdsController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// With the static field set to null, the next getInstance builds a new object whose
		// initialized flag starts false.
		instance.set(null, null);
		open();
		// Two children in the title bar; openMenu below touches child 1 as the menu button.
		assertEquals(2, view(TitleBar.class).getChildCount());
		assertNotNull(view(CenterOnlySwitchView.class));
		assertNotNull(view(HomeOnlySwitchView.class));
		assertEquals(app.getString(R.string.btn_service_on_off),
				((TextView) view(EnableServiceSwitchView.class).getChildAt(1)).getText().toString());
		assertTrue(events.contains("SCREEN_VIEW|Main Activity"));
		// Reads the private flag by reflection; true means primaryCheck ran its one-time
		// MobileAds.initialize when the screen opened.
		Field initialized = AdsController.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		assertTrue(initialized.getBoolean(AdsController.getInstance()));
		assertNotNull(MobileAds.getInitializationStatus());

		// The first open stores a start date, so it is no longer -1; a stored value of 5 must then
		// survive a second open, so open writes the date only when none is set.
		assertNotEquals(-1, UserSettings.getFirstStartDate(activity));
		UserSettings.setFirstStartDate(activity, 5);
		open();
		assertEquals(5, UserSettings.getFirstStartDate(activity));
	}

	@Test
	public void powerOnWithEverythingGrantedStartsTheServiceAndAsksForAnInterstitial() throws Exception {
		// All three grants are in place before the screen opens, so one touch passes every check
		// and turns the service on.
		grant(true, true, true);
		open();
		touch(powerButton());

		assertTrue(UserSettings.getTapServiceEnabled(app));
		assertTrue(events.contains("SERVICE_START|SERVICE START"));
		assertEquals(TapTapService.class.getName(), nextService(true));
		// The ad is read from the view's interstitial field by reflection; its ad unit id has to
		// equal the expected string, so changing the interstitial id string means changing this
		// assertion as well.
		Field interstitial = EnableServiceSwitchView.class.getDeclaredField("interstitial");
		interstitial.setAccessible(true);
		InterstitialAd ad = (InterstitialAd) interstitial.get(view(EnableServiceSwitchView.class));
		assertEquals("ca-app-pub-0000000000000000/0000000000", ad.getAdUnitId());
	}

	@Test
	public void powerOnAsksForDeviceAdminThenUsageAccessThenOverlayAndStaysOff() {
		// Nothing is granted, so the power button stops at the first missing grant, device admin,
		// and shows its dialog.
		grant(false, false, false);
		open();
		touch(powerButton());
		assertEquals(app.getString(R.string.admin_title), dialogTitle());
		press(AlertDialog.BUTTON_POSITIVE);
		// The admin request is started for result with request code 1772, and a RESULT_CANCELED
		// delivered back for it has to be tracked as a rejection.
		IntentForResult adminRequest = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, adminRequest.intent.getAction());
		assertEquals(1772, adminRequest.requestCode);
		shadowOf(activity).receiveResult(adminRequest.intent, Activity.RESULT_CANCELED, null);
		assertTrue(events.contains("DEVICE_ADMIN_REJECTED|DEVICE ADMIN REJECTED"));

		// Same activity, now with admin active, so this touch skips the admin dialog and the
		// positive button belongs to the usage access dialog.
		grant(true, false, false);
		touch(powerButton());
		press(AlertDialog.BUTTON_POSITIVE);
		// Usage access is opened with a plain startActivity, not for result, so no request code is
		// checked; the next step grants it and touches again.
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		grant(true, true, false);
		touch(powerButton());
		press(AlertDialog.BUTTON_POSITIVE);
		// The overlay request is started for result with request code 13591.
		IntentForResult overlayRequest = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlayRequest.intent.getAction());
		assertEquals(13591, overlayRequest.requestCode);

		// Across all three refusals the service stays off and is never started, because each
		// missing grant ends the power-on before anything is saved or started.
		assertFalse(UserSettings.getTapServiceEnabled(app));
		assertNull(nextService(true));
	}

	@Test
	public void powerOffSavesOffAndStopsTheService() {
		grant(true, true, true);
		UserSettings.setTapServiceEnabled(app, true);
		// Saved on plus a created service put the screen in the running state, so the single touch
		// turns it off.
		Robolectric.buildService(TapTapService.class).create();
		open();
		touch(powerButton());

		assertFalse(UserSettings.getTapServiceEnabled(app));
		assertTrue(events.contains("SERVICE_STOPPED|SERVICE STOPPED"));
		// nextService(false) reads the stop queue, so this shows stopService was called for the
		// service class.
		assertEquals(TapTapService.class.getName(), nextService(false));
	}

	@Test
	public void homeOnlySwitchStartsOnAndSavesAndTracksAToggle() {
		open();
		// The view with id 26 inside the row is the toggle; one touch from the default on state
		// turns home-only off.
		touch(view(HomeOnlySwitchView.class).findViewById(26));

		assertFalse(UserSettings.getTapHomeScreenOnly(app));
		assertTrue(events.contains("SETTINGS_HOME_ONLY_DISABLED|SETTINGS HOME ONLY: DISABLED"));
	}

	@Test
	public void centerOnlySwitchSavesTracksAndRestartsOnlyARunningService() {
		open();
		// Kept in a variable because the same toggle is touched twice: the first touch turns
		// center-only on, the second turns it off.
		View toggle = view(CenterOnlySwitchView.class).findViewById(26);
		touch(toggle);
		assertTrue(UserSettings.getCenterOnly(app));
		assertTrue(events.contains("SETTINGS_CENTER_ONLY_ENABLED|SETTINGS CENTER ONLY: ENABLED"));
		// No service has been created yet, so the change is saved and tracked with no restart.
		assertNull(nextService(true));

		Robolectric.buildService(TapTapService.class).create();
		touch(toggle);
		assertFalse(UserSettings.getCenterOnly(app));
		// With a service created, the second toggle records a stop followed by a start, the
		// restart of the running service, and the two reads consume them in that order.
		assertEquals(TapTapService.class.getName(), nextService(false));
		assertEquals(TapTapService.class.getName(), nextService(true));
	}

	@Test
	public void menuRatesSharesAndExplainsUninstall() {
		open();
		String store = "details?id=" + app.getPackageName();
		// checkActivities(true) makes startActivity throw when nothing resolves the intent; the
		// rate item must survive that and record no started activity.
		shadowOf(app).checkActivities(true);
		openMenu().performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(app).checkActivities(false);

		ListView menu = openMenu();
		// Three entries: rate at 0, share at 1 and uninstall at 2, matching the clicks below.
		assertEquals(3, menu.getAdapter().getCount());
		View row = menu.getAdapter().getView(1, null, menu);
		assertEquals(app.getString(R.string.menu_item_share), ((TextView) row.findViewById(R.id.txtLabel)).getText().toString());

		menu.performItemClick(null, 0, 0);
		assertEquals("market://" + store, shadowOf(activity).getNextStartedActivity().getDataString());
		openMenu().performItemClick(null, 1, 1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share goes through a chooser; the wrapped send intent sits in EXTRA_INTENT, and its text
		// ends with the same details?id= part.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
		openMenu().performItemClick(null, 2, 2);
		assertEquals(app.getString(R.string.dlg_uninstall_title), dialogTitle());
		// Each menu click is tracked; containsAll ignores order and any repeats.
		assertTrue(events.containsAll(Arrays.asList("MENU_RATE|MENU RATE", "MENU_SHARE|MENU SHARE", "MENU_UNINSTALL|MENU UNINSTALL")));
	}

	private ListView openMenu() {
		// Touches child 1 of the title bar and takes the first child of the newest dialog's
		// content frame as the menu list; the tests reopen the menu before each click.
		touch(view(TitleBar.class).getChildAt(1));
		return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void notificationDialogSavesTheChoiceAndRestartsARunningService() {
		open();
		// The service is created before the dialog, so the choice must restart it: a stop and then
		// a start, read in that order below.
		Robolectric.buildService(TapTapService.class).create();
		DialogsBuilder.notificationDialog(activity);
		// Neutral turns the notification off; the positive button later turns it back on.
		press(AlertDialog.BUTTON_NEUTRAL);

		assertFalse(UserSettings.getForegroundEnabled(app));
		assertTrue(events.contains("NOTIFICATION_DISABLED|NOTIFICATION: DISABLED"));
		assertEquals(TapTapService.class.getName(), nextService(false));
		assertEquals(TapTapService.class.getName(), nextService(true));

		DialogsBuilder.notificationDialog(activity);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(UserSettings.getForegroundEnabled(app));
	}

	@Test
	public void backAsksForARatingAndRateOpensTheStore() {
		open();
		// The app is not yet rated, so back shows the rate dialog instead of leaving at once.
		activity.onBackPressed();
		assertEquals(app.getString(R.string.rate_dlg_title), dialogTitle());
		press(AlertDialog.BUTTON_POSITIVE);

		assertTrue(UserSettings.getAppRated(activity));
		assertTrue(events.contains("RATE|RATE"));
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		// Rating also finishes the activity, so back with a rating leaves the screen in one step.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterKeepsAskingNeverStopsItAndOnceRatedBackFinishesAtOnce() {
		open();
		activity.onBackPressed();
		// Neutral means later: the activity finishes without marking the app rated, so the next
		// back asks again.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
		assertFalse(UserSettings.getAppRated(activity));

		open();
		activity.onBackPressed();
		// Negative means never: the app is marked rated, so the dialog does not return, and no
		// store page is opened.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertTrue(UserSettings.getAppRated(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());

		open();
		// Taken before back so the test can show that back adds no dialog: the latest alert dialog
		// stays the very same object.
		AlertDialog rateDialog = ShadowAlertDialog.getLatestAlertDialog();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertSame(rateDialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
