/*
 * Persists app flags and a first-start timestamp in one private SharedPreferences file. Each
 * boolean flag is stored as an int, 1 for true and 0 for false, and reads back as true only when
 * the stored value equals 1. Every public setter and getter pairs up by key and goes through the
 * private putInt/getInt/putLong/getLong helpers, which open the same preferences file on each
 * call.
 */
package com.talrilin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class UserSettings {
	private static final String TAPTAP_PREFERENCES = "taptap_preferences";
	private static final String SERVICE_ENABLED = "tap_service_enabled";
	private static final String PRO_VERSION = "pro_version";
	private static final String NOTIFICATION = "notification";
	private static final String PROMO_VERSION = "promo_version";
	private static final String APP_RATED = "app_rated";
	private static final String HOME_ONLY = "home_only";
	private static final String CENTER_ONLY = "center_only";
	private static final String FIRST_START = "first_start";

	/**
	 * Private constructor, since the class has only static members.
	 */
	private UserSettings() {
	}

	public static void setTapServiceEnabled(Context context, boolean enabled) {
		int value = enabled ? 1 : 0;
		UserSettings.putInt(context, SERVICE_ENABLED, value);
	}

	public static boolean getTapServiceEnabled(Context context) {
		// An unset key reads as 0, so the service counts as disabled until it has been enabled
		// once.
		return UserSettings.getInt(context, SERVICE_ENABLED, 0) == 1;
	}

	public static void setProVersion(Context context, boolean isPro) {
		int value = isPro ? 1 : 0;
		UserSettings.putInt(context, PRO_VERSION, value);
	}

	public static boolean getProVersion(Context context) {
		return UserSettings.getInt(context, PRO_VERSION, 0) == 1;
	}

	public static void setNotificationEnabled(Context context, boolean value) {
		UserSettings.putInt(context, NOTIFICATION, value ? 1 : 0);
	}

	public static boolean getNotificationEnabled(Context context) {
		return UserSettings.getInt(context, NOTIFICATION, 0) == 1;
	}

	public static void setPromoVersion(Context context, boolean isPromo) {
		int value = isPromo ? 1 : 0;
		UserSettings.putInt(context, PROMO_VERSION, value);
	}

	public static boolean getPromoVersion(Context context) {
		return UserSettings.getInt(context, PROMO_VERSION, 0) == 1;
	}

	public static void setAppRated(Activity context, boolean rated) {
		UserSettings.putInt(context, APP_RATED, rated ? 1 : 0);
	}

	public static boolean getAppRated(Activity context) {
		return UserSettings.getInt(context, APP_RATED, 0) == 1;
	}

	public static void setTapHomeOnly(Activity context, boolean value) {
		UserSettings.putInt(context, HOME_ONLY, value ? 1 : 0);
	}

	public static boolean getTapHomeScreenOnly(Context context) {
		// Unlike the other flags, this one defaults to 1, so home-screen-only is true until it is
		// explicitly cleared.
		return UserSettings.getInt(context, HOME_ONLY, 1) == 1;
	}

	public static void setCenterOnly(Context context, boolean center) {
		UserSettings.putInt(context, CENTER_ONLY, center ? 1 : 0);		
	}
	
	public static boolean getCenterOnly(Context context) {
		return UserSettings.getInt(context, CENTER_ONLY, 0) == 1;
	}

	public static long getFirstStartDate(Activity context) {
		// A result of -1 means that no start date has been saved yet.
		return UserSettings.getLong(context, FIRST_START, -1);
	}

	public static void setFirstStartDate(Activity context, long date) {
		UserSettings.putLong(context, FIRST_START, date);
	}

	// generic methods

	private static void putInt(final Context context, String key, int value) {
		final SharedPreferences prefs = context.getSharedPreferences(
				TAPTAP_PREFERENCES, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();

		editor.putInt(key, value);
		// commit writes synchronously before returning, and its success result is ignored here.
		editor.commit();
	}

	private static int getInt(final Context context, String key, int defValue) {
		final SharedPreferences prefs = context.getSharedPreferences(
				TAPTAP_PREFERENCES, Context.MODE_PRIVATE);
		// Returns defValue when the key has never been written.
		return prefs.getInt(key, defValue);
	}

	private static void putLong(Context context, String key, long value) {
		final SharedPreferences prefs = context.getSharedPreferences(
				TAPTAP_PREFERENCES, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * The int default is widened to long, so -1 becomes -1L.
	 */
	private static long getLong(Context context, String key, int defValue) {
		final SharedPreferences prefs = context.getSharedPreferences(
				TAPTAP_PREFERENCES, Context.MODE_PRIVATE);
		// A key that was never written yields the widened default.
		return prefs.getLong(key, defValue);
	}
}
