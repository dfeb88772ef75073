// Stand-in for the 2D engine (headless): a sound effect (play state only).
package org.anddev.andengine.audio.sound;

import org.anddev.andengine.audio.BaseAudioEntity;

public class Sound extends BaseAudioEntity {
	Sound(final SoundManager pSoundManager, final String pAssetPath) {
		super(pSoundManager, pAssetPath);
	}
}
