// Stand-in for the Google Maps v1 add-on: a layer on the map that hears taps and moves.
package com.google.android.maps;

import android.view.MotionEvent;

public class Overlay {
  /** A single tap at that point of the map; true if handled. */
  protected boolean onSingleTap(MotionEvent e, GeoPoint p, MapView mapView) {
    return false;
  }

  /** A double tap at that point of the map; true if handled. */
  protected boolean onDoubleTap(MotionEvent e, GeoPoint p, MapView mapView) {
    return false;
  }

  /** The map's centre or zoom changed. */
  protected void onMoved(MapView mapView) {
  }
}
