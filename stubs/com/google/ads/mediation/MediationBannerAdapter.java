// Stand-in for the ad SDK's banner mediation adapter interface.
package com.google.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;

public interface MediationBannerAdapter<A extends MediationServerParameters, B extends NetworkExtras>
    extends MediationAdapter<A, B> {
  void requestBannerAd(MediationBannerListener listener, Activity activity, A serverParameters,
      AdSize adSize, MediationAdRequest request, B extras);

  View getBannerView();
}
