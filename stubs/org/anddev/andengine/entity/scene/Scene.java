// Stand-in for the 2D engine (headless): the root of a tree; updates a child scene (modal flags) and dispatches touches to its touch areas.
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.IBackground;

import android.view.MotionEvent;

public class Scene extends Entity {
	/** Something touchable at scene coordinates. */
	public static interface ITouchArea {
		boolean contains(float pSceneX, float pSceneY);
		float[] convertSceneToLocalCoordinates(float pSceneX, float pSceneY);
		/** pAction is MotionEvent.ACTION_DOWN or ACTION_UP; true when handled. */
		boolean onAreaTouched(int pAction, float pLocalX, float pLocalY);
	}

	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private Scene mChildScene;
	private boolean mChildSceneModalUpdate, mChildSceneModalTouch;

	public void setBackground(final IBackground pBackground) { }
	public void setBackgroundEnabled(final boolean pEnabled) { }

	public void registerTouchArea(final ITouchArea pTouchArea) { mTouchAreas.add(pTouchArea); }
	public void clearTouchAreas() { mTouchAreas.clear(); }
	public void setTouchAreaBindingEnabled(final boolean pEnabled) { }

	/** An overlay: this scene keeps updating, drawing and taking touches. */
	public void setChildScene(final Scene pChildScene) {
		setChildScene(pChildScene, false, false, false);
	}

	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
		mChildScene = pChildScene;
		mChildSceneModalUpdate = pModalUpdate;
		mChildSceneModalTouch = pModalTouch;
	}

	public void clearChildScene() {
		mChildScene = null;
	}

	public Scene getChildScene() { return mChildScene; }

	/** Updates this scene unless a child scene is modal for updates, then the child scene. */
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		final Scene child = mChildScene;
		if (child == null || !mChildSceneModalUpdate) super.onManagedUpdate(pSecondsElapsed);
		if (child != null) child.onUpdate(pSecondsElapsed);
	}

	/**
	 * A tap (down then up) at scene coordinates: the child scene first (this scene is skipped when the child
	 * is modal for touches), then this scene's areas in registration order; the first area handling the
	 * down also gets the up, and each area is tried once even if registered twice. True when handled.
	 */
	public boolean onSceneTouchEvent(final float pSceneX, final float pSceneY) {
		final Scene child = mChildScene;
		if (child != null) {
			if (child.onSceneTouchEvent(pSceneX, pSceneY)) return true;
			if (mChildSceneModalTouch) return false;
		}
		final IdentityHashMap<ITouchArea, Boolean> tried = new IdentityHashMap<ITouchArea, Boolean>();
		for (ITouchArea area : new ArrayList<ITouchArea>(mTouchAreas)) {
			if (tried.put(area, Boolean.TRUE) != null || !area.contains(pSceneX, pSceneY)) continue;
			final float[] local = area.convertSceneToLocalCoordinates(pSceneX, pSceneY);
			if (onAreaTouched(area, MotionEvent.ACTION_DOWN, local[0], local[1])) {
				onAreaTouched(area, MotionEvent.ACTION_UP, local[0], local[1]);
				return true;
			}
		}
		return false;
	}

	protected boolean onAreaTouched(final ITouchArea pTouchArea, final int pAction, final float pLocalX, final float pLocalY) {
		return pTouchArea.onAreaTouched(pAction, pLocalX, pLocalY);
	}
}
