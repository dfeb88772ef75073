// Stand-in for the 2D engine (headless): texture filtering/wrap options (only "repeating" matters headless).
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions(false);
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(false);
	public static final TextureOptions REPEATING_BILINEAR = new TextureOptions(true);

	public final boolean mRepeating;

	private TextureOptions(final boolean pRepeating) {
		mRepeating = pRepeating;
	}
}
