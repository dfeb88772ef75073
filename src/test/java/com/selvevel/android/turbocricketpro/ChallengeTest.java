/*
 * Plays the cricket GameActivity through the Play helper, starting a challenge the way the SDK's
 * screens do: Belnelor.initChallenge with a rival's Score. The tests check the toast and status
 * line a challenge sets, the mapping from mode id to wicket count, the capture toast and the afkag
 * intent after game over, and the back-key quit dialog. clearChallenge runs after each test so
 * that a challenge does not carry into the next one.
 */
package com.selvevel.android.turbocricketpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belnelor.Belnelor;
import com.belnelor.afkag;
import com.belnelor.model.Score;

/** Challenge mode (started as the SDK starts it) with its mode mapping, and the back key. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	@After
	public void clearChallenge() {
		Belnelor.getInstance().clearChallenge();
	}

	/** As the SDK's screens do: Belnelor.initChallenge with the place's leading score. */
	static void challenge(String modeId, String score) {
		Score s = new Score();
		s.id = "1";
		s.username = "rival";
		s.score = score;
		s.mode_id = modeId;
		s.place_name = "Village Green";
		s.place_ref = "village-green";
		s.latitude = "0.004";
		s.longitude = "0.003";
		Belnelor.getInstance().initChallenge(s);
	}

	@Test
	public void challengeToBeatAScoreThenSubmitIt() throws InterruptedException {
		GameActivity game = Play.launch();
		Play.tick(game, 2.5f);
		challenge("2", "3");
		assertEquals("Your score to beat is 3", ShadowToast.getTextOfLatestToast());
		Play.tick(game, 0.05f);
		// Mode 2 gives 3 wickets, and the rival's score of 3 shows as the best.
		assertEquals("runs 0 wickets 3 best 3", Play.status(game));
		Sprite strip = (Sprite) Play.find(game, TiledSpriteButton.class).getParent();
		assertEquals(157, strip.getTextureRegion().getTexturePositionX()); // the challenge strip
		int toasts = ShadowToast.shownToastCount();
		while (GamePlayTest.runs(game) <= 10) Play.hit(game);
		Play.tick(game, 1);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("You have captured Village Green!", ShadowToast.getTextOfLatestToast());
		while (shadowOf(game).getNextStartedActivity() != null) ;
		// Ticks in 10 ms steps until menu item 5 exists, stopping after at most 60000 steps.
		for (int i = 0; i < 60000 && Play.menuItem(game, 5) == null; i++) Play.tick(game, 0.01f, 0.01f);
		assertFalse(Play.menuItem(game, 6).isVisible());
		Intent result = null;
		// Idles the looper and sleeps for at most 250 × 20 ms = 5 s, until an activity has been
		// started.
		for (int i = 0; i < 250 && result == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
			result = shadowOf(game).getNextStartedActivity();
		}
		assertNotNull(result);
		assertEquals(afkag.class.getName(), result.getComponent().getClassName());
		assertEquals(4, result.getIntExtra("dialogIntent", 0)); // a guest's score waits for sign-up
		assertEquals("Sign up to hoist your flag at Village Green.", result.getStringExtra("message"));
	}

	@Test
	public void challengeModesMapToWickets() {
		GameActivity game = Play.launch();
		Play.tick(game, 2.5f);
		// Mode 3 gives 5 wickets and mode 7 gives 1; the second challenge replaces the first.
		challenge("3", "40");
		Play.tick(game, 0.05f);
		assertEquals("runs 0 wickets 5 best 40", Play.status(game));
		challenge("7", "40");
		Play.tick(game, 0.05f);
		assertEquals("runs 0 wickets 1 best 40", Play.status(game));
	}

	@Test
	public void backAsksThenQuitsClearingTheChallenge() {
		GameActivity game = Play.launch();
		Play.tick(game, 2.5f);
		challenge("1", "5");
		game.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to quit?", shadowOf(dialog).getMessage());
		// Confirming must clear the challenge and finish the activity; idling first runs the
		// posted work.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(Belnelor.getInstance().isChallengeModeActive());
		assertTrue(game.isFinishing());
	}
}
