/*
 * Stand-in for the Flurry analytics SDK, which Maven Central does not serve with these calls.
 * It keeps only the static members that the app calls, logs what it is given and sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private static boolean logEnabled;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setContinueSessionMillis(long millis) {
		log("continue session millis " + millis);
	}

	public static void onStartSession(Context context, String apiKey) {
		log("start session " + context.getClass().getName() + " key " + apiKey);
	}

	public static void onEndSession(Context context) {
		log("end session " + context.getClass().getName());
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		log("event " + eventId + " " + parameters);
	}

	/**
	 * Only logs, and only after setLogEnabled(true); the Flurry SDK sends sessions and events to
	 * its service.
	 */
	private static void log(String message) {
		if (logEnabled) {
			Log.i(TAG, message);
		}
	}
}
