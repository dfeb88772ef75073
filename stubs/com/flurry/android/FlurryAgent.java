// Stand-in for the Flurry analytics agent: only logs what it is told.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Only logs each call and ignores the API key, while the real Flurry agent records and uploads
 * sessions, events and user data.
 */
public final class FlurryAgent {
  private static final String TAG = "FlurryAgent";

  private FlurryAgent() {
  }

  public static void setAge(int age) {
    Log.i(TAG, "age " + age);
  }

  public static void setGender(byte gender) {
    Log.i(TAG, "gender " + gender);
  }

  public static void setUserId(String userId) {
    Log.i(TAG, "user " + userId);
  }

  public static void onStartSession(Context context, String apiKey) {
    Log.i(TAG, "session start " + context.getClass().getSimpleName());
  }

  public static void onEndSession(Context context) {
    Log.i(TAG, "session end " + context.getClass().getSimpleName());
  }

  public static void onEvent(String eventId) {
    Log.i(TAG, "event " + eventId);
  }

  public static void onEvent(String eventId, Map<String, String> parameters) {
    Log.i(TAG, "event " + eventId + " " + parameters);
  }
}
