// Stand-in for the 2D engine (headless): a scene of menu items; a tapped item is selected, then reported to the click listener.
package org.anddev.andengine.entity.scene.menu;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.menu.animator.IMenuAnimator;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;

import android.view.MotionEvent;

public class MenuScene extends Scene {
	public static interface IOnMenuItemClickListener {
		boolean onMenuItemClicked(MenuScene pMenuScene, IMenuItem pMenuItem, float pMenuItemLocalX, float pMenuItemLocalY);
	}

	private IOnMenuItemClickListener mOnMenuItemClickListener;

	public MenuScene(final Camera pCamera) {
	}

	/**
	 * The animator is ignored here, and so is the camera; in AndEngine the animator lays the items
	 * out within the camera's size.
	 */
	public void setMenuAnimator(final IMenuAnimator pMenuAnimator) { }
	public void setOnMenuItemClickListener(final IOnMenuItemClickListener pListener) { mOnMenuItemClickListener = pListener; }

	public void addMenuItem(final IMenuItem pMenuItem) {
		attachChild(pMenuItem);
		registerTouchArea(pMenuItem);
	}

	@Override
	protected boolean onAreaTouched(final ITouchArea pTouchArea, final int pAction, final float pLocalX, final float pLocalY) {
		if (!(pTouchArea instanceof IMenuItem)) return super.onAreaTouched(pTouchArea, pAction, pLocalX, pLocalY);
		final IMenuItem item = (IMenuItem) pTouchArea;
		if (pAction == MotionEvent.ACTION_DOWN) {
			item.onSelected();
			return true;
		}
		item.onUnselected();
		return mOnMenuItemClickListener != null && mOnMenuItemClickListener.onMenuItemClicked(this, item, pLocalX, pLocalY);
	}
}
