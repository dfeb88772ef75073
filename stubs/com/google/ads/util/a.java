// Stand-in for the ad SDK's logger: writes to android.util.Log.
package com.google.ads.util;

import android.util.Log;

public final class a {
  private static final String TAG = "Ads";

  public static void a(String message) {
    Log.d(TAG, message);
  }

  public static void a(String message, Throwable t) {
    Log.d(TAG, message, t);
  }

  public static void b(String message) {
    Log.w(TAG, message);
  }
}
