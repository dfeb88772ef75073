// Stand-in for the 2D engine (headless): how a menu lays out its items (headless: items stay where placed).
package org.anddev.andengine.entity.scene.menu.animator;

public interface IMenuAnimator { }
