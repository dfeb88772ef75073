/*
 * Plays GameActivity to its game-over scene and checks the per-mode best stored in the
 * turbocricket preferences, the game-over text, the number of new-high-score banners and the
 * game-over buttons. playToGameOver swings at a close thrown ball only while runs are below a
 * limit, which lets a test aim for a low or a high score. It ticks until menu item 5 appears. Each
 * test seeds the preferences first, so stored values can be compared before and after the game.
 */
package com.selvevel.android.turbocricketpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.belnelor.ScoreCheckinActivity;

/** Game over (best per mode, new-high-score banner) and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("turbocricket",
			Context.MODE_PRIVATE);
	/**
	 * Counts banners across the whole test. A banner that stays up for many ticks counts once,
	 * because only a change from hidden to shown adds one.
	 */
	private int banners;

	/** Plays until the game-over scene, swinging at each ball while the runs are below swingBelow. */
	private void playToGameOver(GameActivity game, int swingBelow) {
		boolean bannerShown = false;
		for (int i = 0; i < 60000 && Play.menuItem(game, 5) == null; i++) {
			Ball ball = Play.find(game, Ball.class);
			// A touch at (680, 400) swings only at a thrown ball with x ≤ 400 and only while runs
			// are below swingBelow, so a limit of 0 never swings.
			if (GamePlayTest.runs(game) < swingBelow && ball != null && ball.state == Ball.STATE_THROW && ball.getX() <= 400)
				game.getEngine().onTouch(680, 400);
			Play.tick(game, 0.01f, 0.01f);
			boolean shown = false;
			Scene scene = game.getEngine().getScene();
			for (int c = 0; c < scene.getChildCount(); c++)
				shown |= scene.getChild(c) instanceof Shape && ((Shape) scene.getChild(c)).getWidth() == 442;
			if (shown && !bannerShown) banners++;
			bannerShown = shown;
		}
		Play.tick(game, 0.05f);
	}

	private static String gameOverText(GameActivity game) {
		// Reads the first Text found in the scene's child scene.
		return Play.find(game.getEngine().getScene().getChildScene(), Text.class).getText();
	}

	@Test
	public void gameOverSavesTheNewBestOfItsModeAfterOneBanner() {
		// wickets_1 and wickets_3 hold the bests for modes 1 and 3. Seeding mode 3 with 50 shows
		// that only the key of the mode played changes.
		prefs.edit().putInt("wickets_1", 5).putInt("wickets_3", 50).commit();
		GameActivity game = GamePlayTest.game(1);
		assertEquals("runs 0 wickets 1 best 5", Play.status(game));
		playToGameOver(game, 12);
		int runs = prefs.getInt("wickets_1", 0);
		assertTrue(runs >= 12);
		assertEquals(1, banners);
		assertEquals(50, prefs.getInt("wickets_3", 0));
		// The new score replaced the seeded 5, so the best quoted in the text equals this game's
		// runs.
		assertEquals("You've made " + runs + " runs.\n\nThat's rather low, why not try again?\n Your best score with 1 wicket is "
				+ runs + " runs.", gameOverText(game));
		// The scene's last child must be the volume toggle button.
		IEntity volume = game.getEngine().getScene().getChild(game.getEngine().getScene().getChildCount() - 1);
		assertTrue(volume instanceof TiledSpriteToggleButton);
	}

	@Test
	public void lowerScoreKeepsTheBest() {
		prefs.edit().putInt("wickets_3", 50).commit();
		GameActivity game = GamePlayTest.game(3);
		Play.tick(game, 4.7f);
		// Placing the ball at (720, 20) before updateScore is expected to give 6 runs. Three
		// hitWicket calls then end the 3-wicket game, and since 6 is below 50 the best stays 50.
		Play.find(game, Ball.class).setPosition(720, 20);
		game.updateScore();
		for (int i = 0; i < 3; i++) game.hitWicket();
		game.resetBall();
		Play.tick(game, 0.05f);
		assertEquals(50, prefs.getInt("wickets_3", 0));
		assertEquals("You've made 6 runs.\n\nThat's rather low, why not try again?\n Your best score with 3 wickets is 50 runs.",
				gameOverText(game));
	}

	@Test
	public void gameOverButtonsReviewLeaderboardAndPlayAgain() {
		// career starts at 10, so the check-in is expected to raise it to 10 + runs.
		prefs.edit().putInt("career", 10).commit();
		GameActivity game = GamePlayTest.game(1);
		playToGameOver(game, 100);
		int runs = prefs.getInt("wickets_1", 0);
		assertTrue(runs >= 100);
		assertTrue(Play.menuItem(game, 4).isVisible());
		while (shadowOf(game).getNextStartedActivity() != null) ;
		// Item 4 must open the store page and set review_app, which hides item 4 in the next game.
		Play.tap(game, Play.menuItem(game, 4));
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.selvevel.android.turbocricketpro", store.getDataString());
		assertTrue(prefs.getBoolean("review_app", false));
		Play.tap(game, Play.menuItem(game, 6));
		Intent checkin = shadowOf(game).getNextStartedActivity();
		assertEquals(ScoreCheckinActivity.class.getName(), checkin.getComponent().getClassName());
		assertEquals(runs, checkin.getLongExtra("score", 0));
		assertEquals("1", checkin.getStringExtra("gameMode"));
		assertEquals(10 + runs, prefs.getInt("career", 0));
		// Item 5 returns to the wickets menu (item 3) and hides belnelorBar. Item 1 then starts
		// the second game.
		Play.tap(game, Play.menuItem(game, 5));
		assertNotNull(Play.menuItem(game, 3)); // the wickets menu
		assertEquals(View.GONE, game.findViewById(R.id.belnelorBar).getVisibility());
		Play.tap(game, Play.menuItem(game, 1));
		playToGameOver(game, 100);
		assertFalse(Play.menuItem(game, 4).isVisible()); // the store page is offered once
	}

	@Test
	public void leaderboardWithoutRunsCannotCheckIn() {
		GameActivity game = GamePlayTest.game(1);
		// With a limit of 0 the player never swings, so item 4 stays hidden and item 6 shows the
		// dialog saying the score cannot be checked in.
		playToGameOver(game, 0);
		assertFalse(Play.menuItem(game, 4).isVisible());
		Play.tap(game, Play.menuItem(game, 6));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("You cannot checkin this score.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
	}
}
