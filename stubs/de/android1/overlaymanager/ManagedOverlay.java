// Stand-in for the map overlay manager's overlay: keeps items, routes taps to them, lazy-loads on moves.
package de.android1.overlaymanager;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import de.android1.overlaymanager.lazyload.LazyLoadCallback;
import de.android1.overlaymanager.lazyload.LazyLoadException;
import de.android1.overlaymanager.lazyload.LazyLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no markers here, and reports no long press, scroll or zoom to the gesture listener; the
 * library's overlay is an itemized overlay that draws each item's marker on the map.
 */
public class ManagedOverlay extends Overlay {
  private static final int TOUCH_RADIUS = 24;

  final OverlayManager manager;
  private final String name;
  private final Drawable defaultMarker;
  private final List<ManagedOverlayItem> items = new ArrayList<ManagedOverlayItem>();
  private ManagedOverlayGestureDetector.OnOverlayGestureListener gestureListener;
  private LazyLoadCallback lazyLoadCallback;
  private LazyLoadListener lazyLoadListener;

  public ManagedOverlay(OverlayManager manager, String name, Drawable defaultMarker) {
    this.manager = manager;
    this.name = name;
    this.defaultMarker = defaultMarker;
  }

  /** Sets the bounds so the drawable's bottom centre sits on its point; returns it. */
  public static Drawable boundToCenterBottom(Drawable d) {
    int w = d.getIntrinsicWidth();
    int h = d.getIntrinsicHeight();
    d.setBounds(-w / 2, -h, w - w / 2, 0);
    return d;
  }

  public void add(ManagedOverlayItem item) {
    item.overlay = this;
    items.add(item);
  }

  public void addAll(List<ManagedOverlayItem> newItems) {
    for (ManagedOverlayItem item : newItems) {
      add(item);
    }
  }

  public List<ManagedOverlayItem> getOverlayItems() {
    return items;
  }

  /** The item at that index was tapped; true if handled. */
  protected boolean onTap(int index) {
    return false;
  }

  public void setOnOverlayGestureListener(
      ManagedOverlayGestureDetector.OnOverlayGestureListener listener) {
    this.gestureListener = listener;
  }

  public void setLazyLoadCallback(LazyLoadCallback callback) {
    this.lazyLoadCallback = callback;
  }

  public void setLazyLoadListener(LazyLoadListener listener) {
    this.lazyLoadListener = listener;
  }

  @Override
  protected boolean onSingleTap(MotionEvent e, GeoPoint p, MapView mapView) {
    int index = hit(p, mapView);
    ManagedOverlayItem item = index < 0 ? null : items.get(index);
    if (gestureListener != null && gestureListener.onSingleTap(e, this, p, item)) {
      return true;
    }
    return index >= 0 && onTap(index);
  }

  @Override
  protected boolean onDoubleTap(MotionEvent e, GeoPoint p, MapView mapView) {
    int index = hit(p, mapView);
    return gestureListener != null
        && gestureListener.onDoubleTap(e, this, p, index < 0 ? null : items.get(index));
  }

  /** Asks the callback for the items of the visible corners, adds them, and tells the listener. */
  @Override
  protected void onMoved(MapView mapView) {
    if (lazyLoadCallback == null) {
      return;
    }
    if (lazyLoadListener != null) {
      lazyLoadListener.onBegin(this);
    }
    try {
      List<ManagedOverlayItem> loaded = lazyLoadCallback.lazyload(mapView.pointAt(0, 0),
          mapView.pointAt(mapView.getWidth(), mapView.getHeight()), this);
      if (loaded != null) {
        addAll(loaded);
      }
      if (lazyLoadListener != null) {
        lazyLoadListener.onSuccess(this);
      }
    } catch (LazyLoadException ex) {
      if (lazyLoadListener != null) {
        lazyLoadListener.onError(ex, this);
      }
    }
  }

  /** Index of the topmost item whose marker covers the point, or -1. */
  private int hit(GeoPoint p, MapView mapView) {
    Point tap = mapView.pixelOf(p);
    for (int i = items.size() - 1; i >= 0; i--) {
      ManagedOverlayItem item = items.get(i);
      Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
      Rect r = marker != null && !marker.getBounds().isEmpty() ? new Rect(marker.getBounds())
          : new Rect(-TOUCH_RADIUS, -TOUCH_RADIUS, TOUCH_RADIUS, TOUCH_RADIUS);
      Point at = mapView.pixelOf(item.getPoint());
      r.offset(at.x, at.y);
      if (r.contains(tap.x, tap.y)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public String toString() {
    return name;
  }
}
