// Stand-in for the comScore census: only logs the start notice.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public final class Census {
  private static final Census INSTANCE = new Census();

  public static Census getInstance() {
    return INSTANCE;
  }

  public void notifyStart(Context context, String clientId, String publisherSecret) {
    Log.i("Census", "start for " + context.getPackageName());
  }
}
