// Stand-in for the 2D engine (headless): an entry of a MenuScene, touchable, with an id.
package org.anddev.andengine.entity.scene.menu.item;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;

public interface IMenuItem extends IEntity, Scene.ITouchArea {
	int getID();
	void onSelected();
	void onUnselected();
}
