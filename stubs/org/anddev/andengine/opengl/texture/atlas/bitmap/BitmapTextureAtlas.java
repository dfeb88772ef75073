// Stand-in for the 2D engine (headless): a texture for image sources; loaded once the engine has processed loadTextures.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;

public class BitmapTextureAtlas {
	private boolean mLoadedToHardware;

	public BitmapTextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		this(pWidth, pHeight, BitmapTextureFormat.RGBA_8888, pTextureOptions);
	}

	/**
	 * Size, format, options and added sources are dropped here; AndEngine's atlas keeps them for
	 * uploading.
	 */
	public BitmapTextureAtlas(final int pWidth, final int pHeight, final BitmapTextureFormat pFormat, final TextureOptions pTextureOptions) {
	}

	public void addTextureAtlasSource(final AssetBitmapTextureAtlasSource pSource, final int pTexturePositionX, final int pTexturePositionY) {
	}

	public boolean isLoadedToHardware() { return mLoadedToHardware; }
	public void setLoadedToHardware(final boolean pLoaded) { mLoadedToHardware = pLoaded; }
}
