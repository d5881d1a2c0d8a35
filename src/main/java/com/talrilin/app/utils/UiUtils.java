/*
 * Derives pixel sizes for the app's layout from the display metrics, holds shared colours, and
 * checks device-admin status.
 */
package com.talrilin.app.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;

import com.talrilin.app.app.TapTapAdminReceiver;

public class UiUtils {

	// colors
	public static final int TITLE_BAR_COLOR = Color.rgb(110, 101, 183);
	public static final int ACTIVITY_BACKGROUND = Color.WHITE;
	public static final int LABEL_TEXT_COLOR = Color.rgb(122, 122, 122);

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenHeight(Context context) {
		// Removes the status bar, so the sizes derived below refer to the usable height.
		return context.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(context);
	}

	public static float screenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int menuBarHeight(Context context) {
		// Takes 6% of the usable height, but never less than 45 dp. For example, 1848 px at
		// density 3 gives max(110.88, 135) = 135.
		return (int) Math.max(screenHeight(context) * 0.06F, 45 * screenDensity(context));
	}

	public static int popupDialogY(Context context) {
		return (int) (1.1 * menuBarHeight(context));
	}

	public static int enableServiceViewHeight(Context context) {
		return (int) (screenHeight(context) * 0.20F);
	}

	public static int actionsListViewHeight(Context context) {
		// Splits the height left after the menu bar and the service view into five equal rows:
		// (1848 - 135 - 369) / 5 = 268.
		return (screenHeight(context) - menuBarHeight(context) - enableServiceViewHeight(context)) / 5;
	}

	public static int getStatusBarHeight(Context context) {
		final int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// A zero id means the platform dimension was not found, so no height is subtracted.
		return (resourceId > 0) ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	public static boolean deviceAdminEnabled(Context context) {
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// True only while the receiver component is an active device administrator.
		return devicePolicyManager.isAdminActive(new ComponentName(context, TapTapAdminReceiver.class));
	}

}
