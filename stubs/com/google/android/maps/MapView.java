// Stand-in for the Google Maps v1 add-on: a plain map without tiles keeping centre, zoom and overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
  private static final int MIN_ZOOM = 1;
  private static final int MAX_ZOOM = 21;

  private final List<Overlay> overlays = new ArrayList<Overlay>();
  private final MapController controller = new MapController(this);
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final GestureDetector gestures;
  private GeoPoint center = new GeoPoint(0, 0);
  private int zoom = MIN_ZOOM;
  private boolean movePending;

  /**
   * The apiKey is ignored and no map tiles are ever loaded here, whereas the real MapView uses the
   * key to fetch its tiles and must be created inside a MapActivity.
   */
  public MapView(Context context, String apiKey) {
    super(context);
    gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        GeoPoint p = pointAt((int) e.getX(), (int) e.getY());
        for (int i = overlays.size() - 1; i >= 0; i--) {
          if (overlays.get(i).onSingleTap(e, p, MapView.this)) {
            return true;
          }
        }
        return false;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        GeoPoint p = pointAt((int) e.getX(), (int) e.getY());
        for (int i = overlays.size() - 1; i >= 0; i--) {
          if (overlays.get(i).onDoubleTap(e, p, MapView.this)) {
            return true;
          }
        }
        return false;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        double dpp = degreesPerPixel();
        moveTo(new GeoPoint((int) ((center.getLatitudeE6() / 1E6 + dy * dpp) * 1E6),
            (int) ((center.getLongitudeE6() / 1E6 + dx * dpp) * 1E6)), zoom);
        return true;
      }
    });
  }

  public List<Overlay> getOverlays() {
    return overlays;
  }

  public MapController getController() {
    return controller;
  }

  public int getZoomLevel() {
    return zoom;
  }

  public GeoPoint getCenter() {
    return center;
  }

  /** No controls are drawn on this plain map. */
  public void setBuiltInZoomControls(boolean on) {
  }

  /**
   * Nothing is shown here, whereas the real MapView displays its zoom controls.
   */
  public void displayZoomControls(boolean takeFocus) {
  }

  /** The point under pixel (x, y) of this view (plain scale: 256 * 2^zoom pixels round the world). */
  public GeoPoint pointAt(int x, int y) {
    double dpp = degreesPerPixel();
    double lat = center.getLatitudeE6() / 1E6 - (y - getHeight() / 2.0) * dpp;
    double lon = center.getLongitudeE6() / 1E6 + (x - getWidth() / 2.0) * dpp;
    lat = Math.max(-90, Math.min(90, lat));
    lon = Math.max(-180, Math.min(180, lon));
    return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
  }

  /** The pixel of this view where the point lies. */
  public Point pixelOf(GeoPoint p) {
    double dpp = degreesPerPixel();
    int x = (int) Math.round(getWidth() / 2.0
        + (p.getLongitudeE6() - center.getLongitudeE6()) / 1E6 / dpp);
    int y = (int) Math.round(getHeight() / 2.0
        - (p.getLatitudeE6() - center.getLatitudeE6()) / 1E6 / dpp);
    return new Point(x, y);
  }

  /**
   * Latitude and longitude share one linear scale here, for example 360 / 512 ≈ 0.703 degrees per
   * pixel at zoom 1, whereas the real map uses a Mercator projection, where a pixel spans fewer
   * degrees of latitude away from the equator.
   */
  private double degreesPerPixel() {
    return 360.0 / (256.0 * (1 << zoom));
  }

  /** Sets centre and zoom; the overlays hear of it once, on the main thread, after the moves settle. */
  void moveTo(GeoPoint newCenter, int newZoom) {
    center = newCenter;
    zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
    invalidate();
    if (!movePending) {
      movePending = true;
      handler.post(new Runnable() {
        @Override
        public void run() {
          movePending = false;
          for (Overlay o : new ArrayList<Overlay>(overlays)) {
            o.onMoved(MapView.this);
          }
        }
      });
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return gestures.onTouchEvent(event) || super.onTouchEvent(event);
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    super.onMeasure(widthSpec, heightSpec);
    measureChildren(widthSpec, heightSpec);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).layout(0, 0, getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight());
    }
  }
}
