/*
 * Checks the score check-in that Belnelor.doScoreCheckin starts, and the afkag dialog it leads to.
 * checkIn records a score, runs ScoreCheckinActivity from the intent the game started, makes the
 * screen fetch its five places again through a pause-and-resume cycle, picks one place and returns
 * the afkag intent. The tests compare that intent's dialog type and message for a new leader, a
 * guest and a lower member score, and check the "Oops!" dialogs shown for a repeated score and for
 * a zero score.
 */
package com.belnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.selvevel.android.turbocricketpro.GameActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The score check-in the game's leaderboard button starts, and the leader/guest answers it turns into afkag's dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabsShadow.class)
public class ScoreCheckinTest {
	/**
	 * Set by each test before checkIn, which reads the started activities from it.
	 */
	GameActivity game;

	/** The game over and its leaderboard button (GameActivity: updateScore, then doScoreCheckin); picks the listed place. */
	Intent checkIn(long runs, int place) {
		Belnelor.getInstance().updateScore(runs, "1");
		Belnelor.getInstance().doScoreCheckin();
		ActivityController<ScoreCheckinActivity> c = Robolectric.buildActivity(ScoreCheckinActivity.class, SdkRun.started(game, ScoreCheckinActivity.class)).setup();
		ScoreCheckinActivity checkin = c.get();
		ListView list = checkin.findViewById(R.id.places_list_view);
		SdkRun.waitFor(() -> list.getAdapter() != null);
		// The first adapter is kept so a new adapter object can show that the places were fetched
		// again.
		Object first = list.getAdapter();
		c.pause().stop().restart().resume(); // left and back: the places are fetched again
		SdkRun.waitFor(() -> list.getAdapter() != first);
		// The backend creates five places around a new spot, and the list must show all of them.
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(null, place, place);
		SdkRun.waitFor(checkin::isFinishing);
		// Passing over other activities, the next afkag start must open tab index 3.
		Intent tabs = SdkRun.started(game, afkag.class);
		assertEquals(3, tabs.getIntExtra("tabIndex", 0));
		return tabs;
	}

	@Test
	public void checkInCapturesThePlaceThenRefusesARepeatAndNothing() throws Exception {
		game = SdkRun.game();
		SdkRun.member("sci");
		JSONArray places = SdkRun.places();
		Intent tabs = checkIn(42, 0);
		// For a first score at a place, the test expects dialog type 3 and a message naming the
		// place and the new leader.
		assertEquals(3, tabs.getIntExtra("dialogIntent", 0));
		assertEquals("Your flag now flies at " + places.getJSONObject(0).getString("name") + ". You are the leader there!", tabs.getStringExtra("message"));
		Robolectric.buildActivity(afkag.class, tabs).setup();
		assertEquals("Flag captured!", SdkRun.text(R.id.title));
		assertEquals("Tell the World", SdkRun.text(R.id.positiveButton));
		// The backend's board at the device's spot now holds the score 42.
		assertTrue(SdkRun.get("/api/game_data?mode_id=1&latitude=" + SdkRun.lat + "&longitude=" + SdkRun.lon).contains("\"score\":\"42\""));

		Belnelor.getInstance().doScoreCheckin(); // the same score again
		// Only dialogs titled "Oops!" are counted, so the wait ends at the first refusal and,
		// later, at the second.
		SdkRun.waitFor(() -> SdkRun.shown("Oops!").size() == 1);
		assertEquals("You have already checked in this score.", SdkRun.text(R.id.message));
		// A score of 0 is refused with a different message from the repeat.
		Belnelor.getInstance().updateScore(0, "1");
		Belnelor.getInstance().doScoreCheckin();
		SdkRun.waitFor(() -> SdkRun.shown("Oops!").size() == 2);
		assertEquals("You cannot checkin this score.", SdkRun.text(R.id.message));
	}

	@Test
	public void aLowerScoreIsCheckedInWithoutTheFlagAndAGuestIsAskedToSignUp() throws Exception {
		game = SdkRun.game();
		// No member is signed in, so the name is the guest one saved by the game's startup.
		String guest = Belnelor.getInstance().getUsername();
		Belnelor.getInstance().setLoggedIn(true);
		JSONArray places = SdkRun.places();
		// Another player holds place 1 with 90, so a later 60 cannot take the lead there.
		SdkRun.submit(SdkRun.player(SdkRun.name("top")), places.getJSONObject(1), 90, "1");
		Intent tabs = checkIn(60, 1); // a guest: held by the backend, not put on the board
		assertEquals("guest", Belnelor.getInstance().getUserType());
		// A guest gets dialog type 4, which asks them to sign up.
		assertEquals(4, tabs.getIntExtra("dialogIntent", 0));
		assertEquals("Sign up to hoist your flag at " + places.getJSONObject(1).getString("name") + ".", tabs.getStringExtra("message"));
		Robolectric.buildActivity(afkag.class, tabs).setup().get();
		assertEquals("Sign up!", SdkRun.text(R.id.title));

		SdkRun.member("sci");
		tabs = checkIn(60, 1);
		// A default of -1 makes sure dialog type 0 was really set, for a member score checked in
		// below the leader.
		assertEquals(0, tabs.getIntExtra("dialogIntent", -1));
		assertEquals("Score checked in", tabs.getStringExtra("title"));
		assertTrue(guest.startsWith("guest"));
	}
}
