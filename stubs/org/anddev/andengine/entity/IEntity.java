// Stand-in for the 2D engine (headless): an object of the scene tree (position relative to its parent, children, update).
package org.anddev.andengine.entity;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public interface IEntity {
	float getX();
	float getY();
	void setPosition(float pX, float pY);
	boolean isVisible();
	void setVisible(boolean pVisible);
	IEntity getParent();
	void setParent(IEntity pParent);
	boolean hasParent();
	boolean detachSelf();
	void attachChild(IEntity pEntity);
	boolean detachChild(IEntity pEntity);
	void detachChildren();
	int getChildCount();
	IEntity getChild(int pIndex);
	void registerUpdateHandler(IUpdateHandler pHandler);
	boolean unregisterUpdateHandler(IUpdateHandler pHandler);
	void registerEntityModifier(IEntityModifier pModifier);
	void onUpdate(float pSecondsElapsed);
	/** Scene point to this entity's local point (parents' transforms included). */
	float[] convertSceneToLocalCoordinates(float pX, float pY);
	float[] convertLocalToSceneCoordinates(float pX, float pY);
}
