// Stand-in for the 2D engine (headless): the sound manager (master volume).
package org.anddev.andengine.audio.sound;

import org.anddev.andengine.audio.BaseAudioManager;

public class SoundManager extends BaseAudioManager { }
