// Stand-in for the 2D engine (headless): runs the scene when the host ticks it; also takes the host's taps.
package org.anddev.andengine.engine;

import java.util.ArrayList;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

/**
 * Nothing ticks by itself. Host entry points: {@link #onUpdate(float)} advances the game by that many seconds
 * (queued update-thread runnables first, then the scene, then pending texture loads);
 * {@link #onTouch(float, float)} taps at scene coordinates (800x480 camera space); {@link #getScene()} is the
 * running scene (its children via getChildCount/getChild, its overlay via getChildScene).
 */
public class Engine {
	private final EngineOptions mEngineOptions;
	private final SoundManager mSoundManager = new SoundManager();
	private final MusicManager mMusicManager = new MusicManager();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private Scene mScene;

	public Engine(final EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
	}

	public TextureManager getTextureManager() { return mTextureManager; }
	public FontManager getFontManager() { return mFontManager; }
	public Scene getScene() { return mScene; }
	public void setScene(final Scene pScene) { mScene = pScene; }

	public SoundManager getSoundManager() throws IllegalStateException {
		if (!mEngineOptions.needsSound()) throw new IllegalStateException("To enable the SoundManager, check the EngineOptions!");
		return mSoundManager;
	}

	public MusicManager getMusicManager() throws IllegalStateException {
		if (!mEngineOptions.needsMusic()) throw new IllegalStateException("To enable the MusicManager, check the EngineOptions!");
		return mMusicManager;
	}

	/** Runs at the start of the next onUpdate, not now. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (mUpdateThreadRunnables) {
			mUpdateThreadRunnables.add(pRunnable);
		}
	}

	/** One tick of pSecondsElapsed seconds. */
	public void onUpdate(final float pSecondsElapsed) {
		final ArrayList<Runnable> runnables;
		synchronized (mUpdateThreadRunnables) {
			runnables = new ArrayList<Runnable>(mUpdateThreadRunnables);
			mUpdateThreadRunnables.clear();
		}
		for (Runnable runnable : runnables) runnable.run();
		if (mScene != null) mScene.onUpdate(pSecondsElapsed);
		mTextureManager.updateTextures();
	}

	/** A tap at scene coordinates on the running scene; true when a touch area handled it. */
	public boolean onTouch(final float pSceneX, final float pSceneY) {
		return mScene != null && mScene.onSceneTouchEvent(pSceneX, pSceneY);
	}
}
