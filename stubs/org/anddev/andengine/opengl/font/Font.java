// Stand-in for the 2D engine (headless): a typeface at a size; text is measured with an android Paint.
package org.anddev.andengine.opengl.font;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
	private final Paint mPaint = new Paint();

	public Font(final BitmapTextureAtlas pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		mPaint.setTypeface(pTypeface);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);
		mPaint.setColor(pColor);
	}

	public float getStringWidth(final String pText) { return mPaint.measureText(pText); }

	public float getLineHeight() {
		final Paint.FontMetrics m = mPaint.getFontMetrics();
		final float h = m.descent - m.ascent;
		return h > 0 ? h : mPaint.getTextSize();
	}
}
