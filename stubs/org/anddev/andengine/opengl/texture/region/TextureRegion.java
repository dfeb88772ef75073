// Stand-in for the 2D engine (headless): a rectangular cut of an atlas (position and size can change).
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureRegion {
	private int mTexturePositionX, mWidth, mHeight;

	public TextureRegion(final BitmapTextureAtlas pTexture, final int pX, final int pY, final int pWidth, final int pHeight) {
		mTexturePositionX = pX;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public int getTexturePositionX() { return mTexturePositionX; }
	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }
	public void setTexturePosition(final int pX, final int pY) { mTexturePositionX = pX; }
	public void setWidth(final int pWidth) { mWidth = pWidth; }
	public void setHeight(final int pHeight) { mHeight = pHeight; }
}
