// Stand-in for the ad SDK's mediation adapter interface.
package com.google.ads.mediation;

public interface MediationAdapter<A extends MediationServerParameters, B extends NetworkExtras> {
  void destroy();

  Class<A> getServerParametersType();

  Class<B> getAdditionalParametersType();
}
