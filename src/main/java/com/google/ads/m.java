package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationAdapter;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A mutable structure that holds the state of an adapter for a particular ad
 * request.
 */
public class m implements MediationBannerListener,
                          MediationInterstitialListener {
  /**
   * Load a new ad on the main thread.
   * 
   * @param activity The activity in which to load the ad.
   */
  public final synchronized void a(Activity activity) {
    // Each instance may start loading only once. The task is posted to the main looper, so the
    // adapter is created and asked for an ad on the main thread whatever thread calls this.
    assert !i;
    i = true;
    k.post(new a(this, activity, m_2,
        n, o));
  }
  
  /**
   * Destroy this adapter on the main thread, if it was asked for an ad.
   */
  public final synchronized void b() {
    // The posted task calls destroy() only if c() has marked the adapter as asked for an ad.
    // Otherwise it does nothing.
    assert i;
    k.post(new n(this));
  }
  
  /**
   * Marks that the adapter was asked for an ad, so that b() destroys it.
   */
  public final synchronized void c() {
    j = true;
  } 
  
  /**
   * See c().
   */
  public final synchronized boolean d() {
    return j;
  } 
  
  /**
   * @return Whether loading is done, either successfully or unsuccessfully.
   */
  public final synchronized boolean e() {
    return d;
  }

  /**
   * @return Whether an ad was loaded successfully. Only valid if load was done.
   */
  public final synchronized boolean f() {
    // Only meaningful once e() is true. Before that, e is still its initial false.
    assert e();
    return e;
  }

  /**
   * @return A View of the ad. Only valid if load was successful.
   */
  public final synchronized View g() {
    assert e();
    assert f();
    assert l != null;
    return l;
  }

  public final synchronized void h() {
    // Only for interstitial configs. If h does not implement the interstitial interface, the
    // failure is logged and nothing is posted.
    assert b.a();
    try {
      MediationInterstitialAdapter interstitialAdapter =
          (MediationInterstitialAdapter) this.h;
      k.post(new o(this, interstitialAdapter));
    } catch (ClassCastException e) {
      com.google.ads.util.a.a("In Ambassador.show(): ambassador.adapter does not implement the " +
          "MediationInterstitialAdapter interface.", e);
    }
  }

  /**
   * @return The container for this adapter.
   */
  public final ac a() {
    return c;
  }

  /**
   * Constructor.
   * 
   * @param listener The listener of relevant events in the life of this
   *     adapter.
   * @param config The configuration for this ad request.
   * @param container The container where this adapter is being used.
   * @param adapterClassName The fully qualified name of the adapter class.
   * @param adRequest The AdRequest object containing parameters for this ad
   *     request.
   * @param serverParameters The server provided parameters for this ad.
   */
  public m(t listener, h config,
      ac container, String adapterClassName,
      AdRequest adRequest, HashMap<String, String> serverParameters) {
    this.c = container;
    this.d = false;
    this.e = false;
    this.f = listener;
    this.g = false;
    this.h = null;
    this.i = false;
    this.j = false;
    this.l = null;
    // Bound to the main looper, so every posted task runs on the main thread even if this
    // constructor runs elsewhere.
    this.k = new Handler(Looper.getMainLooper());
    this.b = config;
    this.m_2 = adapterClassName;
    this.n = adRequest;
    this.o = serverParameters;
  }

  /**
   * Utility to describe the adapter via class or error message.
   * 
   * @return The class name if the adapter exists, otherwise a human readable
   *     error.
   */
  public final synchronized String i() {
    if (h != null) {
      return h.getClass().getName();
    } else {
      return "\"adapter was not created.\"";
    }
  }

  /**
   * Creates the adapter and requests an ad from it on the main thread.
   */
  private static final class a implements Runnable {

    /** Thrown when the adapter cannot be used. */
    private static final class a_2 extends Exception {
      public a_2(String detailMessage) {
        super(detailMessage);
      }
    }

    private m a_3;
    private String b;
    private WeakReference<Activity> e;
    private AdRequest c;
    private HashMap<String, String> d;

    public a(m ambassador, Activity context,
        String adapterClassName, AdRequest adRequest,
        HashMap<String, String> serverParameters) {
      this.a_3 = ambassador;
      this.b = adapterClassName;
      this.e = new WeakReference<Activity>(context);
      this.c = adRequest;
      this.d = serverParameters;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
      try {
        com.google.ads.util.a.a("Trying to instantiate: " + b);
        // Needs a public no-argument constructor. Any failure here is caught below and ends the
        // load as unsuccessful.
        Object adapterO = Class.forName(b).newInstance();
        if (!(adapterO instanceof MediationAdapter)) {
          throw new a_2("Adapter class " + b +
              " does not implement the MediationAdapter<?,?> interface.");
        }
        MediationAdapter adapter = (MediationAdapter) adapterO;
        // The activity is held weakly, so it may be collected before this task runs. The load then
        // fails rather than keeping the activity alive.
        Activity activity = e.get();
        if (activity == null) {
          throw new a_2("Activity became null while " +
              "trying to instantiate adapter.");
        }

        // Stored before the request, so callbacks that compare against h match, and i() can name
        // the adapter in logs.
        a_3.a(adapter);

        Class serverParametersType = adapter.getServerParametersType();
        MediationServerParameters serverParams = null;
        // A null parameter type means the adapter receives null server parameters.
        if (serverParametersType != null) {
          serverParams = (MediationServerParameters)
              serverParametersType.newInstance();
          serverParams.load(d);
        }

        Class networkExtrasType = adapter.getAdditionalParametersType();
        NetworkExtras networkExtras = null;
        if (networkExtrasType != null) {
          networkExtras = (NetworkExtras) c.getNetworkExtras(networkExtrasType);
        }

        MediationAdRequest mediationAdRequest = new MediationAdRequest(
            c, activity);

        // The config decides the ad type. An adapter lacking the matching interface fails the load
        // rather than being asked for the other type.
        if (a_3.b.a()) {
          if (adapter instanceof MediationInterstitialAdapter) {
            MediationInterstitialAdapter mia = 
                (MediationInterstitialAdapter) adapter;
            mia.requestInterstitialAd(a_3, activity, serverParams,
                mediationAdRequest, networkExtras);
          } else {
            throw new a_2("Adapter " + b +
                " doesn't support the MediationInterstitialAdapter interface.");
          }
        } else {
          if (adapter instanceof MediationBannerAdapter) {
            MediationBannerAdapter mba = (MediationBannerAdapter) adapter;
            mba.requestBannerAd(a_3, activity, serverParams,
                a_3.b.b(), mediationAdRequest, networkExtras);
          } else {
            throw new a_2("Adapter " + b +
                " doesn't support the MediationBannerAdapter interface");
          }
        }
        // Reached only if the request call returned without throwing. Only then will b() destroy
        // the adapter.
        a_3.c();
      } catch (Exception e) {
        com.google.ads.util.a.a("Error while creating " +
            "adapter and loading ad from ad network:", e);
        // Any exception marks loading done and unsuccessful, and wakes a waiting thread.
        a_3.a(false);
      }
    }
  }

  /**
   * The listener of events in the life of this adapter.
   */
  private t f;

  /**
   * Whether ad loading is done.
   */
  private boolean d;

  /**
   * Whether the ad was loaded successfully.
   */
  private boolean e;

  /**
   * The instance of the adapter class that was used to load the ad.
   */
  MediationAdapter<?, ?> h;

  /**
   * The container in which this adapter is being used.
   */
  private ac c;

  /**
   * Whether a banner view was received after loading was done.
   */
  private boolean g;

  /**
   * The configuration for this ad request.
   */
  private h b;

  /**
   * The adapter's class name
   */
  private String m_2;

  /**
   * Whether we have started a load task for this adapter or not.
   */
  private boolean i;

  /**
   * Whether the adapter was asked for an ad.
   */
  private boolean j;

  /**
   * The banner view returned from the adapter. Only valid if the adapter's load
   * was successful.
   */
  private View l;

  /**
   * The adapter's server parameters
   */
  private HashMap<String, String> o;

  /**
   * The ad request object for the adapter
   */
  private AdRequest n;

  /**
   * The handler that posts tasks to the main thread.
   */
  private Handler k;

  // MediationBannerListener callbacks
  @Override
  public void onReceivedAd(MediationBannerAdapter<?, ?> adapter) {
    // Adapters may call back from any thread. The lock keeps the flag checks and updates together.
    synchronized (this) {
      assert adapter == this.h;

      try {
        l = adapter.getBannerView();
      } catch (Exception e) {
        com.google.ads.util.a.a("Error while getting banner View from adapter (" +
            i() + "): ", e);
        // A view error after loading is done is only logged. The earlier result stands.
        if (!e()) {
          a(false);
        }
        return;
      }

      // The first view completes the load. A view arriving after loading is done is passed
      // straight to the listener, and g records that.
      if (!e()) {
        g = false;
        a(true);
      } else {
        // Loading is already done; hand the new view to the listener.
        g = true;
        f.a(this, g());
      }
    }
  }

  @Override
  public void onFailedToReceiveAd(MediationBannerAdapter<?, ?> adapter,
      AdRequest.ErrorCode error) {
    synchronized (this) {
      assert adapter == this.h;
      com.google.ads.util.a.a("Mediation adapter " + adapter.getClass().getName() +
          " failed to receive ad with error code: " + error);
      if (!e()) {
        a(false);
      }
    }
  }

  @Override
  public void onPresentScreen(MediationBannerAdapter<?, ?> adapter) {
    synchronized (this) {
      f.a(this);
    }
  }

  @Override
  public void onDismissScreen(MediationBannerAdapter<?, ?> adapter) {
    synchronized (this) {
      f.b(this);
    }
  }

  @Override
  public void onLeaveApplication(MediationBannerAdapter<?, ?> adapter) {
    synchronized (this) {
      f.c(this);
    }
  }

  @Override
  public synchronized void onClick(MediationBannerAdapter<?, ?> adapter) {
    assert e();
    // Tells the listener whether the click followed a view that arrived after loading was done.
    f.a(this, g);
  }

  @Override
  public void onReceivedAd(MediationInterstitialAdapter<?, ?> adapter) {
    synchronized (this) {
      assert adapter == this.h;
      // The first result wins. Later interstitial callbacks do not change d or e.
      if (e()) {
        com.google.ads.util.a.b("Got an onReceivedAd() callback after " +
            "loadAdTask is done from an interstitial adapter. " +
            "Ignoring callback.");
      } else {
        g = false;
        a(true);
      }
    }
  }

  @Override
  public void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> adapter,
      AdRequest.ErrorCode error) {
    synchronized (this) {
      assert adapter == this.h;
      com.google.ads.util.a.a("Mediation adapter " + adapter.getClass().getName() +
          " failed to receive ad with error code: " + error);
      if (e()) {
        com.google.ads.util.a.b("Got an onFailedToReceiveAd() callback after " +
            "loadAdTask is done from an interstitial adapter. " +
            " Ignoring callback.");
      } else {
        a(false);
      }
    }
  }

  @Override
  public void onPresentScreen(MediationInterstitialAdapter<?, ?> adapter) {
    synchronized (this) {
      f.a(this);
    }
  }

  @Override
  public void onDismissScreen(MediationInterstitialAdapter<?, ?> adapter) {
    synchronized (this) {
      f.b(this);
    }
  }

  @Override
  public void onLeaveApplication(MediationInterstitialAdapter<?, ?> adapter) {
    synchronized (this) {
      f.c(this);
    }
  }

  /**
   * Sets the e and d fields, allowing those waiting on the
   * adapter to load an ad to return.
   * 
   * @param success
   *          Whether ad loading was successful or not; if true, an
   *          ad was loaded.
   */
  private synchronized void a(boolean success) {
    // Both flags change under this object's lock, so readers using e() and f() see them together.
    // notify() wakes one thread waiting on this monitor.
    e = success;
    d = true;
    notify();
  }

  /** Sets the adapter; used by the load task. */
  private synchronized void a(MediationAdapter<?, ?> adapter) {
    // Synchronized so that the main-thread write is seen by other threads reading h through
    // synchronized methods.
    this.h = adapter;
  }

}
