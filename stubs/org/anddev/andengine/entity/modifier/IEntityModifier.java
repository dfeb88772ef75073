// Stand-in for the 2D engine (headless): a modifier of an entity, with its listener.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
	public static interface IEntityModifierListener {
		void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem);
		void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem);
	}
}
