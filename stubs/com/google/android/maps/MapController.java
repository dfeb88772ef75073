// Stand-in for the Google Maps v1 add-on: moves and zooms its MapView (no animation).
package com.google.android.maps;

public class MapController {
  private final MapView map;

  MapController(MapView map) {
    this.map = map;
  }

  public void animateTo(GeoPoint point) {
    setCenter(point);
  }

  /** A null point leaves the centre where it is. */
  public void setCenter(GeoPoint point) {
    if (point != null) {
      map.moveTo(point, map.getZoomLevel());
    }
  }

  public int setZoom(int zoomLevel) {
    map.moveTo(map.getCenter(), zoomLevel);
    return map.getZoomLevel();
  }

  public boolean zoomIn() {
    int before = map.getZoomLevel();
    return setZoom(before + 1) != before;
  }
}
