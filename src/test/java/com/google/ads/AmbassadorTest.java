/*
 * Tests the mediation class m by giving it the name of an adapter class and watching what happens
 * to the adapter made from that name. start() builds m with the recording listener, an h holding
 * the interstitial flag and the banner size, the network extras and a server map containing
 * unitId. It then calls a(activity) and idles the main looper. Tests reach the adapter through
 * BannerOnly.last, which every adapter constructor sets. The adapters record what was requested
 * and count destroy and show calls, and listener callbacks are logged in events as strings so
 * their order can be compared.
 */
package com.google.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mediation ambassador m (with n and o) driving an adapter named by class. */
@RunWith(RobolectricTestRunner.class)
public class AmbassadorTest {

  /**
   * The server map key "unitId" matches this field name, and bannerLoads expects the field to hold
   * "unit-7".
   */
  public static class Params extends MediationServerParameters {
    public String unitId;
  }

  /**
   * An empty type; the tests only check that the very same instance reaches the adapter.
   */
  public static class Extras implements NetworkExtras {
  }

  /** The app's banner adapter, created by m through its name. */
  public static class BannerOnly implements MediationBannerAdapter<Params, Extras> {
    /**
     * Set by every constructor, so after start() it refers to the adapter just made. setUp clears
     * it so that an adapter from an earlier test cannot satisfy a check.
     */
    static BannerOnly last;
    /**
     * Stays null until a request method runs; adapterOfWrongType relies on this to see that no
     * request was made.
     */
    String asked;
    Params params;
    Extras extras;
    AdSize size;
    /**
     * Counts calls rather than flags them, so the tests can require exactly one destroy or show,
     * or none.
     */
    int destroyed;
    int shown;
    final View view = new View(RuntimeEnvironment.getApplication());

    public BannerOnly() {
      last = this;
    }

    @Override
    public void requestBannerAd(MediationBannerListener l, Activity a, Params p, AdSize s,
        MediationAdRequest r, Extras e) {
      asked = "banner";
      params = p;
      size = s;
      extras = e;
    }

    @Override
    public View getBannerView() {
      return view;
    }

    @Override
    public void destroy() {
      destroyed++;
    }

    @Override
    public Class<Params> getServerParametersType() {
      return Params.class;
    }

    @Override
    public Class<Extras> getAdditionalParametersType() {
      return Extras.class;
    }
  }

  /** The app's adapter for both kinds. */
  public static class Adapter extends BannerOnly
      implements MediationInterstitialAdapter<Params, Extras> {
    @Override
    public void requestInterstitialAd(MediationInterstitialListener l, Activity a, Params p,
        MediationAdRequest r, Extras e) {
      asked = "interstitial";
      params = p;
      extras = e;
    }

    @Override
    public void showInterstitial() {
      shown++;
    }
  }

  private final List<String> events = new ArrayList<String>();
  /**
   * Each callback appends a label, so one string comparison checks both the order and the number
   * of callbacks, including the click's boolean argument.
   */
  private final t listener = new t() {
    public void a(m amb, View v) { events.add("view"); }
    public void a(m amb) { events.add("present"); }
    public void b(m amb) { events.add("dismiss"); }
    public void c(m amb) { events.add("leave"); }
    public void a(m amb, boolean late) { events.add("click " + late); }
  };
  private final AdSize size = new AdSize(320, 50);
  private final Extras extras = new Extras();
  private Activity activity;

  @Before
  public void setUp() {
    BannerOnly.last = null;
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /**
   * Idling the main looper after a(activity) runs any work that was posted to it, before the test
   * looks at the adapter.
   */
  private m start(boolean interstitial, String adapterClass) {
    HashMap<String, String> server = new HashMap<String, String>();
    server.put("unitId", "unit-7");
    m amb = new m(listener, new h(interstitial, size), new ac(), adapterClass,
        new AdRequest().setNetworkExtras(extras), server);
    amb.a(activity);
    shadowOf(Looper.getMainLooper()).idle();
    return amb;
  }

  @Test
  public void bannerLoadsThenLaterViewAndClickGoToListenerAndDestroyRuns() {
    m amb = start(false, Adapter.class.getName());
    Adapter ad = (Adapter) BannerOnly.last;
    assertEquals("banner", ad.asked);
    assertEquals("unit-7", ad.params.unitId);
    assertSame(size, ad.size);
    assertSame(extras, ad.extras);
    assertFalse(amb.e());

    // The first onReceivedAd must make e() and f() true while events stays empty.
    amb.onReceivedAd((MediationBannerAdapter<?, ?>) ad);
    assertTrue(amb.e() && amb.f());
    assertSame(ad.view, amb.g());
    assertTrue(events.isEmpty());

    // A second onReceivedAd logs "view", and the click then logs "click true", giving "[view,
    // click true]".
    amb.onReceivedAd((MediationBannerAdapter<?, ?>) ad);
    amb.onClick(ad);
    assertEquals("[view, click true]", events.toString());
    assertEquals(Adapter.class.getName(), amb.i());

    // b() is followed by an idle so that posted work runs; destroyed must then be exactly 1.
    amb.b();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ad.destroyed);
  }

  @Test
  public void interstitialLoadsAndShows() {
    m amb = start(true, Adapter.class.getName());
    Adapter ad = (Adapter) BannerOnly.last;
    assertEquals("interstitial", ad.asked);
    amb.onReceivedAd((MediationInterstitialAdapter<?, ?>) ad);
    assertTrue(amb.e() && amb.f());

    amb.h();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ad.shown);
  }

  @Test
  public void failureEndsLoadOnlyBeforeDone() {
    // A failure before any ad arrives leaves e() true and f() false.
    m failed = start(false, Adapter.class.getName());
    failed.onFailedToReceiveAd(BannerOnly.last, AdRequest.ErrorCode.NO_AD);
    assertTrue(failed.e());
    assertFalse(failed.f());

    // After an ad has arrived, a later failure still leaves f() true.
    m loaded = start(true, Adapter.class.getName());
    loaded.onReceivedAd((MediationInterstitialAdapter<?, ?>) BannerOnly.last);
    loaded.onFailedToReceiveAd((MediationInterstitialAdapter<?, ?>) BannerOnly.last,
        AdRequest.ErrorCode.NETWORK_ERROR);
    assertTrue(loaded.f());
  }

  @Test
  public void adapterOfWrongTypeEndsLoadAndIsNotDestroyed() {
    // BannerOnly lacks the interstitial interface, so an interstitial start makes no request
    // (asked stays null) and b() leaves destroyed at 0.
    m amb = start(true, BannerOnly.class.getName());
    assertNull(BannerOnly.last.asked);
    assertTrue(amb.e());
    assertFalse(amb.f());
    assertEquals(BannerOnly.class.getName(), amb.i());
    amb.b();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, BannerOnly.last.destroyed);

    // Object is not an adapter at all, so i() returns the quoted message rather than a class name.
    m notAdapter = start(false, Object.class.getName());
    assertTrue(notAdapter.e());
    assertFalse(notAdapter.f());
    assertEquals("\"adapter was not created.\"", notAdapter.i());
  }
}
