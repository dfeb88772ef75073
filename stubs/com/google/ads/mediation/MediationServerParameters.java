// Stand-in for the ad SDK's server parameters: load() fills a subclass's public String fields by name.
package com.google.ads.mediation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public abstract class MediationServerParameters {
  /** Sets each public non-static String field of the subclass to the value under its name (fields without a value keep theirs). */
  public void load(Map<String, String> parameters) throws IllegalAccessException {
    for (Field f : getClass().getFields()) {
      if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())
          && parameters.containsKey(f.getName())) {
        f.set(this, parameters.get(f.getName()));
      }
    }
  }
}
