/*
 * Runs a one-button cricket batting game on AndEngine. onLoadResources and onLoadScene show a
 * loading overlay over the stadium, then loadTextures queues the game atlases and initGame builds
 * every scene and sprite once on the UI thread. The intro and wicket-menu child scenes lead to
 * prepareGame, which attaches the shared sprites to mScene. startGame then hands control to
 * resetBall, the delivery timer and the per-frame updates of the Ball and Batsman subclasses. A
 * hit is scored by the ball's height when it passes x 715, and a thrown ball touching the stumps
 * box costs a wicket. When no wickets remain, showGameOverScene stores the best score per wicket
 * mode in SharedPreferences and passes the result to Belnelor, whose delegate can also start a
 * challenge game at any time.
 */
package com.selvevel.android.turbocricketpro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.belnelor.Belnelor;
import com.belnelor.BelnelorDelegate;
import com.bugsense.trace.BugSenseHandler;
import com.comscore.analytics.Census;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.scene.menu.animator.DirectMenuAnimator;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionLibrary;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;
import org.anddev.andengine.util.Debug;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseBackIn;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

public class GameActivity extends LayoutGameActivity implements GameConstants, MenuScene.IOnMenuItemClickListener {

	/**
	 * mFont, loaded in onLoadResources, draws only the loading text; the other three fonts are
	 * created in loadTextures, with mUIFont for the strip counters, mSBFont for the scoreboard
	 * runs and mUIFont2 for the game-over message.
	 */
	private Font mFont;
	private Font mUIFont;
	private Font mSBFont;
	private Font mUIFont2;

	private Text loadingText;
	private Text gameOverText;
	private Rectangle loadingBox;

	private BitmapTextureAtlas mFontTexture;
	private BitmapTextureAtlas mUITexture;
	private BitmapTextureAtlas mUITexture2;

	private BitmapTextureAtlas mBGTexture;

	private BitmapTextureAtlas mBatsman;

	private Camera mCamera;

	/**
	 * mScene holds the gameplay entities for the whole activity; introScene, pauseScene and the
	 * two MenuScenes are shown by setting them as its child scene, one at a time.
	 */
	private Scene mScene;
	private Scene introScene;
	private Scene pauseScene;

	/**
	 * One sprite per run value except five, all children of runsArea; updateScore plays the one
	 * for the band the ball crossed. crowd and fireworks sit on mScene and also play for fours,
	 * sixes and new high scores.
	 */
	private AnimatedSprite aRun_1, aRun_2, aRun_3, aRun_4, aRun_6, crowd,
			fireworks;

	private MenuScene wicketsScene;

	/**
	 * Holds every texture region under fixed GameConstants keys; the create methods read regions
	 * back by key, so each key must be put before initUI runs.
	 */
	private TextureRegionLibrary tLibrary;
	private Sound mBatSound;
	private Sound mBowledSound;
	private Sound mCheerSound;
	private Sound mWicketSound;
	private Music mTitleMusic;
	private Music mOverMusic;

	/**
	 * Toggle buttons whose isDown field is the current paused or muted state; they move between
	 * mScene and pauseScene, so each is detached before being attached elsewhere.
	 */
	private TiledSpriteToggleButton pauseButton;
	private TiledSpriteToggleButton volumeButton;

	/**
	 * Moves the ball; created in createGameUI after the ball and registered on it by startGame,
	 * with its velocity set by the delivery timer, hitBall and the bounce check.
	 */
	private PhysicsHandler mPhysicsHandler;

	private TextureRegion tr_ball;
	private Sprite bottomStrip;
	private Sprite runsArea;
	private Sprite howtoplay;
	private Sprite introLogo;
	private Sprite boardlogo;
	private Sprite gameOverTitle;
	private Sprite scoreBoardBox;
	private Sprite newHighScore;
	private Sprite boundarySprite;
	private ChangeableText runsText;
	private ChangeableText wicketsText;
	private ChangeableText bestText;
	private ChangeableText sb_runs;

	private Ball ball;
	private Batsman batsman;
	private AnimatedSprite stump;

	private TiledSpriteButton playButton;
	private TiledSpriteButton tapButton;

	private MenuButtonItem review_menu;
	private MenuButtonItem play_again_menu;
	private MenuButtonItem leaderboard_menu;

	private MenuScene gameOverScene;

	/**
	 * Per-game one-shot guards cleared in startGame: showChallengeWin limits the capture toast to
	 * one per game and showNewHighScore limits the banner to one per game; isChallengeMode is
	 * fixed in prepareGame from the Belnelor state.
	 */
	private boolean showChallengeWin;
	private boolean showNewHighScore;
	private boolean isChallengeMode;
	/**
	 * Invisible hit boxes: neither is attached to a scene, so they are never drawn and serve only
	 * as targets for collidesWith. dummyBat follows the bat pose of the current batting frame.
	 */
	private Rectangle dummyStumps;
	private Rectangle dummyBat;

	/**
	 * Velocity given by the latest delivery, captured in resetBallTimer; the bounce uses
	 * mBallVelocityY rather than the current velocity, so a starting Y speed of 200 gives -140
	 * after each bounce.
	 */
	private float mBallVelocityX;
	private float mBallVelocityY;

	/**
	 * resetTimerHandler fires resetBallTimer 1.8 s after resetBall registers it; the callback
	 * unregisters itself, so each registration throws one delivery.
	 */
	private ITimerCallback resetBallTimer;
	private TimerHandler resetTimerHandler;

	/**
	 * Key 0 is the career run total and keys 1, 3 and 5 are the best score for that many wickets,
	 * all filled from preferences by getBestScore; callers unbox the values, so only these four
	 * keys can be read.
	 */
	private HashMap<Integer, Integer> scoreMap = new HashMap<Integer, Integer>(
			3, 3);

	/**
	 * Runs in the current game, held as a short; reset in prepareGame and raised only by
	 * updateScore.
	 */
	private short runsScored;
	/**
	 * Set once the leaderboard button has added this game's runs to the career total, so pressing
	 * it again adds nothing; cleared in prepareGame.
	 */
	private boolean careerCounted;
	/**
	 * Runs from the current delivery; 0 means it has not been scored yet, which lets the ball
	 * update call updateScore only until a band matches.
	 */
	private short currentShot = 0;
	/**
	 * Run total that pops up the scoreboard; starts at 10 and rises by 10 each time runsScored
	 * passes it.
	 */
	private short scoreBoardTarget = 10;

	/**
	 * Wicket count chosen for this game (1, 3 or 5); it keys scoreMap, the preference name and the
	 * delivery choice.
	 */
	private int wicketsMode;
	/**
	 * Best score for wicketsMode, read in prepareGame and raised by setBestScore.
	 */
	private int currentHighScore;

	/**
	 * Wickets left; hitWicket lowers it and resetBall ends the game when it reaches 0.
	 */
	private int wicketsInHand;
	/**
	 * Score to beat in challenge mode, parsed from the Belnelor challenge object in prepareGame.
	 */
	private long challengedScore;

	private boolean isNewHighScore = false;

	private ProgressDialog progressBox;

	/**
	 * Per-frame times for the stump animation, rebuilt on each wicket.
	 */
	private long[] frameDurations;

	private SharedPreferences prefs;

	/**
	 * Set by loadTextures on small displays; selects the smaller batsman and fireworks sheets and
	 * makes createGameUI scale them up.
	 */
	private boolean miniMode;

	/**
	 * The layout supplies the render surface plus the ingame_ad and belnelorBar views looked up in
	 * onCreate.
	 */
	@Override
	protected int getLayoutID() {
		return R.layout.game;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.adscreenlayout_rendersurfaceview;
	}

