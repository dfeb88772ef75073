/*
 * Robolectric tests that drive GameActivity through the Play helper. Each test launches a fresh
 * activity, ticks the engine for the intro, then taps Play and one wickets menu item. After that
 * they advance the engine in fixed steps and check two things: the bottom strip, read with
 * Play.status, and the scene tree, printed with Play.describe. Timing assertions count the seconds
 * that follow that start. The helpers runs and game build on Play, so a change to the strip's
 * layout or to the menu item ids breaks every test here.
 */
package com.selvevel.android.turbocricketpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.view.View;

/** The wickets choice, batting, pause and mute, and the run bands and wicket count they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

	/**
	 * The status string has the form "runs N wickets W best B", so word 1 is the run count: "runs
	 * 4 wickets 1 best 12" gives 4. Without a game, status is "", which splits to one element, so
	 * this throws.
	 */
	static int runs(GameActivity game) {
		return Integer.parseInt(Play.status(game).split(" ")[1]);
	}

	/** The game from the intro: Play, then the wickets item; ticks nothing. */
	static GameActivity game(int wickets) {
		GameActivity game = Play.launch();
		Play.tick(game, 2.5f);
		Play.startGame(game, wickets);
		return game;
	}

	@Test
	public void wicketsChoiceStartsGameWithBestOfThatMode() {
		// The best score for the 3-wicket mode is stored before launch and read at start, which is
		// why the strip shows "best 7" below. commit writes synchronously, so the value is in
		// place before the activity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("turbocricket", Context.MODE_PRIVATE).edit()
				.putInt("wickets_3", 7).commit();
		GameActivity game = Play.launch();
		Play.tick(game, 2.5f);
		Play.tap(game, Play.find(game, TiledSpriteButton.class));
		assertTrue(game.getEngine().getScene().getChildScene() instanceof MenuScene);
		// Menu id 2 is the 3-wicket choice, following the mapping in Play.startGame (1→1, 3→2,
		// 5→3).
		Play.tap(game, Play.menuItem(game, 2));
		assertNull(game.getEngine().getScene().getChildScene());
		assertEquals("runs 0 wickets 3 best 7", Play.status(game));
		Play.tick(game, 1.8f);
		String shown = Play.describe(game);
		assertTrue(shown, shown.contains("Sprite at 0,426") && shown.contains("Sprite at 714,0")
				&& shown.contains("Sprite at 200,139"));
		// 1.8 s plus 2.7 s makes 4.5 s since the start, and there is still no ball. Another 0.2 s
		// (4.7 s in all) brings it in, idle.
		Play.tick(game, 2.7f);
		assertNull(Play.find(game, Ball.class));
		Play.tick(game, 0.2f); // the banner has gone at 4.6 s: the ball is out, bowled 1.8 s later
		assertFalse(Play.describe(game).contains("Sprite at 200,"));
		assertEquals(Ball.STATE_IDLE, Play.find(game, Ball.class).state);
		Play.tick(game, 1.8f);
		assertEquals(Ball.STATE_THROW, Play.find(game, Ball.class).state);
	}

	@Test
	public void battingScoresByHeightAndStumpsTakeWickets() {
		GameActivity game = game(5);
		Batsman batsman = Play.find(game, Batsman.class);
		Play.tick(game, 3);
		// 680,400 is the same spot Play.hit touches to swing, so only the missing ball keeps the
		// batsman idle here.
		game.getEngine().onTouch(680, 400); // no ball in flight: no swing
		assertEquals(Batsman.STATE_IDLE, batsman.state);
		// Captures the digits of the ChangeableText at y 6 under the sprite at 418,140, which is
		// the scoreboard. The last capture must match the strip's runs.
		Pattern board = Pattern.compile("Sprite at 418,140\n    ChangeableText at -?\\d+,6 \"(\\d+)\"");
		String scoreboard = null;
		// Each hit adds between 1 and 6 runs, so the loop stops after at most 11 balls.
		while (runs(game) <= 10) {
			Play.hit(game);
			Ball ball = Play.find(game, Ball.class);
			int before = runs(game);
			while (ball.getX() <= 715) Play.tick(game, 0.01f, 0.01f);
			float y = ball.getY();
			while (ball.state != Ball.STATE_IDLE) Play.tick(game, 0.01f, 0.01f);
			// The band follows the ball's height at that line. For example, y 100 is not under 75
			// but is under 145, so it scores 4 runs.
			int band = y < 75 ? 6 : y < 145 ? 4 : y < 222 ? 3 : y < 302 ? 2 : 1;
			assertEquals("y " + y, before + band, runs(game));
			Matcher m = board.matcher(Play.describe(game));
			if (m.find()) scoreboard = m.group(1);
		}
		assertEquals(Integer.toString(runs(game)), scoreboard);
		// No more swings: a ball that meets the stumps takes a wicket; the next comes 1.8 s after it ends.
		Ball ball = Play.find(game, Ball.class);
		// The loop is capped at 6000 steps of 0.01 s, that is 60 s. It ends as soon as the strip
		// stops showing 5 wickets.
		for (int i = 0; i < 6000 && Play.status(game).contains("wickets 5"); i++) Play.tick(game, 0.01f, 0.01f);
		assertEquals(Ball.STATE_MISS, ball.state);
		assertTrue(Play.status(game).contains("wickets 4"));
		while (ball.state != Ball.STATE_IDLE) Play.tick(game, 0.01f, 0.01f);
		int steps = 0;
		// This counts 0.01 s steps spent idle, up to the next throw. The expected 180 steps equal
		// 1.8 s, and the delta of 1 allows one step either side.
		for (; ball.state == Ball.STATE_IDLE; steps++) Play.tick(game, 0.01f, 0.01f);
		assertEquals(180, steps, 1);
	}

	@Test
	public void runBandsByHeightAtTheRunsPanel() {
		GameActivity game = game(3);
		// 4.7 s is when the first test finds the ball out, so find returns a Ball here.
		Play.tick(game, 4.7f);
		Ball ball = Play.find(game, Ball.class);
		float[][] bands = { { 20, 6 }, { 100, 4 }, { 200, 3 }, { 250, 2 }, { 400, 1 } };
		for (float[] band : bands) {
			int before = runs(game);
			// Each row sets a height from one band. For example, y 250 is not under 222 but is
			// under 302, so it adds 2 runs. resetBall runs after updateScore, as the game does
			// when a ball ends.
			ball.setPosition(720, band[0]);
			game.updateScore();
			game.resetBall();
			assertEquals("y " + band[0], before + (int) band[1], runs(game));
		}
	}

	@Test
	public void gameEndsWhenTheLastWicketFalls() {
		GameActivity game = game(3);
		Play.tick(game, 4.7f);
		// With 3 wickets, two hitWicket calls plus a resetBall leave 1 wicket and no child scene.
		// The third wicket and reset bring up a scene that holds menu id 5, which Play maps to
		// "again".
		game.hitWicket();
		game.hitWicket();
		game.resetBall();
		assertEquals("runs 0 wickets 1 best 0", Play.status(game));
		assertNull(game.getEngine().getScene().getChildScene());
		game.hitWicket();
		game.resetBall();
		assertNotNull(Play.menuItem(game, 5)); // the game-over scene
	}

	@Test
	public void pauseFreezesAndVolumeMutes() {
		ActivityController<GameActivity> controller = Play.start();
		GameActivity game = controller.get();
		Play.tick(game, 2.5f);
		Play.startGame(game, 5);
		assertTrue(Play.awaitBall(game, 10));
		Ball ball = Play.find(game, Ball.class);
		View bar = game.findViewById(R.id.belnelorBar);
		// 28,81 is the pause button and 29,29 the volume button, the same coordinates Play.step
		// uses.
		game.getEngine().onTouch(28, 81); // pause
		Play.tick(game, 0.05f);
		Scene pauseScene = game.getEngine().getScene().getChildScene();
		assertNotNull(pauseScene);
		float x = ball.getX();
		Play.tick(game, 1);
		// A delta of 0 asserts that the ball did not move at all during the paused second.
		assertEquals(x, ball.getX(), 0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		game.getEngine().onTouch(29, 29); // volume
		assertEquals(0, game.getEngine().getSoundManager().getMasterVolume(), 0);
		assertEquals(0, game.getEngine().getMusicManager().getMasterVolume(), 0);
		game.getEngine().onTouch(29, 29);
		assertEquals(1, game.getEngine().getSoundManager().getMasterVolume(), 0);
		assertEquals(1, game.getEngine().getMusicManager().getMasterVolume(), 0);
		game.getEngine().onTouch(28, 81); // resume
		Play.tick(game, 0.1f);
		assertNull(game.getEngine().getScene().getChildScene());
		// The ball travels toward smaller x, so a smaller x shows that play resumed.
		assertTrue(ball.getX() < x);
		assertEquals(View.GONE, bar.getVisibility());
		// The activity pausing pauses the game and mutes; resuming unmutes, the game waits for the button.
		controller.pause();
		Play.tick(game, 0.05f);
		// assertEquals compares with equals, so this checks that the activity pause brings back
		// the pause scene rather than a different child scene.
		assertEquals(pauseScene, game.getEngine().getScene().getChildScene());
		assertEquals(0, game.getEngine().getMusicManager().getMasterVolume(), 0);
		controller.resume();
		Play.tick(game, 0.05f);
		assertEquals(pauseScene, game.getEngine().getScene().getChildScene());
		assertEquals(1, game.getEngine().getMusicManager().getMasterVolume(), 0);
	}
}
