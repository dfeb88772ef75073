// Stand-in for the 2D engine (headless): a fixed (multi-line) text; its size comes from the font's Paint.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class Text extends Shape {
	protected final Font mFont;
	private String mText;

	/**
	 * The alignment is ignored here; AndEngine offsets shorter lines by it.
	 */
	public Text(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign) {
		super(pX, pY, 0, 0);
		mFont = pFont;
		updateText(pText);
	}

	public String getText() { return mText; }

	protected void updateText(final String pText) {
		mText = pText;
		final String[] lines = pText.split("\n", -1);
		float width = 0;
		for (String line : lines) width = Math.max(width, mFont.getStringWidth(line));
		mWidth = width;
		mHeight = lines.length * mFont.getLineHeight();
		mRotationCenterX = mScaleCenterX = mWidth / 2;
		mRotationCenterY = mScaleCenterY = mHeight / 2;
	}
}
