// Stand-in for the ad SDK's ad request: holds network extras by their class.
package com.google.ads;

import com.google.ads.mediation.NetworkExtras;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
  /** Why an adapter got no ad. */
  public enum ErrorCode { NO_AD, NETWORK_ERROR }

  private final Map<Class<?>, NetworkExtras> extras = new HashMap<Class<?>, NetworkExtras>();

  public AdRequest setNetworkExtras(NetworkExtras networkExtras) {
    extras.put(networkExtras.getClass(), networkExtras);
    return this;
  }

  /** The extras stored for that class, or null. */
  @SuppressWarnings("unchecked")
  public <T extends NetworkExtras> T getNetworkExtras(Class<T> type) {
    return (T) extras.get(type);
  }
}
