// Stand-in for the 2D engine (headless): maps linear progress 0..1 to eased progress (1 at the end).
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {
	float getPercentage(float pLinear);
}
