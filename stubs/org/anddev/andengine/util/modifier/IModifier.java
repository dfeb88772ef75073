// Stand-in for the 2D engine (headless): something that changes an item over a duration.
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	/** Advances by up to pSecondsElapsed and returns the seconds used. */
	float onUpdate(float pSecondsElapsed, T pItem);
	boolean isFinished();
	float getDuration();
}
