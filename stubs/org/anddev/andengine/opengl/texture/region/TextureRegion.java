// Stand-in for the 2D engine (headless): a rectangular cut of an atlas (position and size can change).
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureRegion {
	private final BitmapTextureAtlas mTexture;
	private int mTexturePositionX, mTexturePositionY, mWidth, mHeight;

	public TextureRegion(final BitmapTextureAtlas pTexture, final int pX, final int pY, final int pWidth, final int pHeight) {
		mTexture = pTexture;
		mTexturePositionX = pX;
		mTexturePositionY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public BitmapTextureAtlas getTexture() { return mTexture; }
	public int getTexturePositionX() { return mTexturePositionX; }
	public int getTexturePositionY() { return mTexturePositionY; }
	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }
	public void setTexturePosition(final int pX, final int pY) { mTexturePositionX = pX; mTexturePositionY = pY; }
	public void setWidth(final int pWidth) { mWidth = pWidth; }
	public void setHeight(final int pHeight) { mHeight = pHeight; }
}
