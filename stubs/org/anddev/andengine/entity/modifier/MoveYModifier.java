// Stand-in for the 2D engine (headless): moves Y from one value to another.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class MoveYModifier extends DurationEntityModifier {
	private final float mFrom, mTo;

	public MoveYModifier(final float pDuration, final float pFrom, final float pTo) {
		this(pDuration, pFrom, pTo, null);
	}

	public MoveYModifier(final float pDuration, final float pFrom, final float pTo, final IEaseFunction pEase) {
		super(pDuration, pEase);
		mFrom = pFrom;
		mTo = pTo;
	}

	protected void onApply(final IEntity pItem, final float pPercentage) {
		final float v = pPercentage == 1 ? mTo : mFrom + (mTo - mFrom) * pPercentage;
		pItem.setPosition(pItem.getX(), v);
	}
}
