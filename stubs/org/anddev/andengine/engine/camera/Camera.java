// Stand-in for the 2D engine (headless): the fixed game space (scene coordinates = camera coordinates).
package org.anddev.andengine.engine.camera;

public class Camera {
	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
	}
}
