// Stand-in for the 2D engine (headless): master volume shared by the sounds or musics it creates; keeps them.
package org.anddev.andengine.audio;

import java.util.ArrayList;

public class BaseAudioManager {
	private float mMasterVolume = 1;
	final ArrayList<BaseAudioEntity> mAudioEntities = new ArrayList<BaseAudioEntity>();

	/** Host: the sounds or musics created with this manager, in creation order. */
	public ArrayList<BaseAudioEntity> getAudioEntities() { return mAudioEntities; }

	public float getMasterVolume() { return mMasterVolume; }
	public void setMasterVolume(final float pMasterVolume) { mMasterVolume = pMasterVolume; }
}
