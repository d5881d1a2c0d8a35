/*
 * Stand-in for Google Analytics v3's EasyTracker, which no registry serves. It holds only the
 * members the app calls, and hands each hit on to FirebaseAnalytics as one event.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class EasyTracker {
	private final FirebaseAnalytics analytics;

	private EasyTracker(Context context) {
		analytics = FirebaseAnalytics.getInstance(context);
	}

	public static EasyTracker getInstance(Context context) {
		return new EasyTracker(context);
	}

	/**
	 * The category names the event; action and label go in as text and value as a number, each
	 * only when set.
	 */
	public void send(Map<String, String> hit) {
		Bundle params = new Bundle();
		if (hit.get(MapBuilder.ACTION) != null) {
			params.putString(MapBuilder.ACTION, hit.get(MapBuilder.ACTION));
		}
		if (hit.get(MapBuilder.LABEL) != null) {
			params.putString(MapBuilder.LABEL, hit.get(MapBuilder.LABEL));
		}
		if (hit.get(MapBuilder.VALUE) != null) {
			params.putLong(MapBuilder.VALUE, Long.parseLong(hit.get(MapBuilder.VALUE)));
		}
		analytics.logEvent(eventName(hit.get(MapBuilder.CATEGORY)), params);
	}

	/**
	 * Firebase takes event names of letters, digits and underscores, at most 40 long: "TAP-TAP
	 * LOCKED" becomes "TAP_TAP_LOCKED".
	 */
	private static String eventName(String category) {
		String name = category.replaceAll("[^A-Za-z0-9]+", "_").replaceAll("^_+|_+$", "");
		return name.length() > 40 ? name.substring(0, 40) : name;
	}
}
