// Stand-in for the map overlay manager's lazy-load callback: items for the visible corners (or null).
package de.android1.overlaymanager.lazyload;

import com.google.android.maps.GeoPoint;

import de.android1.overlaymanager.ManagedOverlay;
import de.android1.overlaymanager.ManagedOverlayItem;

import java.util.List;

public interface LazyLoadCallback {
  List<ManagedOverlayItem> lazyload(GeoPoint topLeft, GeoPoint bottomRight, ManagedOverlay overlay)
      throws LazyLoadException;
}
