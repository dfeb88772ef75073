// Stand-in for the ad SDK's per-adapter request, made from the app's AdRequest and the activity.
package com.google.ads.mediation;

import android.app.Activity;

import com.google.ads.AdRequest;

public class MediationAdRequest {
  public MediationAdRequest(AdRequest request, Activity activity) {
  }
}
