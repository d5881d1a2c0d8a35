/*
 * Stand-in for Google Analytics v3's MapBuilder, which no registry serves. It holds only the
 * members the app calls: an event's fields, built into the map that EasyTracker.send takes.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	static final String CATEGORY = "category";
	static final String ACTION = "action";
	static final String LABEL = "label";
	static final String VALUE = "value";

	private final Map<String, String> fields = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.fields.put(CATEGORY, category);
		builder.fields.put(ACTION, action);
		builder.fields.put(LABEL, label);
		builder.fields.put(VALUE, value == null ? null : value.toString());
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
