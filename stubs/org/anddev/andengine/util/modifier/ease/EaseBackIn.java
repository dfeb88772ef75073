// Stand-in for the 2D engine (headless): back-in curve (pulls back first, ends on target).
package org.anddev.andengine.util.modifier.ease;

public class EaseBackIn implements IEaseFunction {
	private static final EaseBackIn INSTANCE = new EaseBackIn();
	static final float OVERSHOOT = 1.70158f;

	public static EaseBackIn getInstance() { return INSTANCE; }

	public float getPercentage(final float t) {
		return t * t * ((OVERSHOOT + 1) * t - OVERSHOOT);
	}
}
