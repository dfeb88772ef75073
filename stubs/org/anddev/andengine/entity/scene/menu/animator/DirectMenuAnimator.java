// Stand-in for the 2D engine (headless): menu animator without animation; items keep the positions the caller gives them.
package org.anddev.andengine.entity.scene.menu.animator;

public class DirectMenuAnimator implements IMenuAnimator {
	public DirectMenuAnimator(final float pMenuItemSpacing) {
	}
}
