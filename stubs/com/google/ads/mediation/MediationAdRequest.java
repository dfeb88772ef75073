// Stand-in for the ad SDK's per-adapter request: the app's AdRequest and the activity.
package com.google.ads.mediation;

import android.app.Activity;

import com.google.ads.AdRequest;

public class MediationAdRequest {
  private final AdRequest request;
  private final Activity activity;

  public MediationAdRequest(AdRequest request, Activity activity) {
    this.request = request;
    this.activity = activity;
  }
}
