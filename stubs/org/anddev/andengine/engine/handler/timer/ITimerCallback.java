// Stand-in for the 2D engine (headless): callback of a TimerHandler.
package org.anddev.andengine.engine.handler.timer;

public interface ITimerCallback {
	void onTimePassed(TimerHandler pTimerHandler);
}
