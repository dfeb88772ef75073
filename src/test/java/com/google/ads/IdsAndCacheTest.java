/*
 * Checks p and s under Robolectric, using the main looper's clock to step the time against which
 * the cache is judged.
 */
package com.google.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.math.BigInteger;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The id generator p and the cached response s. */
@RunWith(RobolectricTestRunner.class)
public class IdsAndCacheTest {

  @Test
  public void oneSeedAndCountingIdsPerProcess() {
    // p.a() must return one shared instance. Its b() stays fixed and fits in 64 unsigned bits, and
    // each c() call returns one more than the previous call.
    p ids = p.a();
    assertSame(ids, p.a());
    BigInteger seed = ids.b();
    assertTrue(seed.signum() >= 0 && seed.bitLength() <= 64);
    assertEquals(seed, p.a().b());
    BigInteger first = ids.c();
    assertEquals(first.add(BigInteger.ONE), p.a().c());
  }

  @Test
  public void cachedResponseIsValidUntilItsTimeToLive() {
    s cache = new s();
    assertFalse(cache.a());
    q response = new q();
    // A time to live of 60 holds up to 60000 ms: after 59999 ms a() is still true, and one more
    // millisecond makes it false.
    cache.a(response, 60);
    assertTrue(cache.a());
    assertSame(response, cache.b());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(59999));
    assertTrue(cache.a());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertFalse(cache.a());

    // Storing null never counts as valid, even with a time to live.
    cache.a(null, 60);
    assertFalse(cache.a());
  }
}
