// Stand-in for the 2D engine (headless): keeps the fonts handed to it.
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;
import java.util.Arrays;

public class FontManager {
	private final ArrayList<Font> mFonts = new ArrayList<Font>();

	public void loadFonts(final Font... pFonts) {
		mFonts.addAll(Arrays.asList(pFonts));
	}
}
