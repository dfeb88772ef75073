// Stand-in for the 2D engine (headless): the music manager (master volume).
package org.anddev.andengine.audio.music;

import org.anddev.andengine.audio.BaseAudioManager;

public class MusicManager extends BaseAudioManager { }
