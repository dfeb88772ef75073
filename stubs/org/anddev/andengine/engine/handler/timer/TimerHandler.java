// Stand-in for the 2D engine (headless): calls back after the given seconds of updates (every period if repeating).
package org.anddev.andengine.engine.handler.timer;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
	private final float mTimerSeconds;
	private final boolean mAutoReset;
	private final ITimerCallback mCallback;
	private float mElapsed;
	private boolean mFired;

	public TimerHandler(final float pTimerSeconds, final ITimerCallback pCallback) {
		this(pTimerSeconds, false, pCallback);
	}

	public TimerHandler(final float pTimerSeconds, final boolean pAutoReset, final ITimerCallback pCallback) {
		mTimerSeconds = pTimerSeconds;
		mAutoReset = pAutoReset;
		mCallback = pCallback;
	}

	public void onUpdate(final float pSecondsElapsed) {
		if (mFired) return;
		mElapsed += pSecondsElapsed;
		if (mElapsed < mTimerSeconds) return;
		if (mAutoReset) mElapsed = mTimerSeconds > 0 ? mElapsed % mTimerSeconds : 0;
		else mFired = true;
		mCallback.onTimePassed(this);
	}

	/** Restarts the count; a fired one-shot timer fires again. */
	public void reset() {
		mElapsed = 0;
		mFired = false;
	}
}
