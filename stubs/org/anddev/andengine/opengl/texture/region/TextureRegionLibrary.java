// Stand-in for the 2D engine (headless): regions by integer key.
package org.anddev.andengine.opengl.texture.region;

import android.util.SparseArray;

public class TextureRegionLibrary {
	private final SparseArray<TextureRegion> mTextureRegions;

	public TextureRegionLibrary(final int pInitialCapacity) {
		mTextureRegions = new SparseArray<TextureRegion>(pInitialCapacity);
	}

	/**
	 * A reused id silently replaces the earlier region here, whereas AndEngine's library throws
	 * IllegalArgumentException.
	 */
	public void put(final int pID, final TextureRegion pTextureRegion) { mTextureRegions.put(pID, pTextureRegion); }
	public TextureRegion get(final int pID) { return mTextureRegions.get(pID); }
	public TiledTextureRegion getTiled(final int pID) { return (TiledTextureRegion) mTextureRegions.get(pID); }
}
