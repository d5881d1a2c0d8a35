/*
 * Persists the app's settings in one private SharedPreferences file, storing each flag as the int
 * 1 or 0 and the first-start time as a long. Every accessor goes through the four private helpers,
 * which open that same file on each call. Writes use commit, so they finish before the setter
 * returns.
 */
package com.talrilin.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class UserSettings {

	private static final String APP_RATED = "app_rated";
	private static final String HOME_ONLY = "home_only";
	private static final String CENTER_ONLY = "center_only";
	private static final String TAPTAP_PREFERENCES = "taptap_preferences";
	private static final String SERVICE_ENABLED = "tap_service_enabled";
	private static final String FIRST_START = "first_start";
	private static final String FOREGROUND = "foreground";
	
	private UserSettings() { }

	public static void setTapServiceEnabled(Context context, boolean enabled) {
		putInt(context, SERVICE_ENABLED, enabled ? 1 : 0);
	}

	public static boolean getTapServiceEnabled(Context context) {
		// Any stored value other than 1 reads as false, and an absent key also reads as false.
		return getInt(context, SERVICE_ENABLED, 0) == 1;
	}

	public static void setForegroundEnabled(Context context, boolean enabled) {
		putInt(context, FOREGROUND, enabled ? 1 : 0);
	}

	public static boolean getForegroundEnabled(Context context) {
		// Unlike the service flag, foreground mode reads as on when it has never been set.
		return getInt(context, FOREGROUND, 1) == 1;
	}
	
	public static void setAppRated(Activity activity, boolean rated) {
		putInt(activity, APP_RATED, rated ? 1 : 0);
	}

	public static boolean getAppRated(Activity activity) {
		return getInt(activity, APP_RATED, 0) == 1;
	}

	public static void setTapHomeOnly(Activity activity, boolean enabled) {
		putInt(activity, HOME_ONLY, enabled ? 1 : 0);
	}

	public static boolean getTapHomeScreenOnly(Context context) {
		// This flag also defaults to on. It reads the same key that setTapHomeOnly writes.
		return getInt(context, HOME_ONLY, 1) == 1;
	}
	
	public static void setCenterOnly(Context context, boolean enabled) {
		putInt(context, CENTER_ONLY, enabled ? 1 : 0);
	}

	public static boolean getCenterOnly(Context context) {
		return getInt(context, CENTER_ONLY, 0) == 1;
	}

	public static long getFirstStartDate(Activity activity)
	{
		// -1 means no first-start time has been stored yet.
		return getLong(activity, FIRST_START, -1);
	}
	
	public static void setFirstStartDate(Activity activity, long milliseconds)
	{
		putLong(activity, FIRST_START, milliseconds);
	}
	
	private static void putInt(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(TAPTAP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	private static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(TAPTAP_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(key, defaultValue);
	}

	private static void putLong(Context context, String key, long value) {
		SharedPreferences preferences = context.getSharedPreferences(TAPTAP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * The int default is widened to long, so -1 comes back as -1L.
	 */
	private static long getLong(Context context, String key, int defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(TAPTAP_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getLong(key, defaultValue);
	}

}
