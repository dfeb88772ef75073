// Stand-in for the 2D engine (headless): how the camera space maps to the screen.
package org.anddev.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy { }
