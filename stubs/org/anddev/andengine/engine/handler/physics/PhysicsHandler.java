// Stand-in for the 2D engine (headless): moves its entity by velocity x seconds on each update.
package org.anddev.andengine.engine.handler.physics;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;

/**
 * Keeps velocity only; AndEngine's PhysicsHandler also applies acceleration and angular velocity
 * on each update.
 */
public class PhysicsHandler implements IUpdateHandler {
	private final IEntity mEntity;
	private float mVelocityX, mVelocityY;

	public PhysicsHandler(final IEntity pEntity) {
		mEntity = pEntity;
	}

	public float getVelocityX() { return mVelocityX; }
	public float getVelocityY() { return mVelocityY; }
	public void setVelocityY(final float pVelocityY) { mVelocityY = pVelocityY; }
	public void setVelocity(final float pVelocityX, final float pVelocityY) { mVelocityX = pVelocityX; mVelocityY = pVelocityY; }

	public void onUpdate(final float pSecondsElapsed) {
		if (mVelocityX != 0 || mVelocityY != 0)
			mEntity.setPosition(mEntity.getX() + mVelocityX * pSecondsElapsed, mEntity.getY() + mVelocityY * pSecondsElapsed);
	}

	/** Stops the entity. */
	public void reset() {
		mVelocityX = mVelocityY = 0;
	}
}
