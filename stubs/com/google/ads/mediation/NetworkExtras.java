// Stand-in for the ad SDK's mediation network extras: a marker interface.
package com.google.ads.mediation;

public interface NetworkExtras {
}
