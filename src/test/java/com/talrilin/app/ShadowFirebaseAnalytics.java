package com.talrilin.app;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each event that reaches FirebaseAnalytics as "name|action", so tests see what the app
 * tracked. Tests clear it before use.
 */
@Implements(FirebaseAnalytics.class)
public class ShadowFirebaseAnalytics {
	public static final List<String> events = new ArrayList<String>();

	@Implementation
	protected void logEvent(String name, Bundle params) {
		events.add(name + "|" + params.getString("action"));
	}
}
