// Stand-in for the map overlay manager's item: a point with title, snippet and optional marker.
package de.android1.overlaymanager;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class ManagedOverlayItem {
  private final GeoPoint point;
  private final String title;
  private final String snippet;
  private Drawable marker;
  ManagedOverlay overlay;

  public ManagedOverlayItem(GeoPoint point, String title, String snippet) {
    this.point = point;
    this.title = title;
    this.snippet = snippet;
  }

  public GeoPoint getPoint() {
    return point;
  }

  public String getTitle() {
    return title;
  }

  public String getSnippet() {
    return snippet;
  }

  public void setMarker(Drawable marker) {
    this.marker = marker;
  }

  Drawable getMarker() {
    return marker;
  }

  /** The map of the overlay holding this item, or null before it is added to one. */
  public MapView getMapView() {
    return overlay == null ? null : overlay.manager.getMapView();
  }
}
