// Stand-in for the 2D engine (headless): waits the given seconds.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class DelayModifier extends DurationEntityModifier {
	public DelayModifier(final float pDuration) {
		super(pDuration, null);
	}

	protected void onApply(final IEntity pItem, final float pPercentage) { }
}
