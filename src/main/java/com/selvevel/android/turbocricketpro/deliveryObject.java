package com.selvevel.android.turbocricketpro;

/**
 * One kind of delivery: the ball's velocity (pixels per second) when it is thrown.
 */
public class deliveryObject {
	public float velocityX;
	public float velocityY;

	public deliveryObject(float x, float y) {
		velocityX = x;
		velocityY = y;
	}
}
