// Stand-in for the 2D engine (headless): the font manager (fonts need no loading headless).
package org.anddev.andengine.opengl.font;

public class FontManager {
	public void loadFonts(final Font... pFonts) {
	}
}
