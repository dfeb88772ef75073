// Stand-in for the BugSense crash reporter: only logs its setup.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public final class BugSenseHandler {
  private BugSenseHandler() {
  }

  public static void setup(Context context, String apiKey) {
    Log.i("BugSenseHandler", "setup for " + context.getPackageName());
  }
}
