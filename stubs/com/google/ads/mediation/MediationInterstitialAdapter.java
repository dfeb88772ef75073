// Stand-in for the ad SDK's interstitial mediation adapter interface.
package com.google.ads.mediation;

import android.app.Activity;

public interface MediationInterstitialAdapter<A extends MediationServerParameters, B extends NetworkExtras>
    extends MediationAdapter<A, B> {
  void requestInterstitialAd(MediationInterstitialListener listener, Activity activity,
      A serverParameters, MediationAdRequest request, B extras);

  void showInterstitial();
}
