// Stand-in for the 2D engine (headless): master volume shared by the sounds or musics it creates.
package org.anddev.andengine.audio;

public class BaseAudioManager {
	private float mMasterVolume = 1;

	public float getMasterVolume() { return mMasterVolume; }
	public void setMasterVolume(final float pMasterVolume) { mMasterVolume = pMasterVolume; }
}
