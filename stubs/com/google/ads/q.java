// Stand-in for the ad SDK's ad response type (s only caches it).
package com.google.ads;

public class q {
}
