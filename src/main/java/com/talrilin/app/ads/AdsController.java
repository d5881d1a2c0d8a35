package com.talrilin.app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.talrilin.app.R;

/**
 * Starts the Mobile Ads SDK once, and gives the ad unit id of the interstitial.
 */
public class AdsController {
	private static AdsController instance;

	private boolean initialized = false;

	private AdsController() { }

	public static synchronized AdsController getInstance() {
		if (instance == null) {
			instance = new AdsController();
		}
		return instance;
	}

	/**
	 * Called when the settings screen opens, so the SDK is ready before the first ad is asked for.
	 */
	public void updateAdsConfig(Activity activity) {
		primaryCheck(activity);
	}

	/**
	 * Initialises the SDK unless that is already done. Call it before asking for an ad.
	 */
	public synchronized void primaryCheck(Context context) {
		if (!initialized) {
			MobileAds.initialize(context.getApplicationContext());
			initialized = true;
		}
	}

	public String getAdMobId(Context context) {
		return context.getResources().getString(R.string.admob_interstitial_id);
	}
}
