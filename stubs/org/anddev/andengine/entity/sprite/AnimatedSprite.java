// Stand-in for the 2D engine (headless): a tiled sprite stepping through tiles with per-frame durations on updates.
package org.anddev.andengine.entity.sprite;

import java.util.Arrays;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends TiledSprite {
	public static final int LOOP_CONTINUOUS = -1;

	public static interface IAnimationListener {
		void onAnimationEnd(AnimatedSprite pAnimatedSprite);
	}

	private boolean mAnimationRunning;
	private long[] mFrameDurations;
	private int mFirstTileIndex, mFrame, mLoopsLeft;
	private long mFrameProgressMs;
	private float mProgressRemainder;
	private IAnimationListener mListener;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
	}

	/** All tiles, pFrameDurationEach ms each; pLoopCount 0 plays once, n plays n+1 times. */
	public AnimatedSprite animate(final long pFrameDurationEach, final int pLoopCount) {
		final long[] durations = new long[getTextureRegion().getTileCount()];
		Arrays.fill(durations, pFrameDurationEach);
		return animate(durations, 0, durations.length - 1, pLoopCount, null);
	}

	public AnimatedSprite animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex, final boolean pLoop) {
		return animate(pFrameDurations, pFirstTileIndex, pLastTileIndex, pLoop ? LOOP_CONTINUOUS : 0, null);
	}

	public AnimatedSprite animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex, final int pLoopCount, final IAnimationListener pListener) {
		if (pLastTileIndex - pFirstTileIndex + 1 != pFrameDurations.length)
			throw new IllegalArgumentException("pFrameDurations must have length " + (pLastTileIndex - pFirstTileIndex + 1));
		mFrameDurations = pFrameDurations.clone();
		mFirstTileIndex = pFirstTileIndex;
		mLoopsLeft = pLoopCount;
		mListener = pListener;
		mFrame = 0;
		mFrameProgressMs = 0;
		mProgressRemainder = 0;
		mAnimationRunning = true;
		setCurrentTileIndex(pFirstTileIndex);
		return this;
	}

	public void stopAnimation() { mAnimationRunning = false; }

	public void stopAnimation(final int pTileIndex) {
		mAnimationRunning = false;
		setCurrentTileIndex(pTileIndex);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (!mAnimationRunning) return;
		final float ms = pSecondsElapsed * 1000 + mProgressRemainder;
		mFrameProgressMs += (long) ms;
		mProgressRemainder = ms - (long) ms;
		while (mAnimationRunning && mFrameProgressMs >= mFrameDurations[mFrame]) {
			mFrameProgressMs -= mFrameDurations[mFrame];
			if (++mFrame < mFrameDurations.length) continue;
			if (mLoopsLeft == LOOP_CONTINUOUS || mLoopsLeft-- > 0) {
				mFrame = 0;
				if (sum(mFrameDurations) <= 0) break;
			} else {
				mFrame = mFrameDurations.length - 1;
				mAnimationRunning = false;
				setCurrentTileIndex(mFirstTileIndex + mFrame);
				if (mListener != null) mListener.onAnimationEnd(this);
				return;
			}
		}
		setCurrentTileIndex(mFirstTileIndex + mFrame);
	}

	private static long sum(final long[] pValues) {
		long s = 0;
		for (long v : pValues) s += v;
		return s;
	}
}
