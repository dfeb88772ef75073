// Stand-in for the 2D engine (headless): horizontal text alignment.
package org.anddev.andengine.util;

public enum HorizontalAlign { LEFT, CENTER }
