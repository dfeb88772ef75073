// Stand-in for the 2D engine (headless): base of the timed modifiers: start value, eased progress, exact end.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public abstract class DurationEntityModifier implements IEntityModifier {
	private final float mDuration;
	private final IEaseFunction mEase;
	private float mElapsed;
	private boolean mStarted, mFinished;

	protected DurationEntityModifier(final float pDuration, final IEaseFunction pEase) {
		mDuration = pDuration;
		mEase = pEase;
	}

	public float getDuration() { return mDuration; }
	public boolean isFinished() { return mFinished; }

	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (mFinished) return 0;
		if (!mStarted) {
			mStarted = true;
			onApply(pItem, 0);
		}
		final float used = Math.max(0, Math.min(pSecondsElapsed, mDuration - mElapsed));
		mElapsed += used;
		if (mElapsed >= mDuration) {
			mFinished = true;
			onApply(pItem, 1);
		} else {
			final float linear = mElapsed / mDuration;
			onApply(pItem, mEase == null ? linear : mEase.getPercentage(linear));
		}
		return used;
	}

	/** Sets the item at the given eased progress (exactly 1 at the end). */
	protected abstract void onApply(IEntity pItem, float pPercentage);
}
