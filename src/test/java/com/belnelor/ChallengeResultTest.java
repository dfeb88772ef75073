/*
 * Robolectric tests of how a challenge ends. Each test seeds places and scores through SdkRun,
 * takes a place's entry from the nearby leaderboard and starts a challenge with it. It ends the
 * game through updateScore and reads the intent sent to the afkag tab screen, then builds afkag
 * from that intent to check the dialog it shows. The dialogIntent extra selects the dialog: 3 for
 * a captured free place, 1 for a won challenge, 2 for a loss or no score, and 4 for a guest's
 * sign-up prompt.
 */
package com.belnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.belnelor.data.ScoresController;
import com.belnelor.model.Score;
import com.selvevel.android.turbocricketpro.GameActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A challenge's game over (Belnelor.updateScore in challenge mode) ends in afkag's result dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabsShadow.class)
public class ChallengeResultTest {
	/**
	 * The game activity from which play reads the next started intent.
	 */
	GameActivity game;

	/** The leaderboard's entry for that place, as the map hands it to initChallenge. */
	static Score entry(String placeName) throws Exception {
		ScoresController scores = new ScoresController();
		// Queries the leaderboard for nearby places, including uncaptured ones, at SdkRun's
		// coordinates.
		scores.init(SdkRun.get("/api/leaderboard?mode_id=1&nearby=true&show_uncaptured=true&latitude=" + SdkRun.lat + "&longitude=" + SdkRun.lon));
		// findAll groups the scores by place, and the first score of each group stands for that
		// place. A missing place fails the test with the place's name.
		for (ArrayList<Score> place : scores.findAll()) if (place.get(0).place_name.equals(placeName)) return place.get(0);
		throw new AssertionError(placeName);
	}

	/** Starts the challenge, ends its game with that many runs and returns the tab screen's intent. */
	Intent play(Score challenge, long runs) {
		Belnelor.getInstance().initChallenge(challenge);
		Belnelor.getInstance().updateScore(runs, "1");
		return SdkRun.started(game, afkag.class);
	}

	@Test
	public void capturingAFreePlaceAndBeatingItsHolder() throws Exception {
		game = SdkRun.game();
		// Signs in as a member. The second test starts as the device's guest instead.
		SdkRun.member("chl");
		JSONArray places = SdkRun.places();
		String rival = SdkRun.name("rival"), free = places.getJSONObject(0).getString("name"), held = places.getJSONObject(1).getString("name");
		// The rival holds the second place with 80 runs, while the first place stays free.
		SdkRun.submit(SdkRun.player(rival), places.getJSONObject(1), 80, "1");

		// Any score on a free place captures it, as 30 runs does here.
		Intent tabs = play(entry(free), 30);
		assertEquals(3, tabs.getIntExtra("dialogIntent", 0));
		assertEquals("Your flag now flies at " + free + ". You are the leader there!", tabs.getStringExtra("message"));
		Robolectric.buildActivity(afkag.class, tabs).setup();
		assertEquals("Flag captured!", SdkRun.text(R.id.title));
		// Once the result is sent, challenge mode is off.
		assertFalse(Belnelor.getInstance().isChallengeModeActive());

		// 100 runs beats the rival's 80.
		tabs = play(entry(held), 100);
		assertEquals(1, tabs.getIntExtra("dialogIntent", 0));
		assertEquals("You beat " + rival + " and took the place!", tabs.getStringExtra("message"));
		Robolectric.buildActivity(afkag.class, tabs).setup();
		assertEquals("Challenge won!", SdkRun.text(R.id.title));
		assertEquals("Tell the World", SdkRun.text(R.id.positiveButton));
	}

	@Test
	public void aLostChallengeNoScoreAndAGuestsChallenge() throws Exception {
		game = SdkRun.game();
		JSONArray places = SdkRun.places();
		String rival = SdkRun.name("rival"), free = places.getJSONObject(0).getString("name"), held = places.getJSONObject(1).getString("name");
		SdkRun.submit(SdkRun.player(rival), places.getJSONObject(1), 80, "1");

		// As a guest, 50 runs gives only the sign-up prompt, with no won-or-lost result.
		Intent tabs = play(entry(held), 50); // the device's own guest
		assertEquals(4, tabs.getIntExtra("dialogIntent", 0));
		assertEquals("Sign up to hoist your flag at " + held + ".", tabs.getStringExtra("message"));
		Robolectric.buildActivity(afkag.class, tabs).setup();
		assertEquals("Sign up!", SdkRun.text(R.id.title));

		SdkRun.member("chl");
		// As a member, 50 runs is below the rival's 80, so the challenge is lost.
		tabs = play(entry(held), 50);
		assertEquals(2, tabs.getIntExtra("dialogIntent", 0));
		assertEquals("Challenge lost", tabs.getStringExtra("title"));
		assertEquals(rival + " still leads here. Try again!", tabs.getStringExtra("message"));
		Robolectric.buildActivity(afkag.class, tabs).setup();
		assertEquals("Challenge Again!", SdkRun.text(R.id.positiveButton));

		// 0 runs on a free place does not capture it. The result uses the same dialog, 2, but with
		// the title No score.
		tabs = play(entry(free), 0);
		assertEquals(2, tabs.getIntExtra("dialogIntent", 0));
		assertEquals("No score", tabs.getStringExtra("title"));
	}
}
