// Stand-in for the 2D engine (headless): an audio clip from the assets; keeps play state and looping, plays nothing.
package org.anddev.andengine.audio;

public class BaseAudioEntity {
	private final String mAssetPath;
	private boolean mPlaying, mLooping;

	protected BaseAudioEntity(final BaseAudioManager pAudioManager, final String pAssetPath) {
		mAssetPath = pAssetPath;
		pAudioManager.mAudioEntities.add(this);
	}

	public void play() { mPlaying = true; }
	public void stop() { mPlaying = false; }
	public void setLooping(final boolean pLooping) { mLooping = pLooping; }
	public boolean isLooping() { return mLooping; }
	public boolean isPlaying() { return mPlaying; }
	public String getAssetPath() { return mAssetPath; }

	/** Throws IOException when the asset does not exist. */
	public static void checkAsset(final android.content.Context pContext, final String pAssetPath) throws java.io.IOException {
		pContext.getAssets().open(pAssetPath).close();
	}
}
