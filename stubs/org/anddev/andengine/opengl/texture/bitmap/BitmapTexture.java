// Stand-in for the 2D engine (headless): holder of the bitmap pixel formats.
package org.anddev.andengine.opengl.texture.bitmap;

public class BitmapTexture {
	public static enum BitmapTextureFormat { RGBA_8888, RGB_565, RGBA_4444 }
}
