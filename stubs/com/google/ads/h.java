// Stand-in for the ad SDK's request config: interstitial or banner of a size.
package com.google.ads;

public final class h {
  private final boolean interstitial;
  private final AdSize size;

  public h(boolean interstitial, AdSize size) {
    this.interstitial = interstitial;
    this.size = size;
  }

  public boolean a() {
    return interstitial;
  }

  public AdSize b() {
    return size;
  }
}
