package com.selvevel.android.turbocricketpro;

/**
 * One kind of delivery: the ball's velocity (pixels per second) when it is thrown.
 */
public class deliveryObject {
	public float mX;
	public float mY;

	public deliveryObject(float x, float y) {
		mX = x;
		mY = y;
	}
}
