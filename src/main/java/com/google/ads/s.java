/*
 * Caches one q value with an expiry on the elapsed-realtime clock; a() is true only while a value
 * is set and unexpired.
 */
package com.google.ads;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public final class s {

  private q a = null;
  private long b = -1;

  public final boolean a() {
    return (a != null && SystemClock.elapsedRealtime() < b);
  }

  public final void a(q response, int ttlInSeconds) {
    this.a = response;
    // Seconds become milliseconds, so 60 expires 60000 ms from now; b() still returns the value
    // after expiry.
    b = SystemClock.elapsedRealtime() +
        TimeUnit.MILLISECONDS.convert(ttlInSeconds, TimeUnit.SECONDS);
  }

  public final q b() {
    return a;
  }
}
