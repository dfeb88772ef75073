package com.belnelor.view;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnelor.R;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import de.android1.overlaymanager.ManagedOverlay;
import de.android1.overlaymanager.ManagedOverlayItem;
import de.android1.overlaymanager.OverlayManager;

import java.util.List;

/**
 * An overlay whose items open a balloon (title and snippet) on the map when tapped. Tapping the
 * balloon calls onBalloonTap; its close button hides it.
 */
public abstract class BalloonItemizedOverlay extends ManagedOverlay {
	private View balloonView;
	private TextView title;
	private TextView snippet;
	private int viewOffset;
	private int currentFocussedIndex = -1;
	private ManagedOverlayItem currentFocussedItem;

	public BalloonItemizedOverlay(OverlayManager manager, String name, Drawable defaultMarker) {
		super(manager, name, defaultMarker);
	}

	/** Anchors the marker's bottom centre on its point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		return marker == null ? null : ManagedOverlay.boundToCenterBottom(marker);
	}

	/** Space in pixels kept between the balloon's bottom and the point (the marker's height). */
	protected void setBalloonBottomOffset(int pixels) {
		viewOffset = pixels;
	}

	/** A tap on the open balloon of that item; true if handled. */
	protected boolean onBalloonTap(int index, ManagedOverlayItem item) {
		return false;
	}

	@Override
	protected boolean onTap(int index) {
		List<ManagedOverlayItem> items = getOverlayItems();
		if (index < 0 || index >= items.size()) {
			return false;
		}
		ManagedOverlayItem item = items.get(index);
		MapView mapView = item.getMapView();
		if (mapView == null) {
			return false;
		}
		hideAllBalloons(mapView.getOverlays());
		currentFocussedIndex = index;
		currentFocussedItem = item;

		if (balloonView == null) {
			balloonView = LayoutInflater.from(mapView.getContext()).inflate(R.layout.belnelor_balloon_overlay, null);
			title = (TextView) balloonView.findViewById(R.id.balloon_item_title);
			snippet = (TextView) balloonView.findViewById(R.id.balloon_item_snippet);
			balloonView.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(currentFocussedIndex, currentFocussedItem);
				}
			});
			balloonView.findViewById(R.id.close_img_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideBalloon();
				}
			});
		}
		title.setText(item.getTitle());
		snippet.setText(item.getSnippet());

		if (balloonView.getParent() != mapView) {
			if (balloonView.getParent() != null) {
				((ViewGroup) balloonView.getParent()).removeView(balloonView);
			}
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = viewOffset;
			mapView.addView(balloonView, params);
		}
		balloonView.setVisibility(View.VISIBLE);
		return true;
	}

	/** Hides the balloon of every balloon overlay in the list, this one included. */
	public void hideAllBalloons(List<Overlay> overlays) {
		hideBalloon();
		if (overlays != null) {
			for (Overlay overlay : overlays) {
				if (overlay instanceof BalloonItemizedOverlay) {
					((BalloonItemizedOverlay) overlay).hideBalloon();
				}
			}
		}
	}

	private void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
		currentFocussedIndex = -1;
		currentFocussedItem = null;
	}
}
