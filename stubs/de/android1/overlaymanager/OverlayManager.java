// Stand-in for the map overlay manager: keeps the managed overlays of one MapView and puts them on it.
package de.android1.overlaymanager;

import android.content.Context;

import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class OverlayManager {
  private final MapView map;
  private final List<ManagedOverlay> overlays = new ArrayList<ManagedOverlay>();

  public OverlayManager(Context context, MapView map) {
    this.map = map;
  }

  public void addOverlay(ManagedOverlay overlay) {
    if (!overlays.contains(overlay)) {
      overlays.add(overlay);
    }
  }

  /** Puts every managed overlay not yet on the map onto it. */
  public void populate() {
    for (ManagedOverlay o : overlays) {
      if (!map.getOverlays().contains(o)) {
        map.getOverlays().add(o);
      }
    }
    map.invalidate();
  }

  MapView getMapView() {
    return map;
  }
}
