package com.selvevel.android.turbocricketpro;

import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * A menu item of two tiles: tile 1 while selected, tile 0 otherwise. Its MenuScene reports a touch
 * to the menu's click listener with this item's id.
 */
public class MenuButtonItem extends TiledSprite implements IMenuItem {

	private final int mID;

	public MenuButtonItem(int pID, TiledTextureRegion pTiledTextureRegion) {
		super(0, 0, pTiledTextureRegion);
		mID = pID;
	}

	@Override
	public int getID() {
		return mID;
	}

	@Override
	public void onSelected() {
		setCurrentTileIndex(1);
	}

	@Override
	public void onUnselected() {
		setCurrentTileIndex(0);
	}

	@Override
	public boolean onAreaTouched(int pAction, float pLocalX, float pLocalY) {
		// Handled by the MenuScene it belongs to.
		return false;
	}
}
