/*
 * Turns app moments such as boot, service start and stop, setting toggles, menu taps, billing
 * outcomes and crashes into analytics events. Each public method looks up the EasyTracker for the
 * given context, builds one event map with MapBuilder.createEvent and sends it once. The class has
 * no fields, so its methods share no state and can be called in any order by anything holding a
 * Context. The boolean helpers fold the on or off state into the event text, and trackCrash
 * flattens the throwable into one string through a private formatter.
 */
package com.talrilin.app.tracker;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static helpers that each send one analytics event through EasyTracker. The private constructor
 * blocks instances. Most events reuse one string as both category and action and leave label and
 * value null.
 */
public class AnalyticsTracker {
	private AnalyticsTracker() {
	}

	public static void trackBootCompleteStart(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		// build() turns the MapBuilder into the parameter map that send takes, and nothing leaves
		// the app until send runs.
		tracker.send(MapBuilder.createEvent("BOOT START", "BOOT START", null,
				null).build());
	}

	public static void trackVideoPlay(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("VIDEO PLAY", "VIDEO PLAY", null,
				null).build());
	}

	public static void trackServiceStarted(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("SERVICE START", "SERVICE START",
				null, null).build());
	}

	public static void trackServiceStopped(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("SERVICE STOPPED",
				"SERVICE STOPPED", null, null).build());
	}

	public static void trackSettingsServiceEnabled(Context context,
			boolean enabled) {
		// The state is part of the category here, so "SETTINGS SERVICE: ENABLED" and "SETTINGS
		// SERVICE: DISABLED" arrive as two separate categories. The other settings events below
		// follow the same pattern.
		String status = "SETTINGS SERVICE: " + (enabled ? "ENABLED" : "DISABLED");

		EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent(status, status, null, null).build());
	}

	public static void trackSettingsHomeOnly(Context context, boolean enabled) {
		// Worked example: trackSettingsHomeOnly(ctx, false) sends "SETTINGS HOME ONLY: DISABLED"
		// as both category and action.
		String status = "SETTINGS HOME ONLY: " + (enabled ? "ENABLED" : "DISABLED");

		EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent(status, status, null, null).build());
	}

	public static void trackSettingsCenterOnly(Context context, boolean enabled) {
		String status = "SETTINGS CENTER ONLY: " + (enabled ? "ENABLED" : "DISABLED");

		EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent(status, status, null, null).build());
	}
	
	public static void trackSettingsNotification(Context context,
			boolean enabled) {
		// The prefix here is "NOTIFICATION: " without the word SETTINGS, so these events do not
		// share the prefix of the three settings helpers above.
		String status = "NOTIFICATION: " + (enabled ? "ENABLED" : "DISABLED");

		EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent(status, status, null, null).build());
	}

	/**
	 * Worked example: trackAdminEnabled(ctx, false) sends category "DEVICE ADMIN" with action
	 * "DEVICE ADMIN: DISABLED".
	 */
	public static void trackAdminEnabled(Context context, boolean enabled) {
		// Unlike the settings events, the category stays fixed as "DEVICE ADMIN" and only the
		// action carries the state.
		String message = "DEVICE ADMIN: "
				+ (enabled ? "ENABLED" : "DISABLED");

		EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("DEVICE ADMIN", message, null, null)
				.build());
	}

	/**
	 * Takes no flag: a rejection is its own fixed event, not a DISABLED state of the admin event
	 * above.
	 */
	public static void trackAdminRejected(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("DEVICE ADMIN REJECTED",
				"DEVICE ADMIN REJECTED", null, null).build());
	}

	/**
	 * Fixed text "USAGE STATS ALLOWED"; there is no matching event in this class for usage access
	 * being refused.
	 */
	public static void trackStatsActivated(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("USAGE STATS ALLOWED",
				"USAGE STATS ALLOWED", null, null).build());
	}

	public static void trackTapTapLock(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("TAP-TAP LOCKED", "TAP-TAP LOCKED",
				null, null).build());
	}

	public static void trackCrash(Context context, Throwable exception) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		// The action carries the message and the full stack trace, so this event text can be long.
		String errorMessage = getErrorMessage(exception);
		tracker.send(MapBuilder.createEvent("CRASH", "CRASH: " + errorMessage, null, null)
				.build());
	}

	/**
	 * Never returns null. A null exception leaves both parts empty, giving "Message:  Trace: ". A
	 * null getMessage() is concatenated as the text "null".
	 */
	private static String getErrorMessage(Throwable exception) {
		String message = "";
		String stackTrace = "";

		if (exception != null) {
			message = exception.getMessage();
			StringWriter exceptionWriter = new StringWriter();
			// The trace text is in exceptionWriter as soon as printStackTrace returns, which is
			// why toString is read right after it.
			PrintWriter printWriter = new PrintWriter(exceptionWriter);
			// Prints the trace into the in-memory StringWriter so it can be sent as a string.
			exception.printStackTrace(printWriter);		
			stackTrace = exceptionWriter.toString();
		}

		// Worked example: new IllegalStateException("boom") gives "Message: boom Trace:
		// java.lang.IllegalStateException: boom" followed by the "at" lines of the trace.
		return "Message: " + message + " Trace: " + stackTrace;
	}

	public static void trackMenuShare(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("MENU SHARE", "MENU SHARE", null,
				null).build());
	}

	public static void trackMenuRate(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("MENU RATE", "MENU RATE", null,
				null).build());
	}

	public static void trackMenuFeedback(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("MENU FEEDBACK", "MENU FEEDBACK",
				null, null).build());
	}

	public static void trackMenuUninstall(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("MENU UNINSTALL", "MENU UNINSTALL",
				null, null).build());
	}

	/**
	 * The event text is "MENU REMOVE ADS", so reports for this menu item have to be searched under
	 * that string.
	 */
	public static void trackMenuPremium(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("MENU REMOVE ADS",
				"MENU REMOVE ADS", null, null).build());
	}

	/**
	 * The billing and pro events use underscores rather than spaces, unlike most helpers above, so
	 * BILLING_INITIALIZED, BILLING_CANCELED, BILLING_ERROR, PRO_VERSION and PRO_RECOVER share one
	 * naming style.
	 */
	public static void trackBillingInitialized(final Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("BILLING_INITIALIZED",
				"BILLING_INITIALIZED", null, null).build());
	}

	public static void trackBillingCanceled(final Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("BILLING_CANCELED",
				"BILLING_CANCELED", null, null).build());
	}
	
	/**
	 * Only the action carries the error text; the category stays BILLING_ERROR, so all billing
	 * failures fall under one category.
	 */
	public static void trackBillingError(final Context context, String message) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		// A null message is sent as "BILLING_ERROR: null".
		tracker.send(MapBuilder.createEvent("BILLING_ERROR",
				"BILLING_ERROR: " + message, null, null).build());
	}
	
	public static void trackPremiumPurchase(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("PRO_VERSION", "PRO_VERSION", null,
				null).build());
	}

	public static void trackProRecover(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("PRO_RECOVER", "PRO_RECOVER", null,
				null).build());
	}

	/**
	 * Category is fixed to "SCREEN VIEW" and the screen name becomes the action, for example
	 * trackScreenView(ctx, "Main Activity") sends SCREEN VIEW with action Main Activity.
	 */
	public static void trackScreenView(Context context, String screenName) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("SCREEN VIEW", screenName, null,
				null).build());
	}

	/**
	 * Sends plain "RATE" in both fields, an event separate from trackMenuRate's "MENU RATE", so a
	 * rating from the dialog and one from the menu are counted apart.
	 */
	public static void trackDlgRate(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("RATE", "RATE", null, null).build());
	}

	public static void trackAppTurboUnlock(Context context) {
		EasyTracker tracker = EasyTracker.getInstance(context);

		tracker.send(MapBuilder.createEvent("APPTURBO_UNLOCKED", "APPTURBO_UNLOCKED", null,
				null).build());
	}
}
