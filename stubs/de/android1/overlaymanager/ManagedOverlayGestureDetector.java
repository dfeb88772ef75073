// Stand-in for the map overlay manager's gesture types: the listener a ManagedOverlay reports taps to.
package de.android1.overlaymanager;

import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;

public final class ManagedOverlayGestureDetector {
  private ManagedOverlayGestureDetector() {
  }

  /**
   * ManagedOverlay here calls only onSingleTap and onDoubleTap; the other callbacks never fire.
   */
  public interface OnOverlayGestureListener {
    void onLongPressFinished(MotionEvent e, ManagedOverlay overlay, GeoPoint point,
        ManagedOverlayItem item);

    void onLongPress(MotionEvent e, ManagedOverlay overlay);

    boolean onSingleTap(MotionEvent e, ManagedOverlay overlay, GeoPoint point,
        ManagedOverlayItem item);

    boolean onDoubleTap(MotionEvent e, ManagedOverlay overlay, GeoPoint point,
        ManagedOverlayItem item);

    boolean onScrolled(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY,
        ManagedOverlay overlay);

    boolean onZoom(ZoomEvent e, ManagedOverlay overlay);
  }
}
