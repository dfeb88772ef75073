package com.selvevel.android.turbocricketpro;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

import android.view.MotionEvent;

/**
 * A two-state button: tile 0 when up, tile 1 when down. Each touch flips the state, then calls the
 * listener, which reads isDown.
 */
public class TiledSpriteToggleButton extends TiledSprite implements Scene.ITouchArea {

	public boolean isDown = false;

	private ShapeOnClickListener onClickListener;

	public TiledSpriteToggleButton(float pX, float pY, float pWidth, float pHeight,
			TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion);
	}

	public void setOnClickListener(ShapeOnClickListener listener) {
		onClickListener = listener;
	}

	/**
	 * Sets the state and its tile without calling the listener.
	 */
	public void changeState(boolean down) {
		isDown = down;
		setCurrentTileIndex(down ? 1 : 0);
	}

	@Override
	public boolean onAreaTouched(int pAction, float pLocalX, float pLocalY) {
		if (pAction == MotionEvent.ACTION_UP) {
			changeState(!isDown);
			if (onClickListener != null)
				onClickListener.onClick(this);
		}
		return true;
	}
}
