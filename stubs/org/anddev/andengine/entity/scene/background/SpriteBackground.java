// Stand-in for the 2D engine (headless): a sprite as the scene's background.
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.Sprite;

public class SpriteBackground implements IBackground {
	public SpriteBackground(final Sprite pSprite) {
	}
}
