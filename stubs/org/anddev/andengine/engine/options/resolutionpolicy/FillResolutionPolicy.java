// Stand-in for the 2D engine (headless): stretches the camera space to the whole screen.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy implements IResolutionPolicy { }
