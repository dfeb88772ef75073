// Stand-in for the cwac parcel helper: ids of the app's resources looked up by name.
package com.commonsware.cwac.parcel;

import android.content.Context;

public class ParcelHelper {
  private final Context context;

  /** The prefix is not used: names are looked up as given. */
  public ParcelHelper(String prefix, Context context) {
    this.context = context;
  }

  public int getIdentifier(String name, String type) {
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }

  /** The flag is not used: the lookup is the same. */
  public int getIdentifier(String name, String type, boolean flag) {
    return getIdentifier(name, type);
  }

  public int getLayoutId(String name) {
    return getIdentifier(name, "layout");
  }

  public int getItemId(String name) {
    return getIdentifier(name, "id");
  }

  public int getDrawableId(String name) {
    return getIdentifier(name, "drawable");
  }
}
