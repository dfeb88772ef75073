package com.selvevel.android.turbocricketpro;

/**
 * Where the bat is in one swing frame: position and rotation (degrees) of the bat box.
 */
public class batObject {
	public float mX;
	public float mY;
	public float mR;

	public batObject(float x, float y, float r) {
		mX = x;
		mY = y;
		mR = r;
	}
}
