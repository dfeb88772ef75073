// Stand-in for the 2D engine (headless): base of the scene tree; updates handlers, modifiers and children, keeps the transform.
package org.anddev.andengine.entity;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Nothing is ever drawn here, so visibility, rotation and scale change no output beyond the
 * coordinate conversions; AndEngine's Entity renders itself and its children with OpenGL.
 */
public class Entity implements IEntity {
	protected float mX, mY;
	protected float mInitialX, mInitialY;
	protected float mRotation, mRotationCenterX, mRotationCenterY;
	protected float mScaleX = 1, mScaleY = 1, mScaleCenterX, mScaleCenterY;
	protected boolean mVisible = true;
	protected boolean mIgnoreUpdate;
	private IEntity mParent;
	private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		mX = mInitialX = pX;
		mY = mInitialY = pY;
	}

	public float getX() { return mX; }
	public float getY() { return mY; }
	public void setPosition(final float pX, final float pY) { mX = pX; mY = pY; }
	public void setInitialPosition() { mX = mInitialX; mY = mInitialY; }

	public boolean isVisible() { return mVisible; }
	public void setVisible(final boolean pVisible) { mVisible = pVisible; }
	public void setIgnoreUpdate(final boolean pIgnoreUpdate) { mIgnoreUpdate = pIgnoreUpdate; }

	public void setRotation(final float pRotation) { mRotation = pRotation; }
	public void setRotationCenter(final float pX, final float pY) { mRotationCenterX = pX; mRotationCenterY = pY; }
	public void setScale(final float pScale) { mScaleX = mScaleY = pScale; }
	public void setScaleCenter(final float pX, final float pY) { mScaleCenterX = pX; mScaleCenterY = pY; }

	/**
	 * Colour and alpha are dropped here, whereas AndEngine's Entity stores them and returns them
	 * from its colour getters.
	 */
	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) { }

	public IEntity getParent() { return mParent; }
	public void setParent(final IEntity pParent) { mParent = pParent; }
	public boolean hasParent() { return mParent != null; }
	public boolean detachSelf() { return mParent != null && mParent.detachChild(this); }

	public void attachChild(final IEntity pEntity) {
		if (pEntity.hasParent()) throw new IllegalStateException("pEntity already has a parent!");
		mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	public boolean detachChild(final IEntity pEntity) {
		if (!mChildren.remove(pEntity)) return false;
		pEntity.setParent(null);
		return true;
	}

	public void detachChildren() {
		for (IEntity child : new ArrayList<IEntity>(mChildren)) child.setParent(null);
		mChildren.clear();
	}

	public int getChildCount() { return mChildren.size(); }
	public IEntity getChild(final int pIndex) { return mChildren.get(pIndex); }

	public void registerUpdateHandler(final IUpdateHandler pHandler) { mUpdateHandlers.add(pHandler); }
	public boolean unregisterUpdateHandler(final IUpdateHandler pHandler) { return mUpdateHandlers.remove(pHandler); }
	public void clearUpdateHandlers() { mUpdateHandlers.clear(); }
	public void registerEntityModifier(final IEntityModifier pModifier) { mEntityModifiers.add(pModifier); }

	public void onUpdate(final float pSecondsElapsed) {
		if (!mIgnoreUpdate) onManagedUpdate(pSecondsElapsed);
	}

	/** Runs the entity modifiers, the update handlers, then the children; every list may change meanwhile. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (IEntityModifier modifier : new ArrayList<IEntityModifier>(mEntityModifiers)) {
			if (!mEntityModifiers.contains(modifier)) continue;
			modifier.onUpdate(pSecondsElapsed, this);
			if (modifier.isFinished()) mEntityModifiers.remove(modifier);
		}
		for (IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			if (mUpdateHandlers.contains(handler)) handler.onUpdate(pSecondsElapsed);
		}
		for (IEntity child : new ArrayList<IEntity>(mChildren)) {
			if (child.getParent() == this) child.onUpdate(pSecondsElapsed);
		}
	}

	/** Local point to parent point: scale about the scale centre, rotate (degrees, clockwise on screen), translate. */
	protected void toParent(final float[] p) {
		p[0] = mScaleCenterX + (p[0] - mScaleCenterX) * mScaleX;
		p[1] = mScaleCenterY + (p[1] - mScaleCenterY) * mScaleY;
		final double a = Math.toRadians(mRotation), dx = p[0] - mRotationCenterX, dy = p[1] - mRotationCenterY;
		p[0] = (float) (mRotationCenterX + dx * Math.cos(a) - dy * Math.sin(a)) + mX;
		p[1] = (float) (mRotationCenterY + dx * Math.sin(a) + dy * Math.cos(a)) + mY;
	}

	protected void fromParent(final float[] p) {
		final double a = -Math.toRadians(mRotation), dx = p[0] - mX - mRotationCenterX, dy = p[1] - mY - mRotationCenterY;
		p[0] = (float) (mRotationCenterX + dx * Math.cos(a) - dy * Math.sin(a));
		p[1] = (float) (mRotationCenterY + dx * Math.sin(a) + dy * Math.cos(a));
		p[0] = mScaleX == 0 ? mScaleCenterX : mScaleCenterX + (p[0] - mScaleCenterX) / mScaleX;
		p[1] = mScaleY == 0 ? mScaleCenterY : mScaleCenterY + (p[1] - mScaleCenterY) / mScaleY;
	}

	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		final float[] p = { pX, pY };
		toParent(p);
		return mParent == null ? p : mParent.convertLocalToSceneCoordinates(p[0], p[1]);
	}

	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final float[] p = mParent == null ? new float[] { pX, pY } : mParent.convertSceneToLocalCoordinates(pX, pY);
		fromParent(p);
		return p;
	}
}
