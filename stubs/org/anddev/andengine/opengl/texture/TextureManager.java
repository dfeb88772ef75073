// Stand-in for the 2D engine (headless): queues atlases; the engine marks them loaded at the end of its next update.
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;
import java.util.Arrays;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureManager {
	private final ArrayList<BitmapTextureAtlas> mQueued = new ArrayList<BitmapTextureAtlas>();

	public void loadTextures(final BitmapTextureAtlas... pTextures) {
		mQueued.addAll(Arrays.asList(pTextures));
	}

	/** Called by the engine after each update. */
	public void updateTextures() {
		for (BitmapTextureAtlas atlas : mQueued) atlas.setLoadedToHardware(true);
		mQueued.clear();
	}
}
