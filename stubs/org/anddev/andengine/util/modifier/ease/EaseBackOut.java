// Stand-in for the 2D engine (headless): back-out curve (overshoots, ends on target).
package org.anddev.andengine.util.modifier.ease;

public class EaseBackOut implements IEaseFunction {
	private static final EaseBackOut INSTANCE = new EaseBackOut();

	public static EaseBackOut getInstance() { return INSTANCE; }

	public float getPercentage(final float pLinear) {
		final float t = pLinear - 1;
		return t * t * ((EaseBackIn.OVERSHOOT + 1) * t + EaseBackIn.OVERSHOOT) + 1;
	}
}
