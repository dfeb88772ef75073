/*
 * Carries a string, a list of strings and a string-to-string map from the constructor and hands
 * them back unchanged through a(), b() and c().
 */
package com.google.ads;

import java.util.HashMap;
import java.util.List;

public final class l {

  private final String a;

  private final List<String> b;

  private final HashMap<String, String> c;

  public l(String adUnitId, List<String> trackingUrls,
      HashMap<String, String> parameters) {
    super();
    this.a = adUnitId;
    // The list and map references are kept, not copied.
    this.b = trackingUrls;
    this.c = parameters;
  }

  public final String a() {
    return a;
  }
  
  public final List<String> b() {
    return b;
  }
  
  public final HashMap<String, String> c() {
    return c;
  }
  
}
