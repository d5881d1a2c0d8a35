/*
 * Derives layout sizes in pixels from the display metrics, checks whether the app's device-admin
 * receiver is active, and opens the app's page in a store app or a browser. The size helpers build
 * on each other: screenHeight removes the status bar, menuBarHeight and enableServiceViewHeight
 * scale from that height, and actionsListViewHeight splits what is left.
 */
package com.talrilin.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.talrilin.app.app.TapTapAdminReceiver;

/**
 * Generic screen and user interaction utilities
 * 
 */
public class UiUtils {
	/**
	 * Browser fallback prefix, with the package name appended to it.
	 */
	private static final String WEB_SAMSUNG_URL = "http://www.samsungapps.com/appquery/appDetail.as?appId=";
	/**
	 * Store-app URI prefix, tried first, with the package name appended.
	 */
	private static final String MARKET_SAMSUNG_URL = "samsungapps://ProductDetail/";
	
	public static final int ACTIVITY_BACKGROUND = Color.WHITE;
	public static final int TITLE_BAR_COLOR = Color.rgb(253, 91, 93);
	public static final int LABEL_TEXT_COLOR = Color.rgb(122, 122, 122);

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenHeight(Context context) {
		// Usable height below the status bar, in pixels.
		return context.getResources().getDisplayMetrics().heightPixels
				- UiUtils.getStatusBarHeight(context);
	}

	public static float screenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int menuBarHeight(Context context) {
		final int min_height_dp = 45;
		final float height_percent = 0.06f; 
		
		// Takes the larger of 6% of the usable height and 45 dp; for example, 1000 px usable at
		// density 2 gives max(60, 90) = 90.
		int bar_height = (int) Math.max(UiUtils.screenHeight(context)
				* height_percent, min_height_dp * UiUtils.screenDensity(context));
		
		return bar_height;
	}
	
	public static int popupDialogY(Context context) {
		// Places popups just below the menu bar; a 90 px bar gives 99.
		return (int) (UiUtils.menuBarHeight(context) * 1.1);
	}
	
	public static int enableServiceViewHeight(Context context) {
		int height = (int) (UiUtils.screenHeight(context) * 0.2f);
		return height;
	}

	public static int actionsListViewHeight(Context context) {
		int height = UiUtils.screenHeight(context)
				- UiUtils.menuBarHeight(context)
				- UiUtils.enableServiceViewHeight(context);
		// Splits the remaining height into five rows; with 1000 px usable, a 90 px bar and a 200
		// px service view, (1000 - 90 - 200) / 5 = 142.
		return height / 5;
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;

		// Looks up the platform's own dimension by name; getIdentifier gives 0 when no such
		// resource exists, so the height stays 0.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources()
					.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static boolean canLock(Context context) {
		DevicePolicyManager mDPM = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName devAdminReceiver = new ComponentName(context,
				TapTapAdminReceiver.class);

		// True only once the user has activated this receiver as a device admin.
		boolean isAdminActive = mDPM.isAdminActive(devAdminReceiver);
		return isAdminActive;
	}
	
	public static void openOnMarket(String prefixMarket, String baseUrl, Context context, String packageName) {
		try {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefixMarket + packageName));
			// The flag is required because the context may not be an Activity.
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(marketIntent);
		} catch (ActivityNotFoundException ex) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + packageName));
			webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(webIntent);
		}
	}
	
	public static void openOnSamsungMarket(Context context) {
		openOnMarket(MARKET_SAMSUNG_URL, WEB_SAMSUNG_URL, context, context.getPackageName());
	}
}
