// Stand-in for the 2D engine (headless): what a scene shows behind its children.
package org.anddev.andengine.entity.scene.background;

public interface IBackground { }