	/**
	 * Sets up the ad view, the analytics and crash libraries and Belnelor before the engine loads
	 * anything; the delegate set here can start a challenge game even while another game is
	 * running.
	 */
	@Override
	public void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Lets the window extend past the screen decorations.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		AdView ad = (AdView) findViewById(R.id.ingame_ad);
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();
		ad.loadAd(adRequest);
		BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");
		Census.getInstance().notifyStart(this, "YOUR_COMSCORE_CLIENT_ID",
				"YOUR_COMSCORE_PUBLISHER_SECRET");
		Belnelor.getInstance().setMapAPIKey(
				"YOUR_MAP_API_KEY");
		Belnelor.getInstance().initUI(findViewById(R.id.belnelorBar), this,
				Belnelor.APPMODE_LIVE);
		Belnelor.getInstance().setDelegate(new BelnelorDelegate() {

			// Called by Belnelor with the score to beat and a mode id given as a string.
			@Override
			public void startChallenge(final long score, final String mode_id) {

				// Everything is posted to the UI thread because it shows toasts and changes the
				// game buttons.
				runOnUiThread(new Runnable() {

					public void run() {

						GameActivity.Logger("Start Challenge");
						// Unpauses and empties the game scene on the update thread, so prepareGame
						// (queued after it) can attach everything again for the challenge mode.
						pauseButton.changeState(false);
						onPauseButtonClicked(false);
						runOnUpdateThread(new Runnable() {
							public void run() {
								mScene.clearUpdateHandlers();
								mScene.clearTouchAreas();
								mScene.detachChildren();
							}
						});
						GameActivity.Logger(Belnelor.getInstance()
								.getChallengeScoreObject().toString());
						// An empty username picks the place-capture toast instead of the
						// score-to-beat toast.
						if (!Belnelor.getInstance().getChallengeScoreObject().username
								.equalsIgnoreCase("")) {
							Toast.makeText(GameActivity.this,
									"Your score to beat is " + score,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									GameActivity.this,
									"Set a score to capture "
											+ Belnelor.getInstance()
													.getChallengeScoreObject().place_name,
									Toast.LENGTH_LONG).show();
						}
						// Any exception from pausing, including a null music field after a failed
						// load, is ignored.
						try {
							mOverMusic.pause();
						} catch (Exception e) {
						}
						// Maps the mode id to a wicket count: id 2 gives 3, id 3 gives 5 and any
						// other id gives 1, the values prepareGame accepts.
						int gameMode = 1;
						if (mode_id.equalsIgnoreCase("2")) {
							gameMode = 3;
						} else if (mode_id.equalsIgnoreCase("3")) {
							gameMode = 5;
						}
						final int wickets = gameMode;
						runOnUpdateThread(new Runnable() {
							public void run() {
								prepareGame(wickets);
							}
						});

					}
				});

			}
		});
	}

	/**
	 * Restores full volume on return unless the volume button shows muted; volumeButton is null
	 * until initGame runs, so an early resume changes nothing, and an IllegalStateException from
	 * the managers is ignored.
	 */
	@Override
	public void onResumeGame() {
		Logger("Game Resume");
		if (volumeButton != null && !volumeButton.isDown) {
			try {
				this.mEngine.getSoundManager().setMasterVolume(1);
				this.mEngine.getMusicManager().setMasterVolume(1);
			} catch (IllegalStateException es) {

			}
		}
	}

	/**
	 * Pauses only a running game: batsman must be attached to mScene, true between prepareGame and
	 * the game-over teardown, and the game must not already be paused. Volume is zeroed only when
	 * not muted, so onResumeGame can restore it without losing the user's mute.
	 */
	@Override
	public void onPauseGame() {
		Logger("Game Pause");
		Log.d("Belnelor", "[TurboCricket] Game Pause");
		if (pauseButton != null && batsman.getParent() == mScene
				&& !pauseButton.isDown) {
			pauseButton.changeState(true);
			onPauseButtonClicked(true);
		}
		if (volumeButton != null && !volumeButton.isDown) {
			try {
				this.mEngine.getSoundManager().setMasterVolume(0);
				this.mEngine.getMusicManager().setMasterVolume(0);
			} catch (IllegalStateException es) {

			}
		}
	}

	/**
	 * Landscape full-screen engine with sound and music enabled; the camera spans CAMERA_WIDTH by
	 * CAMERA_HEIGHT and FillResolutionPolicy stretches it to the surface.
	 */
	public Engine onLoadEngine() {

		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		return new Engine(new EngineOptions(true,
				EngineOptions.ScreenOrientation.LANDSCAPE, new FillResolutionPolicy(),
				this.mCamera).setNeedsSound(true).setNeedsMusic(true));
	}

	/**
	 * Loads only what the loading screen needs, the stadium background and a 32 px bold system
	 * font; the game atlases wait for loadTextures.
	 */
	public void onLoadResources() {
		tLibrary = new TextureRegionLibrary(5); // Intial arrayLength = 5;

		this.mBGTexture = new BitmapTextureAtlas(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontTexture = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR);
		this.mFont = new Font(this.mFontTexture, Typeface.create(
				Typeface.DEFAULT_BOLD, Typeface.BOLD), 32, true, 0xFFFFFFFF);

		TextureRegion tr_stadium = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBGTexture, this, "gfx/stadium.png", 0, 0);

		tLibrary.put(TR_STADIUM, tr_stadium);

		// Sound and music files are read from the sfx folder of the assets.
		SoundFactory.setAssetBasePath("sfx/");
		MusicFactory.setAssetBasePath("sfx/");

		// If a file fails to load, the IOException is logged and the fields not yet assigned stay
		// null; later play and pause calls sit in catch-all blocks.
		try {
			this.mBatSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "bat.mp3");
			this.mBatSound.setLooping(false);
			this.mBowledSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "bowled.wav");
			this.mCheerSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "cheer.mp3");
			this.mWicketSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "wicket.mp3");

			this.mTitleMusic = MusicFactory.createMusicFromAsset(
					mEngine.getMusicManager(), this, "title-win.mp3");
			this.mOverMusic = MusicFactory.createMusicFromAsset(
					mEngine.getMusicManager(), this, "lose.mp3");
			this.mTitleMusic.setLooping(true);
			this.mOverMusic.setLooping(true);

		} catch (IOException e) {
			Debug.e(LOG_TAG, e);
		}

		mEngine.getTextureManager().loadTextures(mBGTexture, mFontTexture);
		mEngine.getFontManager().loadFonts(mFont);

	}

	/**
	 * Shows the stadium with the loading overlay and returns at once; a 0.6 s timer first queues
	 * the game atlases and, on a later tick where they are on the GPU, starts initGame.
	 */
	public Scene onLoadScene() {
		this.mScene = new Scene();
		Sprite stadium = new Sprite(0, 0, this.tLibrary.get(TR_STADIUM));
		mScene.setBackground(new SpriteBackground(stadium));
		showLoading(true);
		Logger("Loading Intro Scene");
		// Load the game textures, then wait until they are on the GPU before starting
		mScene.registerUpdateHandler(new TimerHandler(.6f, false,
				new ITimerCallback() {
					public void onTimePassed(final TimerHandler pTimerHandler) {

						// TR_PLAY_BUTTON (the play button) is only filled by loadTextures, so null means
						// this is the first tick. Queue the game atlases and reset the timer to
						// poll again 0.6 s later.
						if (tLibrary.getTiled(TR_PLAY_BUTTON) == null) {
							loadTextures();
							pTimerHandler.reset();
						} else if (mUITexture.isLoadedToHardware()
								&& mUITexture2.isLoadedToHardware()
								&& mBatsman.isLoadedToHardware()) {
							// All three large atlases are on the hardware: clearUpdateHandlers
							// removes this timer too, and initGame runs on the UI thread to build
							// the scenes.
							mScene.clearUpdateHandlers();
							Logger("Textures Loaded");
							GameActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									initGame();
								}
							});

						}

					}
				}));
		return mScene;
	}

	// Load resources only when needed.
	private void loadTextures() {
		// Runs on the update thread from the loading timer. A display 320 wide or less and under
		// 480 high, for example 320x240, sets miniMode; 320x480 does not, since the height test is
		// strict.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		if (width <= 320 && height < 480) {
			miniMode = true;
		}
		Logger(Integer.toString(width) + ":" + Integer.toString(height));
		Logger("Not Loaded Yet");
		// Each font gets its own 256x256 atlas, queued with the others at the end.
		BitmapTextureAtlas mUIFontTexture = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		BitmapTextureAtlas mUIFontTexture2 = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		BitmapTextureAtlas mSBFontTexture = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR);

		this.mUIFont = FontFactory.createFromAsset(mUIFontTexture, this,
				"fonts/aero.ttf", 20, true, 0xFFFFFFFF);
		this.mUIFont2 = FontFactory.createFromAsset(mUIFontTexture2, this,
				"fonts/aero.ttf", 24, true, 0xFFFFFFFF);
		this.mSBFont = FontFactory.createFromAsset(mSBFontTexture, this,
				"fonts/scoreboard.ttf", 42, true, 0xFFFFFFFF);

		// Two 1024x1024 UI sheets; the TextureRegion coordinates below refer to these sheets or to
		// the atlases created after them.
		mUITexture = new BitmapTextureAtlas(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mUITexture2 = new BitmapTextureAtlas(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		mUITexture.addTextureAtlasSource(
				new AssetBitmapTextureAtlasSource(this, "gfx/UI-1024-1.png"),
				0, 0);

		mUITexture2.addTextureAtlasSource(
				new AssetBitmapTextureAtlasSource(this, "gfx/UI-1024-2.png"),
				0, 0);

		final BitmapTextureAtlas mBoundaryLogo = new BitmapTextureAtlas(512,
				512, BitmapTexture.BitmapTextureFormat.RGB_565,
				TextureOptions.REPEATING_BILINEAR);
		final BitmapTextureAtlas mOvers = new BitmapTextureAtlas(512, 512,
				BitmapTexture.BitmapTextureFormat.RGBA_4444,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlas mFireworks;
		TiledTextureRegion ttr_fireworks;

		TiledTextureRegion ttr_batsman;

		final BitmapTextureAtlas mStump = new BitmapTextureAtlas(1024, 1024,
				BitmapTexture.BitmapTextureFormat.RGBA_4444,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// The batsman grid is 8x8 frames: the mini sheet of 800x600 gives 100x75 per frame,
		// against 195x150 from the 1560x1200 sheet; createGameUI scales the mini batsman and
		// fireworks by 2.
		if (miniMode) {
			mBatsman = new BitmapTextureAtlas(1024, 1024,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mBatsman.addTextureAtlasSource(new AssetBitmapTextureAtlasSource(
					this, "gfx/batsman_mini.png"), 0, 0);
			mFireworks = new BitmapTextureAtlas(1024, 1024,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mFireworks.addTextureAtlasSource(new AssetBitmapTextureAtlasSource(
					this, "gfx/fireworks-mini.png"), 0, 0);
			// Fireworks are a 10x7 grid, 70 frames of 96 px here and 192 px in the large sheet;
			// frame 69 is the last, where stopAnimation(69) parks the effect.
			ttr_fireworks = new TiledTextureRegion(mFireworks, 0, 0, 960, 672,
					10, 7);
			ttr_batsman = new TiledTextureRegion(mBatsman, 0, 0, 800, 600, 8, 8);
		} else {
			mBatsman = new BitmapTextureAtlas(2048, 2048,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mBatsman.addTextureAtlasSource(new AssetBitmapTextureAtlasSource(
					this, "gfx/batsman_big.png"), 0, 0);
			mFireworks = new BitmapTextureAtlas(2048, 2048,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mFireworks.addTextureAtlasSource(new AssetBitmapTextureAtlasSource(
					this, "gfx/fireworks.png"), 0, 0);
			ttr_fireworks = new TiledTextureRegion(mFireworks, 0, 0, 1920,
					1344, 10, 7);
			ttr_batsman = new TiledTextureRegion(mBatsman, 0, 0, 1560, 1200, 8,
					8);
		}
		// runs_animation.png fills the top of the stump atlas and stump.png is placed below it
		// from y 512.
		mStump.addTextureAtlasSource(new AssetBitmapTextureAtlasSource(this,
				"gfx/runs_animation.png"), 0, 0);

		TextureRegion tr_howtoplay = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mOvers, this, "gfx/howtoplay.png", 0, 0);

		// Regions are cut at fixed pixel spots of the UI sheets, so moving art inside a sheet
		// means changing these numbers; the 1x2 tiled regions give the button classes two frames
		// each.
		TextureRegion tr_overs_bg = new TextureRegion(mUITexture2, 20, 346,
				606, 306);
		TextureRegion tr_dialog_bg = new TextureRegion(mUITexture2, 20, 20,
				606, 306);
		TiledTextureRegion ttr_crowd = new TiledTextureRegion(mUITexture2, 20,
				672, 800, 284, 1, 2);
		TextureRegion tr_go_title = new TextureRegion(mUITexture, 255, 912,
				252, 34);
		TextureRegion tr_strip = new TextureRegion(mUITexture, 20, 620, 800, 54);
		TextureRegion tr_strip_challenge = new TextureRegion(mUITexture, 157,
				832, 800, 54);
		TextureRegion tr_gog = new TextureRegion(mUITexture, 34, 833, 91, 58);
		TextureRegion tr_new_highscore = new TextureRegion(mUITexture, 20, 695,
				442, 110);
		// tr_ball is kept in a field because createGameUI passes it straight to the Ball
		// constructor.
		tr_ball = new TextureRegion(mUITexture, 4, 4, 12, 12);

		TextureRegion tr_intro = new TextureRegion(mUITexture, 482, 268, 426,
				341);
		TextureRegion tr_runs = new TextureRegion(mUITexture, 901, 164, 104,
				426);

		TiledTextureRegion ttr_one = new TiledTextureRegion(mUITexture, 193,
				156, 159, 100, 1, 2);
		TiledTextureRegion ttr_two = new TiledTextureRegion(mUITexture, 367,
				156, 159, 100, 1, 2);
		TiledTextureRegion ttr_three = new TiledTextureRegion(mUITexture, 539,
				156, 159, 100, 1, 2);

		TextureRegion tr_sb_runs = new TextureRegion(mUITexture, 730, 156, 119,
				72);

		TiledTextureRegion ttr_play = new TiledTextureRegion(mUITexture, 20,
				156, 160, 102, 1, 2);

		TiledTextureRegion ttr_leaderboard = new TiledTextureRegion(mUITexture,
				516, 708, 232, 110, 1, 2);
		TiledTextureRegion ttr_playagain = new TiledTextureRegion(mUITexture,
				250, 20, 174, 102, 1, 2);
		TiledTextureRegion ttr_review = new TiledTextureRegion(mUITexture, 657,
				20, 241, 102, 1, 2);

		TiledTextureRegion ttr_pause = new TiledTextureRegion(mUITexture, 966,
				23, 45, 92, 1, 2);
		TiledTextureRegion ttr_volume = new TiledTextureRegion(mUITexture, 908,
				23, 46, 92, 1, 2);

		TiledTextureRegion ttr_tap = new TiledTextureRegion(mUITexture, 20,
				285, 211, 270, 1, 2);

		// stump.png loads at y 512 of the stump atlas as an 8x4 grid of 32 frames; hitWicket plays
		// frames 0 to 10.
		TiledTextureRegion ttr_stump = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mStump, this, "gfx/stump.png", 0, 512, 8,
						4);

		// Each run animation is one 384x64 row of the stump atlas split into six 64x64 frames, the
		// rows stacked at y 0, 64, 128, 192 and 256.
		TiledTextureRegion ttr_runs_1 = new TiledTextureRegion(mStump, 0, 0,
				384, 64, 6, 1);

		TiledTextureRegion ttr_runs_2 = new TiledTextureRegion(mStump, 0, 64,
				384, 64, 6, 1);

		TiledTextureRegion ttr_runs_3 = new TiledTextureRegion(mStump, 0, 128,
				384, 64, 6, 1);

		TiledTextureRegion ttr_runs_4 = new TiledTextureRegion(mStump, 0, 192,
				384, 64, 6, 1);
		TiledTextureRegion ttr_runs_6 = new TiledTextureRegion(mStump, 0, 256,
				384, 64, 6, 1);

		TextureRegion tr_boundary_strip = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBoundaryLogo, this, "gfx/logos.png", 0, 0);

		// The boundary atlas uses repeating wrap, so widening the region to 800 repeats the logo
		// image across the strip instead of clamping at the atlas edge.
		tr_boundary_strip.setWidth(800);

		// Keys are fixed slots that the create methods read back by name. TR_PLAY_BUTTON also
		// serves as the loaded flag in onLoadScene.
		tLibrary.put(TR_INTRO, tr_intro);
		tLibrary.put(TR_PLAY_BUTTON, ttr_play);
		tLibrary.put(TR_OVERS_BG, tr_overs_bg);
		tLibrary.put(TTR_W_1, ttr_one);
		tLibrary.put(TTR_W_2, ttr_two);
		tLibrary.put(TTR_W_3, ttr_three);
		tLibrary.put(TR_STRIP, tr_strip);
		tLibrary.put(TR_STRIP_CHALLENGE, tr_strip_challenge);
		tLibrary.put(TR_RUNS, tr_runs);
		tLibrary.put(TTR_BATSMAN, ttr_batsman);
		tLibrary.put(TTR_STUMP, ttr_stump);
		tLibrary.put(TR_BALL, tr_ball);
		tLibrary.put(TTR_TAP, ttr_tap);
		tLibrary.put(TR_DIALOG_BG, tr_dialog_bg);
		tLibrary.put(TTR_LEADERBOARD, ttr_leaderboard);
		tLibrary.put(TTR_PLAYAGAIN, ttr_playagain);
		tLibrary.put(TTR_REVIEW, ttr_review);
		tLibrary.put(TTR_CROWD, ttr_crowd);
		tLibrary.put(TR_GOG, tr_gog);
		tLibrary.put(TR_SB_RUNS, tr_sb_runs);
		tLibrary.put(TR_GO_TITLE, tr_go_title);
		tLibrary.put(TTR_FIREWORKS, ttr_fireworks);
		tLibrary.put(TR_NEW_HIGHSCORE, tr_new_highscore);
		tLibrary.put(TR_BOUNDARY_STRIP, tr_boundary_strip);

		// RunsArea
		tLibrary.put(TTR_RUN_1, ttr_runs_1);
		tLibrary.put(TTR_RUN_2, ttr_runs_2);
		tLibrary.put(TTR_RUN_3, ttr_runs_3);
		tLibrary.put(TTR_RUN_4, ttr_runs_4);
		tLibrary.put(TTR_RUN_6, ttr_runs_6);

		tLibrary.put(TTR_PAUSE_BUTTON, ttr_pause);
		tLibrary.put(TTR_VOLUME_BUTTON, ttr_volume);

		// HowToPlay
		tLibrary.put(TR_HOWTOPLAY, tr_howtoplay);

		// Only queues the atlases for upload; the loading timer in onLoadScene checks
		// isLoadedToHardware before the regions are used.
		mEngine.getTextureManager().loadTextures(mUITexture, mUITexture2,
				mOvers, mBatsman, mStump, mUIFontTexture, mUIFontTexture2,
				mSBFontTexture, mFireworks, mBoundaryLogo);

		mEngine.getFontManager().loadFonts(mUIFont, mSBFont, mUIFont2);
	}

	/**
	 * Copies stored scores into scoreMap, taking 0 for each missing preference; must run after
	 * initGame opens prefs.
	 */
	private void getBestScore() {

		scoreMap.put(0, prefs.getInt("career", 0));
		scoreMap.put(1, prefs.getInt("wickets_1", 0));
		scoreMap.put(3, prefs.getInt("wickets_3", 0));
		scoreMap.put(5, prefs.getInt("wickets_5", 0));

	}

	/**
	 * True once showGameMarketPage has run, which keeps the review button hidden from then on.
	 */
	private boolean getReviewButtonStatus() {

		return prefs.getBoolean("review_app", false);

	}

	/**
	 * commit writes synchronously, so the flag is stored before the store page opens.
	 */
	private void setReviewButtonStatus(boolean reviewClicked) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("review_app", reviewClicked);
		editor.commit();

	}

	/**
	 * Only a strictly higher score is saved: with a best of 40, 40 changes nothing, while 41 sets
	 * isNewHighScore, updates currentHighScore and writes wickets_ plus the mode, such as
	 * wickets_3, the key getBestScore reads.
	 */
	private void setBestScore() {

		if (this.runsScored > this.currentHighScore) {

			isNewHighScore = true;
			this.currentHighScore = this.runsScored;

			scoreMap.put(this.wicketsMode, (int) this.runsScored);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("wickets_" + this.wicketsMode, this.runsScored);

			editor.commit();
		}
	}

	/**
	 * Adds score to the career total in key 0, stores it as career and returns the new total; a
	 * total of 250 and a score of 30 gives 280.
	 */
	private int setCareerScore(short score) {

		int totalScore = scoreMap.get(0) + score;

		scoreMap.put(0, totalScore);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("career", totalScore);

		editor.commit();

		return totalScore;
	}

	/**
	 * Runs on the UI thread once the textures are on the GPU. prefs must be opened first because
	 * getBestScore reads it, and initUI must build the scenes before the loading overlay gives way
	 * to the dimmed mask behind the intro.
	 */
	private void initGame() {
		prefs = getSharedPreferences("turbocricket", MODE_PRIVATE);

		this.getBestScore();
		initUI();

		hideLoading();
		showMask();
		showIntro(true);
		// With a Belnelor challenge already active, the wicket menu is skipped and the game starts
		// in the challenge's mode, mapped as in startChallenge.
		if (Belnelor.getInstance().isChallengeModeActive()) {
			String ch_mode_id = Belnelor.getInstance()
					.getChallengeScoreObject().mode_id; // Challenge
														// Mode ID
			int gameMode = 1; // Default is One_Wicket

			if (ch_mode_id.equals("2")) {

				gameMode = 3;
			} else if (ch_mode_id.equals("3")) {

				gameMode = 5;
			}

			prepareGame(gameMode);
		}

	}

	/**
	 * Starts a game; wickets must be 1, 3 or 5, because scoreMap.get is unboxed below. It drops
	 * any child scene, attaches the shared sprites in draw order, resets the counters and plays
	 * the how-to-play card, whose end calls startGame.
	 */
	private void prepareGame(int wickets) {

		mScene.clearChildScene();

		try {
			mTitleMusic.pause();
		} catch (Exception e) {
		}

		hideLoading();

		// Frame 0 shows the stumps standing; the fireworks are parked on their last frame, 69.
		stump.stopAnimation(0);
		// Attach order is draw order, so later children draw over the crowd, boundary and
		// scoreboard.
		mScene.attachChild(boardlogo);
		mScene.attachChild(scoreBoardBox);
		mScene.attachChild(boundarySprite);
		mScene.attachChild(crowd);
		fireworks.stopAnimation(69);
		mScene.attachChild(fireworks);
		mScene.attachChild(bottomStrip);

		// Moves the strip's region to the tr_strip_challenge spot or back to the tr_strip spot;
		// the region object is shared, so the change lasts until the next game.
		if (Belnelor.getInstance().isChallengeModeActive()) {
			isChallengeMode = true;
			bottomStrip.getTextureRegion().setTexturePosition(157, 832);

		} else {
			isChallengeMode = false;
			bottomStrip.getTextureRegion().setTexturePosition(20, 620);

		}

		mScene.attachChild(runsArea);

		mScene.attachChild(batsman);

		mScene.attachChild(stump);

		runOnUpdateThread(new Runnable() {

			public void run() {
				mScene.detachChild(volumeButton);// Remove and readd to keep it
													// at top
				if (pauseButton.hasParent()) {
					// The button may still sit on pauseScene or mScene; detaching it from
					// whichever parent it has means attachChild never receives an entity that
					// already has one.
					pauseButton.detachSelf();
				}
				mScene.attachChild(pauseButton);
				if (volumeButton.hasParent()) {
					volumeButton.detachSelf();
				}
				mScene.attachChild(volumeButton);
			}
		});
		mScene.attachChild(howtoplay);

		// The scoreboard stays hidden until resetBall finds runsScored past scoreBoardTarget.
		scoreBoardBox.setVisible(false);

		mScene.setTouchAreaBindingEnabled(true);

		// Only these three buttons take touches in the game scene; the tap button is a child of
		// bottomStrip but still needs its own registration.
		mScene.registerTouchArea(tapButton);
		mScene.registerTouchArea(volumeButton);
		mScene.registerTouchArea(pauseButton);

		runsScored = 0;
		careerCounted = false;
		wicketsMode = wickets;
		runsText.setText(Short.toString(runsScored));
		wicketsInHand = wicketsMode;

		currentHighScore = scoreMap.get(wicketsMode);

		wicketsText.setText(Integer.toString(wicketsInHand));

		if (Belnelor.getInstance().isChallengeModeActive()) {

			// The challenge score string must hold a whole number or parseLong throws; the best
			// label shows that string instead of the stored best.
			challengedScore = Long.parseLong(Belnelor.getInstance()
					.getChallengeScoreObject().score);
			bestText.setText(Belnelor.getInstance().getChallengeScoreObject().score);

		} else {
			bestText.setText(Integer.toString(currentHighScore));
		}

		// The strip rises from y 480 to 426 and the runs column slides from x 800 to 714, each
		// over one second.
		bottomStrip.registerEntityModifier(new MoveYModifier(1, 480, 426));
		runsArea.registerEntityModifier(new MoveXModifier(1, 800, 714));

		// The card waits 0.8 s, drops from y -210 to 139 in 1 s, holds 2 s and leaves in 0.8 s,
		// 4.6 s in all; the listener then detaches it and calls startGame on the update thread.
		howtoplay.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								mScene.detachChild(howtoplay);
								startGame();
							}
						});
					}

				}, new DelayModifier(0.8f), new MoveYModifier(1,
						-210f, 139f, EaseBackOut.getInstance()),
				new DelayModifier(2),
				new MoveYModifier(0.8f, 139f, -210, EaseBackIn
						.getInstance())));
		// The batsman must be idle for onTapButtonClicked to accept a swing.
		batsman.setState(Batsman.STATE_IDLE);

	}

	/**
	 * Attaches the ball once and gives it exactly one physics handler, since unregistering before
	 * registering keeps a second game from adding another. resetBall then queues the first
	 * delivery, as runsScored is 0 and wicketsInHand is positive.
	 */
	public void startGame() {

		if (ball.hasParent()) {
			ball.detachSelf();
		}
		// Undoes the freeze applied when the previous game ended.
		ball.setIgnoreUpdate(false);
		fireworks.stopAnimation(69);
		scoreBoardTarget = 10;
		isNewHighScore = false;
		showNewHighScore = false;
		showChallengeWin = false;
		this.mScene.attachChild(ball);
		ball.unregisterUpdateHandler(mPhysicsHandler);
		ball.registerUpdateHandler(mPhysicsHandler);
		this.resetBall();

	}

	/**
	 * Turns the ball's height as it reaches the runs column into runs, higher being worth more: y
	 * 50 gives 6, y 100 fails the six test and lands in the four band, y 200 gives 3, y 300 gives
	 * 2 and y 400 gives 1. A y of -10 or less also gives 4, and y 480 or more matches no band,
	 * leaving currentShot at 0.
	 */
	public void updateScore() {

		float ballYPos = ball.getY();

		Logger(Float.toString(ballYPos) + " - " + Float.toString(ball.getX()));

		if (ballYPos > -10 && ballYPos < 75) {
			currentShot = 6;
			// The run sprites animate at 50 ms per frame; fours and sixes also start the crowd,
			// the cheer and the fireworks.
			aRun_6.animate(50, 3);
			fireworks.animate(40, 0);
			try {
				mCheerSound.play();
			} catch (Exception e) {
			}
			crowd.animate(180, 3);

		} else if (ballYPos < 145) {
			currentShot = 4;
			aRun_4.animate(50, 3);
			crowd.animate(180, 3);
			try {
				mCheerSound.play();
			} catch (Exception e) {
			}
			fireworks.animate(40, 0);
		} else if (ballYPos < 222) {
			currentShot = 3;
			aRun_3.animate(50, 3);
		} else if (ballYPos < 302) {
			currentShot = 2;
			aRun_2.animate(50, 3);
		} else if (ballYPos < 480) {
			currentShot = 1;
			aRun_1.animate(50, 3);
		}

		// currentShot is still 0 when no band matched, so the total is then unchanged.
		runsScored += currentShot;

	}

	/**
	 * True when the ball's bounds meet the bat hit box posed by the Batsman update.
	 */
	public boolean checkBatCollision() {
		return ball.collidesWith(dummyBat);
	}

	/**
	 * Ends a delivery: clears currentShot, idles the ball and resets the bat box and physics
	 * handler. It then takes one next step: the high-score banner, the game-over scene when no
	 * wickets remain, or the 1.8 s timer that throws the next ball. Callers are startGame, the
	 * ball update and the banner listener.
	 */
	public void resetBall() {
		currentShot = 0;
		ball.setState(Ball.STATE_IDLE);
		// Text changes are posted to the UI thread.
		this.runOnUiThread(new Runnable() {

			public void run() {
				runsText.setText(Short.toString(runsScored));

				// Score Board Updates

				if (runsScored > scoreBoardTarget) {
					// runsScored 14 against a target of 10 raises the target to 20 and shows 14 on
					// the board; the x of (119 minus the text width) / 2 centres it in the 119 px
					// wide board region.
					scoreBoardTarget = (short) (scoreBoardTarget + 10);
					sb_runs.setText(Short.toString(runsScored));
					sb_runs.setPosition((119 - sb_runs.getWidth()) / 2, 6);
					scoreBoardBox.setVisible(true);
					boardlogo.setVisible(false);
				}

			}
		});

		dummyBat.setRotation(0);
		dummyBat.setInitialPosition();
		mPhysicsHandler.reset();
		// The banner branch comes first, so a record set on the last wicket still shows it; the
		// banner's listener calls resetBall again, and with showNewHighScore now set, that call
		// reaches the game-over branch.
		if (runsScored > currentHighScore && !showNewHighScore) {
			showNewHighScore = true;
			GameActivity.this.runOnUiThread(new Runnable() {

				public void run() {

					showNewHighScore();
				}
			});
		} else if (wicketsInHand == 0) {
			// Removing the physics handler and ignoring updates freezes the ball while the
			// game-over scene shows; startGame undoes both.
			ball.unregisterUpdateHandler(mPhysicsHandler);
			ball.setIgnoreUpdate(true);
			GameActivity.this.runOnUiThread(new Runnable() {

				public void run() {

					showGameOverScene();
				}
			});
		} else {
			// In challenge mode the win toast shows once, the first time runsScored exceeds
			// challengedScore, and play goes on.
			if (isChallengeMode) {

				if (runsScored > challengedScore && !showChallengeWin) {
					showChallengeWin = true;
					GameActivity.this.runOnUiThread(new Runnable() {

						public void run() {
							Log.d("Belnelor",
									"Captured Placename ="
											+ Belnelor
													.getInstance()
													.getChallengeScoreObject().place_name);
							Toast mytoast;
							// A non-empty place name gets the capture message; otherwise a plain
							// win message is shown.
							if (!Belnelor.getInstance()
									.getChallengeScoreObject().place_name
									.equalsIgnoreCase("")) {
								mytoast = Toast
										.makeText(
												GameActivity.this,
												"You have captured "
														+ Belnelor
																.getInstance()
																.getChallengeScoreObject().place_name
														+ "!",
												Toast.LENGTH_SHORT);
							} else {
								mytoast = Toast.makeText(GameActivity.this,
										"You have won the challenge!",
										Toast.LENGTH_SHORT);
							}
							mytoast.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER_VERTICAL, 0, 0);
							mytoast.show();
						}
					});

				}
			}
			// reset restarts the 1.8 s count even if the handler has fired before.
			mScene.registerUpdateHandler(resetTimerHandler);
			resetTimerHandler.reset();

			Logger("Throwing ball" + Float.toString(ball.getY()) + " : "
					+ Float.toString(ball.getX()));

		}

	}

	/**
	 * Called from the Batsman update when the swinging bat box meets the ball. The Y speed depends
	 * on the batting frame at contact: frame 1 gives -800, frames 2 and 3 give -600, and any other
	 * frame, 0 included, gives -300.
	 */
	public void hitBall() {
		batsman.setState(Batsman.STATE_HITBALL);
		ball.setState(Ball.STATE_HIT);

		float velocityY = -600;

		if (batsman.battingFrame >= 1 && batsman.battingFrame <= 3) {
			if (batsman.battingFrame < 2)
				velocityY = -800;
		} else {
			velocityY = -300f;
		}
		// The X speed is reversed and doubled: an incoming -300 becomes 0 - 2 x -300 = 600,
		// sending the ball back to the right.
		mPhysicsHandler.setVelocity(0 - 2 * mPhysicsHandler.getVelocityX(), velocityY);
		try {
			// Stopping first restarts the sound if it is still playing.
			mBatSound.stop();
			mBatSound.play();
		} catch (Exception e) {
		}
	}

	/**
	 * Called once per delivery from the ball update, which first switches the ball to STATE_MISS.
	 * Plays stump frames 0 to 10 at 40 ms each without looping and lowers the wicket count; the
	 * game ends later, when the ball leaves the screen and resetBall sees 0.
	 */
	public void hitWicket() {

		Logger("wicket");
		frameDurations = new long[11];
		Arrays.fill(frameDurations, 40);

		try {
			mBowledSound.play();
			mWicketSound.play();
		} catch (Exception e) {
		}
		stump.animate(frameDurations, 0, 10, false);
		this.wicketsInHand--;
		wicketsText.setText(Integer.toString(this.wicketsInHand));

	}

	/**
	 * Runs on the UI thread from resetBall. The 442 px wide banner starts just off the left edge
	 * at x -442, slides to 198 in 1 s, holds 0.5 s and leaves to 850 in 1 s, 2.5 s in all; it is
	 * then detached on the update thread and resetBall carries the game on.
	 */
	private void showNewHighScore() {
		newHighScore.setPosition(-442, 142);
		mScene.attachChild(newHighScore);
		crowd.animate(180, 3);
		try {
			mCheerSound.play();
		} catch (Exception e) {
		}
		fireworks.animate(40, 0);

		newHighScore.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						GameActivity.this.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								mScene.detachChild(newHighScore);
							}
						});
						resetBall();
					}

				}, new MoveXModifier(1, -442, 198,
						EaseBackOut.getInstance()), new DelayModifier(0.5f),
				new MoveXModifier(1, 198, 850, EaseBackIn.getInstance())));

	}

	/**
	 * Builds every scene once; createGameUI must have run before showIntro, which attaches the
	 * volume button it creates.
	 */
	private void initUI() {

		createIntroScene();

		createWicketsScene();

		createGameOverScene();

		createGameUI();

	}

	/**
	 * The intro starts hidden; showIntro positions and reveals it.
	 */
	private void createIntroScene() {
		introScene = new Scene();
		introLogo = new Sprite(198, 85, tLibrary.get(TR_INTRO));

		playButton = new TiledSpriteButton(320, 410, 160, 52,
				tLibrary.getTiled(TR_PLAY_BUTTON));
		introScene.attachChild(introLogo);
		introScene.attachChild(playButton);
		// The play button leads to the wicket menu via onPlayButtonClicked.
		playButton.setOnClickListener(new ShapeOnClickListener() {

			public void onClick(final Shape pSender) {
				GameActivity.this.onPlayButtonClicked();
			}
		});
		introScene.setTouchAreaBindingEnabled(true);
		introScene.registerTouchArea(playButton);
		introScene.setBackgroundEnabled(false);
		introScene.setVisible(false);

	}

	/**
	 * The three items report MENU_ONE_WICKET, MENU_TWO_WICKET and MENU_THREE_WICKET to
	 * onMenuItemClicked, which starts 1, 3 or 5 wickets.
	 */
	private void createWicketsScene() {
		this.wicketsScene = new MenuScene(this.mCamera);
		this.wicketsScene.setPosition(0, 0);

		this.wicketsScene.setMenuAnimator(new DirectMenuAnimator(1.0f));

		Sprite oversBG = new Sprite(97, 87, tLibrary.get(TR_OVERS_BG));
		this.wicketsScene.attachChild(oversBG);

		MenuButtonItem overs_1 = new MenuButtonItem(MENU_ONE_WICKET,
				tLibrary.getTiled(TTR_W_1));
		this.wicketsScene.addMenuItem(overs_1);
		overs_1.setPosition(128, 282);

		MenuButtonItem overs_2 = new MenuButtonItem(MENU_TWO_WICKET,
				tLibrary.getTiled(TTR_W_2));
		this.wicketsScene.addMenuItem(overs_2);
		overs_2.setPosition(320, 282);

		MenuButtonItem overs_3 = new MenuButtonItem(MENU_THREE_WICKET,
				tLibrary.getTiled(TTR_W_3));
		this.wicketsScene.addMenuItem(overs_3);
		overs_3.setPosition(512, 282);

		this.wicketsScene.setBackgroundEnabled(false);
		this.wicketsScene.setOnMenuItemClickListener(this);

	}

	/**
	 * Built once; setGameOverTitle and showGameOverScene change the title and message each game,
	 * and updateGameOverButtons moves and hides the buttons.
	 */
	private void createGameOverScene() {

		this.gameOverScene = new MenuScene(this.mCamera);
		this.gameOverScene.setPosition(0, 0);

		this.gameOverScene.setMenuAnimator(new DirectMenuAnimator(1.0f));

		Sprite dialogBG = new Sprite(97.5f, 87, tLibrary.get(TR_DIALOG_BG));
		gameOverTitle = new Sprite(0, 0, tLibrary.get(TR_GO_TITLE));
		this.gameOverScene.attachChild(dialogBG);
		this.gameOverScene.attachChild(gameOverTitle);

		review_menu = new MenuButtonItem(MENU_REVIEW,
				tLibrary.getTiled(TTR_REVIEW));

		this.gameOverScene.addMenuItem(review_menu);

		play_again_menu = new MenuButtonItem(MENU_PLAY_AGAIN,
				tLibrary.getTiled(TTR_PLAYAGAIN));

		this.gameOverScene.addMenuItem(play_again_menu);

		leaderboard_menu = new MenuButtonItem(MENU_LEADERBOARD,
				tLibrary.getTiled(TTR_LEADERBOARD));

		this.gameOverScene.addMenuItem(leaderboard_menu);

		// Default three-button layout, also restored by updateGameOverButtons when the review
		// button shows.
		review_menu.setPosition(82.5f, 367);

		play_again_menu.setPosition(323.5f, 367);

		leaderboard_menu.setPosition(497.5f, 367);

		this.gameOverScene.setBackgroundEnabled(false);
		this.gameOverScene.setOnMenuItemClickListener(this);

	}

	/**
	 * Creates the gameplay sprites, the Batsman and Ball subclasses with their per-frame rules,
	 * the buttons and the delivery timer. Nothing is attached to mScene here; prepareGame and
	 * showIntro do that.
	 */
	private void createGameUI() {

		howtoplay = new Sprite(200, -210, tLibrary.get(TR_HOWTOPLAY));
		bottomStrip = new Sprite(0, 480, tLibrary.get(TR_STRIP));
		// The last argument sets the most characters each text can show: 5 for runs and best, 4
		// for wickets and 6 for the scoreboard.
		runsText = new ChangeableText(86, 16, this.mUIFont, "0", 5);
		wicketsText = new ChangeableText(323, 16, this.mUIFont, "0", 4);
		bestText = new ChangeableText(491, 16, this.mUIFont, "0", 5);
		sb_runs = new ChangeableText(30, 6, this.mSBFont, "24", 6);

		scoreBoardBox = new Sprite(418, 140, tLibrary.get(TR_SB_RUNS));

		runsArea = new Sprite(800, 0, tLibrary.get(TR_RUNS));

		fireworks = new AnimatedSprite(430, 97, tLibrary.getTiled(TTR_FIREWORKS));
		newHighScore = new Sprite(198, 142, tLibrary.get(TR_NEW_HIGHSCORE));
		// Drawn at 800x20 from the widened repeating region.
		boundarySprite = new Sprite(0, 293, 800, 20, tLibrary.get(TR_BOUNDARY_STRIP));

		aRun_1 = new AnimatedSprite(27, 317, tLibrary.getTiled(TTR_RUN_1));
		aRun_2 = new AnimatedSprite(35, 229, tLibrary.getTiled(TTR_RUN_2));
		aRun_3 = new AnimatedSprite(30, 150, tLibrary.getTiled(TTR_RUN_3));
		aRun_4 = new AnimatedSprite(15, 78, tLibrary.getTiled(TTR_RUN_4));
		aRun_6 = new AnimatedSprite(-12, 8, tLibrary.getTiled(TTR_RUN_6));
		crowd = new AnimatedSprite(0, 151, tLibrary.getTiled(TTR_CROWD));

		boardlogo = new Sprite(430, 147, tLibrary.get(TR_GOG));

		// Children move with their parent, so the run sprites slide in with runsArea and the
		// counters and tap button ride on bottomStrip.
		runsArea.attachChild(aRun_1);
		runsArea.attachChild(aRun_2);
		runsArea.attachChild(aRun_3);
		runsArea.attachChild(aRun_4);
		runsArea.attachChild(aRun_6);

		scoreBoardBox.attachChild(sb_runs);

		GameActivity.this.bottomStrip.attachChild(runsText);

		GameActivity.this.bottomStrip.attachChild(wicketsText);
		GameActivity.this.bottomStrip.attachChild(bestText);

		// Overrides the update so each frame maps the batsman's pose onto the bat hit box and
		// tests for contact during a swing.
		batsman = new Batsman(72, 264, tLibrary.getTiled(TTR_BATSMAN)) {

			@Override
			protected void onManagedUpdate(float pSecondsElapsed) {
				super.onManagedUpdate(pSecondsElapsed);
				// Tiles 56 to 63, the last row of the 8x8 sheet, are batting frames 0 to 7; tile
				// 58 gives battingFrame 2 and the rotation and offset stored in bat at index 2.
				// Any earlier tile sets -1.
				if (this.getCurrentTileIndex() > 55) {
					battingFrame = (short) (this.getCurrentTileIndex() - 56);

					batObject batObj = bat.get(battingFrame);
					dummyBat.setRotation(batObj.mR);
					dummyBat.setPosition(batObj.mX, batObj.mY);
				} else
					battingFrame = -1;

				// Contact is tested only in STATE_BAT; hitBall switches to STATE_HITBALL, so one
				// swing hits the ball once.
				if (batsman.state == Batsman.STATE_BAT) {
					if (GameActivity.this.checkBatCollision()) {
						GameActivity.this.hitBall();
					}
				}
			}

		};

		// Scaling by 2 from the top-left corner brings the 100x75 mini frames to 200x150, close to
		// the large sheet's 195x150.
		if (miniMode) {
			batsman.setScaleCenter(0, 0);
			batsman.setScale(2f);
			fireworks.setScale(2f);
		}
		stump = new AnimatedSprite(-38, 293, tLibrary.getTiled(TTR_STUMP));

		// Stumps box, 8 wide and 60 high at (53, 340).
		dummyStumps = new Rectangle(53, 340, 8, 60);

		dummyBat = new Rectangle(0, 0, 52.5f, 15);
		// The box turns about its top-left corner, the point placed by setPosition in the Batsman
		// update.
		dummyBat.setRotationCenter(0, 0);

		// A negative y puts the tap button above the top of the strip it is attached to.
		tapButton = new TiledSpriteButton(577, -81, 211, 135,
				tLibrary.getTiled(TTR_TAP));
		tapButton.setOnClickListener(new ShapeOnClickListener() {

			public void onClick(Shape pSender) {
				GameActivity.this.onTapButtonClicked();
			}
		});

		bottomStrip.attachChild(tapButton);

		pauseScene = new Scene();

		pauseButton = new TiledSpriteToggleButton(6, 58, 45f, 46f,
				tLibrary.getTiled(TTR_PAUSE_BUTTON));
		volumeButton = new TiledSpriteToggleButton(6, 6, 46f, 46f,
				tLibrary.getTiled(TTR_VOLUME_BUTTON));
		// Each toggle passes its new isDown state, so the handlers receive true for paused or
		// muted.
		pauseButton.setOnClickListener(new ShapeOnClickListener() {

			public void onClick(Shape pSender) {
				GameActivity.this
						.onPauseButtonClicked(pauseButton.isDown);
			}
		});
		volumeButton.setOnClickListener(new ShapeOnClickListener() {

			public void onClick(Shape pSender) {
				GameActivity.this
						.onVolumeButtonClicked(volumeButton.isDown);
			}
		});

		// Throws a delivery: unregisters itself, hides the scoreboard, stands the stumps up,
		// places the ball at (850, 250) and takes velocities from getRandomDelivery for the
		// current wicket mode.
		resetBallTimer = new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {

				mScene.unregisterUpdateHandler(pTimerHandler);
				scoreBoardBox.setVisible(false);
				boardlogo.setVisible(true);
				stump.stopAnimation(0);
				ball.setPosition(850, 250);
				ball.setState(Ball.STATE_THROW);

				deliveryObject delivery = ball
						.getRandomDelivery(wicketsMode);
				mPhysicsHandler.setVelocity(delivery.velocityX, delivery.velocityY);

				// Kept for the bounce rule in the ball update.
				mBallVelocityX = mPhysicsHandler.getVelocityX();
				mBallVelocityY = mPhysicsHandler.getVelocityY();
				Logger("throwing Ball " + mBallVelocityX + " - "
						+ mBallVelocityY);

			}
		};
		// Not auto-repeating; resetBall registers and resets it for each delivery.
		resetTimerHandler = new TimerHandler(1.8f, resetBallTimer);

		// The ball's update holds the game rules: bounce, stump hit, leaving the screen and
		// scoring. None of them run while it is STATE_IDLE.
		ball = new Ball(850, 250, tr_ball) {

			@Override
			public void onManagedUpdate(final float pSecondsElapsed) {
				super.onManagedUpdate(pSecondsElapsed);

				if (state != Ball.STATE_IDLE) {

					// Bounce off the pitch
					if (mY > 392) {

						// Checked every frame while below y 392, so the velocity is set again each
						// frame until the ball rises back above that line.
						mPhysicsHandler.setVelocityY(-0.7f * mBallVelocityY);

					}

					// Check for the ball hitting the stumps
					if (state == Ball.STATE_THROW && mX < 68) {
						// Only a thrown ball left of x 68 can hit the stumps; STATE_MISS ends this
						// check, so hitWicket runs once per delivery.
						if (ball.collidesWith(dummyStumps)) {

							ball.setState(Ball.STATE_MISS);

							GameActivity.this.hitWicket();

						}
					}

					// Ball went past the batsman and off screen
					if (mX < -80) {

						// A missed or unhit ball that passes x -80 ends the delivery.
						ball.setState(Ball.STATE_IDLE);
						batsman.setState(Batsman.STATE_IDLE);
						GameActivity.this.resetBall();

					}

					if (batsman.state == Batsman.STATE_HITBALL
							&& ball.state == Ball.STATE_HIT) {

						// A hit ball is scored when it first passes x 715, by the runs column at x
						// 714; once a band matches, currentShot is non-zero and stops further
						// calls.
						if (currentShot == 0 && mX > 715) {

							GameActivity.this.updateScore();

						}
						// Past x 850 the hit ball has left the screen and the delivery ends.
						if (mX > 850) {
							batsman.setState(Batsman.STATE_IDLE);
							ball.setState(Ball.STATE_IDLE);
							GameActivity.this.resetBall();
						}
					}
				}
			}

		};

		// The ball starts idle, so its update rules wait for the first delivery.
		ball.setState(Ball.STATE_IDLE);

		mPhysicsHandler = new PhysicsHandler(ball);

	}

	/**
	 * Hides the overlay without detaching it.
	 */
	private void hideLoading() {
		loadingBox.setVisible(false);
	}

	/**
	 * Dims the scene with the overlay but no text.
	 */
	private void showMask() {

		showLoading(false);

	}

	/**
	 * Rebuilds the 60% black overlay whenever it is missing or no longer a child of mScene, as
	 * after showGameOverScene clears the scene, then shows it with or without the centred loading
	 * text.
	 */
	private void showLoading(boolean withText) {
		if (loadingBox == null || loadingBox.getParent() != this.mScene) {
			loadingBox = null;
			loadingBox = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

			loadingBox.setColor(0, 0, 0, 0.6f);
			loadingBox.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			this.mScene.attachChild(loadingBox);
			loadingText = new Text(0, 0, this.mFont, "Loading...",
					HorizontalAlign.CENTER);
			// Centres the text: 160 px of text on an 800 px wide camera starts at x 320.
			loadingText.setPosition((CAMERA_WIDTH - loadingText.getWidth()) / 2,
					(CAMERA_HEIGHT - loadingText.getHeight()) / 2);

			loadingBox.attachChild(loadingText);
		}
		loadingBox.setVisible(true);
		if (!withText)
			loadingText.setVisible(false);
		else
			loadingText.setVisible(true);
	}

	/**
	 * Places the intro one camera width off the left edge and sets it as mScene's child scene;
	 * when animated, a 1 s timer that unregisters itself on its first tick starts a 1 s slide to x
	 * 0. Also starts the title music and puts the volume button on mScene.
	 */
	private void showIntro(boolean isAnimated) {
		Logger("Start Intro Animation");
		introScene.setPosition(-CAMERA_WIDTH, 0);

		mScene.setChildScene(introScene);

		if (isAnimated)
			mScene.registerUpdateHandler(new TimerHandler(1.0f, true,
					new ITimerCallback() {
						public void onTimePassed(
								final TimerHandler pTimerHandler) {

							mScene.unregisterUpdateHandler(pTimerHandler);
							introScene.registerEntityModifier(new MoveXModifier(
									1, -CAMERA_WIDTH, 0, EaseBackOut.getInstance()));

						}
					}));

		try {
			mTitleMusic.play();
		} catch (Exception e) {
		}
		introScene.setVisible(true);
		// The volume button has no parent at this point, as showIntro is called only from
		// initGame.
		mScene.attachChild(volumeButton);
		mScene.registerTouchArea(volumeButton);
	}

	private void showWicketsScene() {
		Logger("Show Wickets Scene");
		mScene.setChildScene(wicketsScene);
	}

	/**
	 * Runs on the UI thread from resetBall. Clears the game scene on the update thread, picks a
	 * title and message from the score and the stored best, shows the dialog as mScene's child
	 * scene and passes the score to Belnelor.
	 */
	private void showGameOverScene() {
		Logger("Show GameOver Scene");
		runOnUpdateThread(new Runnable() {
			public void run() {
				// Scene teardown runs on the update thread.
				mScene.clearUpdateHandlers();
				mScene.clearTouchAreas();
				mScene.detachChildren();
				showLoading(false);

			}
		});

		try {
			mOverMusic.play();
		} catch (Exception e) {
		}
		Belnelor.getInstance().showBelnelorBar();

		// Buttons are arranged before the dialog becomes the child scene.
		updateGameOverButtons();

		String wck;

		// Singular or plural words for the message; run2 is set below, after setBestScore may have
		// changed the best.
		if (wicketsMode == 1) {
			wck = "wicket";
		} else {
			wck = "wickets";
		}
		String run;
		if (runsScored == 1) {
			run = "run";
		} else {
			run = "runs";
		}
		String run2;
		if (currentHighScore == 1) {
			run2 = "run";
		}
		String goText;

		// A best of 0 means no saved score for this mode: under 10 runs gets TITLE_WHOOPS, 10 to
		// 20 gets TITLE_CMON and above 20 gets TITLE_WELLDONE with the now-stored best.
		// setBestScore runs first, so a first game of 35 shows a best of 35.
		if (currentHighScore == 0) { // No High Score for this mode.
			setBestScore();
			if (currentHighScore == 1) {
				run2 = "run";
			} else {
				run2 = "runs";
			}

			if (runsScored < 10) {
				setGameOverTitle(TITLE_WHOOPS);
				goText = "You've made "
						+ runsScored
						+ " "
						+ run
						+ ".\n\n That's rather low, why not try again?";
			} else if (runsScored <= 20) {
				setGameOverTitle(TITLE_CMON);
				goText = "You've made "
						+ runsScored
						+ " "
						+ run
						+ ".\n\n You can easily do better than this!";
			} else if (runsScored >= 100) {
				setGameOverTitle(TITLE_WELLDONE);
				goText = "You've made " + runsScored + " " + run
						+ ".\n\n Your best score with " + wicketsMode + " "
						+ wck + " is " + currentHighScore + " " + run2 + ".";

			} else {
				setGameOverTitle(TITLE_WELLDONE);
				goText = "You've made " + runsScored + " " + run
						+ ".\n\n Your best score with " + wicketsMode + " "
						+ wck + " is " + currentHighScore + " " + run2 + ".";
			}
		} else {
			// With an earlier best, 20 runs or fewer gets TITLE_WHOOPS with the best; otherwise
			// isNewHighScore, set by setBestScore just above, chooses TITLE_NEWHIGHSCORE over
			// TITLE_WELLDONE. With a best of 30, 45 runs gives the new-high-score text and 25 runs
			// gives well done with a best of 30.
			setBestScore();
			if (currentHighScore == 1) {
				run2 = "run";
			} else {
				run2 = "runs";
			}

			if (runsScored <= 20) {
				setGameOverTitle(TITLE_WHOOPS);
				goText = "You've made " + runsScored + " " + run
						+ ".\n\nThat's rather low, why not try again?\n"
						+ " Your best score with " + wicketsMode + " " + wck
						+ " is " + currentHighScore + " " + run2 + ".";

			} else if (!isNewHighScore) {
				setGameOverTitle(TITLE_WELLDONE);
				goText = "You've made " + runsScored + " " + run
						+ ".\n\n Your best score with " + wicketsMode + " "
						+ wck + " is " + currentHighScore + " " + run2 + ".";
			} else {
				setGameOverTitle(TITLE_NEWHIGHSCORE);
				goText = "You've made " + runsScored + " " + run
						+ ".\n\n This is your highest score,\n"
						+ " when batting with " + wicketsMode + " " + wck + "!";
			}
		}
		// A Text keeps its string, so the old message is detached and a new one built each game.
		if (gameOverText != null && gameOverText.getParent() == gameOverScene) {
			gameOverScene.detachChild(gameOverText);
			gameOverText = null;
		}
		gameOverText = new Text(0, 0, mUIFont2, goText, HorizontalAlign.CENTER);

		gameOverScene.attachChild(gameOverText);
		// Centres within the 605 px dialog span starting at x 97.5: a 405 px text lands at (605 -
		// 405) / 2 + 97.5 = 197.5.
		gameOverText.setPosition(
				((605 - gameOverText.getWidth()) / 2) + 97.5f, 195);

		gameOverTitle.setPosition(
				((605 - gameOverTitle.getWidth()) / 2) + 97.5f, 118);

		mScene.setChildScene(gameOverScene);
		// Queued after the teardown above, so the volume button is not detached again.
		runOnUpdateThread(new Runnable() {
			public void run() {
				if (volumeButton.hasParent()) {
					volumeButton.detachSelf();
				}
				mScene.attachChild(volumeButton);
				mScene.registerTouchArea(volumeButton);
			}
		});
		// Mode id for Belnelor, the reverse of the startChallenge mapping: 1 wicket gives 1, 3
		// gives 2 and any other count gives 3.
		String gameMode = "3";
		if (wicketsMode == 1)
			gameMode = "1";
		else if (wicketsMode == 3)
			gameMode = "2";

		if (Belnelor.getInstance().isChallengeModeActive()) {
			if (progressBox != null && progressBox.isShowing()) {
			}
		}

		// Called on every game over, challenge or not.
		Belnelor.getInstance().updateScore(runsScored, gameMode);

	}

	/**
	 * Runs on the UI thread, posted by showLeaderBoard.
	 */
	private void submitScore(short score) {
		// The career total grows by this game's runs on the first press of the leaderboard button.
		long careerTotal = careerCounted ? scoreMap.get(0) : setCareerScore(score);
		careerCounted = true;
		if (wicketsMode == 1) {

		} else {
			if (wicketsMode != 3) {

			}
		}

		Log.i("Game Activity", "Submiting score");
		Belnelor.getInstance().doScoreCheckin();

	}

	/**
	 * Called from the leaderboard menu item; the submission is posted to the UI thread.
	 */
	public void showLeaderBoard() {
		if (progressBox != null && progressBox.isShowing()) {
		}
		GameActivity.this.runOnUiThread(new Runnable() {

			public void run() {
				submitScore(runsScored);
			}
		});

	}

	/**
	 * Points the shared title region at one of four spots in the UI sheet and sizes both region
	 * and sprite to match, so the image draws at its own size; any value other than the three
	 * named styles gets the 475x40 region at (380, 966).
	 */
	public void setGameOverTitle(int titleStyle) {

		if (titleStyle == TITLE_WHOOPS) {
			gameOverTitle.getTextureRegion().setTexturePosition(20, 912);
			gameOverTitle.getTextureRegion().setWidth(200);
			gameOverTitle.getTextureRegion().setHeight(34);
			gameOverTitle.setWidth(200);
			gameOverTitle.setHeight(34);
		} else if (titleStyle == TITLE_WELLDONE) {
			gameOverTitle.getTextureRegion().setTexturePosition(255, 912);
			gameOverTitle.getTextureRegion().setWidth(252);
			gameOverTitle.getTextureRegion().setHeight(34);
			gameOverTitle.setWidth(252);
			gameOverTitle.setHeight(34);
		} else if (titleStyle == TITLE_NEWHIGHSCORE) {
			gameOverTitle.getTextureRegion().setTexturePosition(20, 966);
			gameOverTitle.getTextureRegion().setWidth(301);
			gameOverTitle.getTextureRegion().setHeight(40);
			gameOverTitle.setWidth(301);
			gameOverTitle.setHeight(40);
		} else {
			gameOverTitle.getTextureRegion().setTexturePosition(380, 966);
			gameOverTitle.getTextureRegion().setWidth(475);
			gameOverTitle.getTextureRegion().setHeight(40);
			gameOverTitle.setWidth(475);
			gameOverTitle.setHeight(40);

		}

	}

	private void updateGameOverButtons() {

		// If challenge mode pressed, do not show leaderboards..
		// Simply show play again..
		if (!Belnelor.getInstance().isChallengeModeActive()) {
			leaderboard_menu.setVisible(true);
			// The review button appears only for 100 runs or more outside challenge mode, until the
			// store page was opened once. Touch areas are cleared and re-registered so hidden
			// buttons cannot be tapped.
			if (runsScored < 100 || getReviewButtonStatus()) {

				review_menu.setVisible(false);

				// Without the review button the other two close up, at 203.5 and 377.5 instead of
				// 323.5 and 497.5.
				play_again_menu.setPosition(203.5f, 367);

				leaderboard_menu.setPosition(377.5f, 367);
				gameOverScene.clearTouchAreas();
				gameOverScene.registerTouchArea(play_again_menu);
				gameOverScene.registerTouchArea(leaderboard_menu);

			} else {
				review_menu.setVisible(true);

				review_menu.setPosition(82.5f, 367);

				play_again_menu.setPosition(323.5f, 367);

				leaderboard_menu.setPosition(497.5f, 367);
				gameOverScene.clearTouchAreas();
				gameOverScene.registerTouchArea(review_menu);

				gameOverScene.registerTouchArea(play_again_menu);
				gameOverScene.registerTouchArea(leaderboard_menu);
			}
		} else {

			// Challenge games offer only play again, centred at 337.5.
			review_menu.setVisible(false);
			leaderboard_menu.setVisible(false);
			play_again_menu.setPosition(337.5f, 367);
			gameOverScene.clearTouchAreas();
			gameOverScene.registerTouchArea(play_again_menu);

		}

	}

	/**
	 * The flag is saved before the store opens, so the review button stays hidden even when no app
	 * can open the link and the ActivityNotFoundException is ignored.
	 */
	private void showGameMarketPage() {
		setReviewButtonStatus(true);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri
				.parse("market://details?id=com.selvevel.android.turbocricketpro"));
		try {
			startActivity(i);
		} catch (android.content.ActivityNotFoundException e) {
		}

	}

	/**
	 * Replaces the intro with the wicket menu.
	 */
	private void onPlayButtonClicked() {
		mScene.clearChildScene();
		this.showWicketsScene();
	}

	/**
	 * Receives the toggle's new isDown; true mutes both sound and music.
	 */
	private void onVolumeButtonClicked(boolean isMute) {
		if (isMute) {
			this.mEngine.getSoundManager().setMasterVolume(0);
			this.mEngine.getMusicManager().setMasterVolume(0);
		} else {
			this.mEngine.getSoundManager().setMasterVolume(1);
			this.mEngine.getMusicManager().setMasterVolume(1);
		}

	}

	/**
	 * Pausing moves the two buttons onto pauseScene and sets it as a child scene modal for update
	 * and touch but not draw, so the game stays visible but frozen and only those buttons react.
	 * Resuming clears it and puts both buttons back on mScene; each branch also shows or hides the
	 * Belnelor bar.
	 */
	private void onPauseButtonClicked(boolean isPaused) {

		if (isPaused) {

			runOnUpdateThread(new Runnable() {

				public void run() {
					pauseButton.detachSelf();
					volumeButton.detachSelf();
					mScene.setChildScene(pauseScene, false, true, true);
					pauseScene.setBackgroundEnabled(false);
					pauseScene.registerTouchArea(pauseButton);
					pauseScene.attachChild(pauseButton);
					pauseScene.registerTouchArea(volumeButton);
					pauseScene.attachChild(volumeButton);
				}
			});
			Belnelor.getInstance().showBelnelorBar();

		} else {
			runOnUpdateThread(new Runnable() {

				public void run() {
					pauseScene.clearTouchAreas();
					pauseButton.detachSelf();
					volumeButton.detachSelf();
					mScene.clearChildScene();
					mScene.attachChild(pauseButton);
					mScene.attachChild(volumeButton);
				}
			});
			Belnelor.getInstance().hideBelnelorBar();

		}

	}

	/**
	 * A swing starts only while a thrown ball is on its way and the batsman is idle, so taps
	 * during a swing or between deliveries do nothing.
	 */
	private void onTapButtonClicked() {
		if (ball != null && batsman.state == Batsman.STATE_IDLE
				&& ball.state == Ball.STATE_THROW) {
			batsman.setState(Batsman.STATE_BAT);
		}

	}

	/**
	 * Shared handler for the wicket menu and the game-over dialog; returns false for any other
	 * item id.
	 */
	public boolean onMenuItemClicked(final MenuScene pMenuScene,
			final IMenuItem pMenuItem, final float pMenuItemLocalX,
			final float pMenuItemLocalY) {

		boolean handled = true;
		switch (pMenuItem.getID()) {
		case MENU_ONE_WICKET:

			prepareGame(1);
			break;
		case MENU_TWO_WICKET:
			prepareGame(3);

			break;
		case MENU_THREE_WICKET:
			prepareGame(5);
			break;
		case MENU_REVIEW:
			showGameMarketPage();
			break;

		case MENU_PLAY_AGAIN:

			// Play again returns to the wicket menu rather than straight into a game.
			mScene.clearChildScene();
			Belnelor.getInstance().hideBelnelorBar();
			try {
				mOverMusic.pause();
				mTitleMusic.play();
			} catch (Exception e) {
			}

			showWicketsScene();

			break;
		case MENU_LEADERBOARD:
			try {
				mOverMusic.pause();
			} catch (Exception e) {
			}
			this.showLeaderBoard();

			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	public void onLoadComplete() {
		Logger("Load Complete");
	}

	/**
	 * The Flurry session opened here is closed in onStop.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		FlurryAgent.onStartSession(this,
				FLURRY_CODE);
	}

	@Override
	protected void onStop() {

		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Static so the anonymous callbacks can log under LOG_TAG.
	 */
	public static void Logger(String message) {
		Log.i(LOG_TAG, message);
	}

	/**
	 * Asks before quitting; Yes clears any Belnelor challenge and finishes the activity, while No
	 * only closes the dialog.
	 */
	@Override
	public void onBackPressed() {

		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("Are you sure you want to quit?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Belnelor.getInstance().clearChallenge();
								finish();
							}
						}).setNegativeButton("No", null).show();
	}

}
