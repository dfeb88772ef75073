/*
 * A lazily created singleton that logs each event and forwards sessions and events to FlurryAgent
 * under the fixed key.
 */
package com.belnelor.analytics;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/** The SDK's event tracking, handed on to Flurry. */
public class BelnelorAnalytics {
	private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	private static BelnelorAnalytics instance;

	public static synchronized BelnelorAnalytics getInstance() {
		if (instance == null) {
			// The method is synchronized on the class, so concurrent first calls create only one
			// instance.
			instance = new BelnelorAnalytics();
		}
		return instance;
	}

	public void startSession(Activity activity) {
		FlurryAgent.onStartSession(activity, FLURRY_KEY);
	}

	public void endSession(Activity activity) {
		FlurryAgent.onEndSession(activity);
	}

	public void trackEvent(String eventName) {
		trackEvent(eventName, null);
	}

	/** params may be null; it is copied, since callers clear theirs afterwards. */
	public void trackEvent(String eventName, Map<String, String> params) {
		Log.i("Belnelor", "[Analytics] " + eventName + (params == null ? "" : " " + params));
		// An empty map is sent as an event without parameters.
		if (params == null || params.isEmpty()) {
			FlurryAgent.onEvent(eventName);
		} else {
			FlurryAgent.onEvent(eventName, new HashMap<String, String>(params));
		}
	}
}
