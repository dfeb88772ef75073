// Stand-in for the 2D engine (headless): a sprite showing one tile of a tiled region (size = tile unless given).
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class TiledSprite extends Sprite {
	private int mCurrentTileIndex;

	public TiledSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		this(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
	}

	public TiledSprite(final float pX, final float pY, final float pWidth, final float pHeight, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion);
	}

	public TiledTextureRegion getTextureRegion() { return (TiledTextureRegion) mTextureRegion; }
	public int getCurrentTileIndex() { return mCurrentTileIndex; }
	public void setCurrentTileIndex(final int pTileIndex) { mCurrentTileIndex = pTileIndex; }
}
