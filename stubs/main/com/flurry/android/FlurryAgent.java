/*
 * Stand-in for the Flurry analytics service, which is not served with the members called here. It
 * sends nothing: once init has run, it keeps the logged events where a run can read them.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	/** Each event logged after init, in order: its name, then its parameters where given. */
	public static final List<String> loggedEvents = new ArrayList<String>();

	private static String apiKey;

	public static void init(Context context, String key) {
		apiKey = key;
	}

	/**
	 * This does nothing here, whereas Flurry's own starts a session.
	 */
	public static void onStartSession(Context context, String key) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
		if (apiKey != null)
			loggedEvents.add(eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		if (apiKey != null)
			loggedEvents.add(eventId + " " + parameters);
	}
}
