package com.selvevel.android.turbocricketpro;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

import android.view.MotionEvent;

/**
 * A button of two tiles: tile 0 normal, tile 1 pressed. Register it as a touch area; a touch shows
 * the pressed tile and, when released, the normal tile again and calls the listener.
 */
public class TiledSpriteButton extends TiledSprite implements Scene.ITouchArea {

	private ShapeOnClickListener onClickListener;

	public TiledSpriteButton(float pX, float pY, float pWidth, float pHeight,
			TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion);
	}

	public void setOnClickListener(ShapeOnClickListener listener) {
		onClickListener = listener;
	}

	@Override
	public boolean onAreaTouched(int pAction, float pLocalX, float pLocalY) {
		if (pAction == MotionEvent.ACTION_DOWN) {
			setCurrentTileIndex(1);
		} else if (pAction == MotionEvent.ACTION_UP) {
			setCurrentTileIndex(0);
			if (onClickListener != null)
				onClickListener.onClick(this);
		}
		return true;
	}
}
