// Stand-in for the ad SDK's banner view: an empty view that loads no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Loads nothing: there is no ad service here. */
  public void loadAd(AdRequest request) {
    com.google.ads.util.a.a("AdView.loadAd: no ad service, nothing loaded");
  }
}
