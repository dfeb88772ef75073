// Stand-in for the 2D engine (headless): something run on every update of the entity it is registered on.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);
	void reset();
}
