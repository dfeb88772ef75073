// Stand-in for the 2D engine (headless): a music track (play/pause state only; play resumes after pause).
package org.anddev.andengine.audio.music;

import org.anddev.andengine.audio.BaseAudioEntity;

public class Music extends BaseAudioEntity {
	Music(final MusicManager pMusicManager, final String pAssetPath) {
		super(pMusicManager, pAssetPath);
	}

	public void pause() { stop(); }
}
