// Stand-in for the 2D engine (headless): an entity with a size; hit tests and collisions of (rotated) rectangles in scene coordinates.
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.Entity;

public abstract class Shape extends Entity {
	protected float mWidth, mHeight;

	public Shape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		mWidth = pWidth;
		mHeight = pHeight;
		mRotationCenterX = mScaleCenterX = pWidth / 2;
		mRotationCenterY = mScaleCenterY = pHeight / 2;
	}

	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }
	public void setWidth(final float pWidth) { mWidth = pWidth; }
	public void setHeight(final float pHeight) { mHeight = pHeight; }
	/**
	 * Blend factors are ignored here, as nothing is drawn; AndEngine applies them when rendering
	 * the shape.
	 */
	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) { }

	/** Is the scene point inside this shape. */
	public boolean contains(final float pX, final float pY) {
		final float[] p = convertSceneToLocalCoordinates(pX, pY);
		return p[0] >= 0 && p[0] <= mWidth && p[1] >= 0 && p[1] <= mHeight;
	}

	private float[] corners() {
		final float[] c = new float[8];
		final float[][] local = { { 0, 0 }, { mWidth, 0 }, { mWidth, mHeight }, { 0, mHeight } };
		for (int i = 0; i < 4; i++) {
			final float[] p = convertLocalToSceneCoordinates(local[i][0], local[i][1]);
			c[2 * i] = p[0];
			c[2 * i + 1] = p[1];
		}
		return c;
	}

	/** Overlap of the two shapes' scene quads (separating axis test). */
	public boolean collidesWith(final Shape pOther) {
		final float[] a = corners(), b = pOther.corners();
		return !separated(a, a, b) && !separated(b, a, b);
	}

	private static boolean separated(final float[] pEdges, final float[] a, final float[] b) {
		for (int i = 0; i < 4; i++) {
			final float nx = -(pEdges[(2 * i + 3) % 8] - pEdges[2 * i + 1]), ny = pEdges[(2 * i + 2) % 8] - pEdges[2 * i];
			float minA = Float.MAX_VALUE, maxA = -Float.MAX_VALUE, minB = Float.MAX_VALUE, maxB = -Float.MAX_VALUE;
			for (int j = 0; j < 4; j++) {
				final float pa = a[2 * j] * nx + a[2 * j + 1] * ny, pb = b[2 * j] * nx + b[2 * j + 1] * ny;
				minA = Math.min(minA, pa); maxA = Math.max(maxA, pa);
				minB = Math.min(minB, pb); maxB = Math.max(maxB, pb);
			}
			if (maxA < minB || maxB < minA) return true;
		}
		return false;
	}
}
