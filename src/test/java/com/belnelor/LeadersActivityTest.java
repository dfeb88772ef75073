/*
 * Exercises the leaders map hosted in a tab of afkag. Scores are first submitted to the local
 * backend, and the tab is opened the way the game's Leaders button opens it. The test then reads
 * the map's two overlays, free places in overlay 0 and scored places in overlay 1, by marker
 * title, snippet and pin pixel. Helpers tap a marker's balloon or fire the logout menu item, and
 * each test checks the dialogs and activities that follow. Native graphics mode gives the pin
 * bitmaps real pixels for pinColour to read; openLeaders sets leaders and map, which every helper
 * uses.
 */
package com.belnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.RelativeLayout;

import com.google.android.maps.MapView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selvevel.android.turbocricketpro.GameActivity;

import de.android1.overlaymanager.ManagedOverlay;
import de.android1.overlaymanager.ManagedOverlayItem;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/** The leaders map in afkag's Leaders tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabsShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeadersActivityTest {
	/**
	 * Set by openLeaders for the helpers to use.
	 */
	LeadersActivity leaders;
	/**
	 * The MapView child of the map container; stays null if the container has none.
	 */
	MapView map;

	/** Opens the tab screen as the game's Leaders button does and hosts its current tab's activity in it. */
	void openLeaders(GameActivity game) {
		// show(3) starts the tab screen as the Leaders button does, and that started intent is
		// built into a real afkag activity.
		Belnelor.getInstance().show(3);
		afkag tabs = Robolectric.buildActivity(afkag.class, SdkRun.started(game, afkag.class)).setup().get();
		ShadowTabHost host = Shadow.extract(tabs.getTabHost());
		// The current tab's activity is built from its tab spec's content intent and given the tab
		// screen as its parent before setup, so getParent inside it reaches the host.
		ActivityController<LeadersActivity> c = Robolectric.buildActivity(LeadersActivity.class,
				((ShadowTabHost.ShadowTabSpec) Shadow.extract(host.getCurrentTabSpec())).getContentAsIntent());
		shadowOf(c.get()).setParent(tabs);
		leaders = c.setup().get();
		RelativeLayout container = leaders.findViewById(R.id.mapContainer);
		// Walks all children of the container and keeps the last MapView it finds.
		for (int i = 0; i < container.getChildCount(); i++) if (container.getChildAt(i) instanceof MapView) map = (MapView) container.getChildAt(i);
	}

	ManagedOverlay overlay(int index) { return (ManagedOverlay) map.getOverlays().get(index); }

	/** Index of the first scored marker of that place: the backend lists places in its own order, not nearest first. */
	int at(String place) {
		// No upper bound: a missing title ends in an IndexOutOfBoundsException from get, which
		// fails the test.
		for (int i = 0;; i++) if (overlay(1).getOverlayItems().get(i).getTitle().equals(place)) return i;
	}

	/**
	 * One 'title: snippet' line per marker, in overlay order.
	 */
	String items(int overlay) {
		StringBuilder s = new StringBuilder();
		for (ManagedOverlayItem it : overlay(overlay).getOverlayItems()) s.append(it.getTitle()).append(": ").append(it.getSnippet()).append('\n');
		return s.toString();
	}

	static int pinColour(ManagedOverlayItem item) {
		// Reads the item's private marker bitmap by reflection and samples pixel (32, 5) as the
		// pin colour.
		return ((BitmapDrawable) ReflectionHelpers.getField(item, "marker")).getBitmap().getPixel(32, 5); // above the avatar
	}

	@Test
	public void mapShowsTheModesScoresOpensOwnPlaceLoadsMovesAndChallenges() throws Exception {
		GameActivity game = SdkRun.game();
		String me = SdkRun.member("lea"), rival = SdkRun.name("rival");
		String rivalId = SdkRun.player(rival);
		JSONArray places = SdkRun.places();
		JSONObject own = places.getJSONObject(0), rivalPlace = places.getJSONObject(1);
		String ownName = own.getString("name"), rivalName = rivalPlace.getString("name");
		// The rival takes its own place in mode 1 with 80 and the member's place in mode 2 with
		// 70, which leaves the member's place in mode 1 free for the 50 below.
		SdkRun.submit(rivalId, rivalPlace, 80, "1");
		SdkRun.submit(rivalId, own, 70, "2");
		Belnelor b = Belnelor.getInstance();
		b.updateScore(50, "1"); // the game over outside a challenge: the mode the map opens in
		AtomicBoolean sent = new AtomicBoolean();
		// Submits the member's 50 for the own place and waits for the backend's success callback
		// before the map loads.
		b.submitScore(50, "1", own.getString("latitude"), own.getString("longitude"), own.getString("place_ref"), null,
				own.getString("name"), new AsyncHttpResponseHandler() { @Override public void onSuccess(String s) { sent.set(true); } });
		SdkRun.waitFor(sent::get);

		openLeaders(game);
		// loaded, the rival's avatar pin drawn, and the look at the own place (zoom 18) has reloaded its area's marker, not added it again
		SdkRun.waitFor(() -> map.getOverlays().size() == 2 && overlay(1).getOverlayItems().size() == 2
				&& ReflectionHelpers.getField(overlay(1).getOverlayItems().get(at(rivalName)), "marker") != null
				&& !(Boolean) ReflectionHelpers.getField(leaders, "lazyLoadInProgress"));
		// Only two scored markers appear: the rival's 70 in mode 2 is not shown in mode 1.
		String[] scored = items(1).split("\n");
		assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList(ownName + ": " + me + " scored 50 1 Wicket", rivalName + ": " + rival + " scored 80 1 Wicket")),
				new java.util.TreeSet<>(java.util.Arrays.asList(scored[0], scored[1])));
		// The other three places, indices 2 to 4, show as free.
		java.util.Set<String> free = new java.util.TreeSet<>(java.util.Arrays.asList(items(0).split("\n")));
		assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList(places.getJSONObject(2).getString("name") + ": Uncaptured!",
				places.getJSONObject(3).getString("name") + ": Uncaptured!", places.getJSONObject(4).getString("name") + ": Uncaptured!")), free);
		assertEquals(0xff1e5adc, pinColour(overlay(1).getOverlayItems().get(at(ownName)))); // own: blue pin
		// Any other holder's pin is the grey 0xff828282.
		assertEquals(0xff828282, pinColour(overlay(1).getOverlayItems().get(at(rivalName))));
		// The map opens on the own place, with its balloon shown and the map centred on its
		// latitude in microdegrees, e.g. 12.5 becomes 12500000.
		assertEquals(ownName, ((android.widget.TextView) map.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals((int) (Float.parseFloat(own.getString("latitude")) * 1E6), map.getCenter().getLatitudeE6());

		// moving the map loads the scores of the visible area
		ManagedOverlayItem rivalItem = overlay(1).getOverlayItems().get(at(rivalName));
		String rivalLine = rivalName + ": " + rival + " scored 80 1 Wicket\n";
		// Centring on the rival's marker loads that area lazily; afterwards the rival's line ends
		// the list and the count stays at 2, so nothing is added twice.
		map.getController().setCenter(rivalItem.getPoint());
		SdkRun.waitFor(() -> items(1).endsWith(rivalLine) && !(Boolean) ReflectionHelpers.getField(leaders, "lazyLoadInProgress"));
		assertEquals(2, overlay(1).getOverlayItems().size());

		// a guest's own place asks it to sign up; backing out of that keeps the map
		b.setUserType("guest");
		tapBalloon(1, at(ownName));
		shadowOf(leaders).receiveResult(SdkRun.started(leaders, LoginActivity.class), android.app.Activity.RESULT_CANCELED, null);
		assertFalse(leaders.getParent().isFinishing());
		b.setUserType("member");

		// balloon taps: one's own place is shared, another's holder's profile is viewed or challenged, a free place captured
		tapBalloon(1, at(ownName));
		assertEquals("Your place", SdkRun.text(R.id.title));
		SdkRun.click(R.id.positiveButton);
		assertEquals("Share via", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		tapBalloon(1, at(rivalName));
		assertEquals(rival + " holds this place", SdkRun.text(R.id.title));
		SdkRun.click(R.id.negativeButton);
		assertEquals(rival, SdkRun.started(leaders, ProfilesActivity.class).getStringExtra("username"));
		// Item 0 of overlay 0 is a free place; its positive button starts a capture with an empty
		// challenge username.
		tapBalloon(0, 0);
		assertEquals(overlay(0).getOverlayItems().get(0).getTitle() + " is free", SdkRun.text(R.id.title));
		SdkRun.click(R.id.positiveButton);
		assertEquals("", b.getChallengeScoreObject().username);
		// Challenging the rival's place enters challenge mode with the rival's 80 and finishes the
		// tab screen.
		tapBalloon(1, at(rivalName));
		SdkRun.click(R.id.positiveButton);
		assertTrue(b.isChallengeModeActive());
		assertEquals(rival, b.getChallengeScoreObject().username);
		assertEquals("80", b.getChallengeScoreObject().score);
		assertTrue(leaders.getParent().isFinishing());
	}

	/**
	 * Opens the item's balloon through ScoreMarkers.show, then clicks the inner layout of
	 * whichever balloon view is visible.
	 */
	void tapBalloon(int overlay, int item) {
		((LeadersActivity.ScoreMarkers<?>) overlay(overlay)).show(overlay(overlay).getOverlayItems().get(item));
		for (int i = 0; i < map.getChildCount(); i++) // each overlay has its balloon: the open one
			if (map.getChildAt(i).getVisibility() == android.view.View.VISIBLE) map.getChildAt(i).findViewById(R.id.balloon_inner_layout).performClick();
	}

	@Test
	public void emptyAreaOffersPlayOrAllAndTheMenuActs() throws Exception {
		GameActivity game = SdkRun.game();
		String me = SdkRun.member("lea"), rival = SdkRun.name("rival"), rivalId = SdkRun.player(rival);
		// The rival scores 60 in mode 1 and 90 in mode 2 at a place five degrees of latitude north
		// of the device position.
		for (String[] s : new String[][] { { "1", "60" }, { "2", "90" } }) // a place well out of the device's area
			SdkRun.get("/api/score_submit?player_id=" + rivalId + "&place_name=Far+Field+" + rival + "&latitude=" + (SdkRun.lat + 5)
					+ "&longitude=" + SdkRun.lon + "&mode_id=" + s[0] + "&score=" + s[1]);
		Belnelor.getInstance().updateScore(0, "1");
		// With no active network, opening the map shows the No Network dialog, and retrying while
		// still offline shows a second one.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openLeaders(game);
		assertEquals(1, SdkRun.shown("No Network").size());
		SdkRun.click(SdkRun.shown("No Network").get(0), R.id.positiveButton); // try again, still offline: asked again
		assertEquals(2, SdkRun.shown("No Network").size());

		// The area around the device holds no flags, so a Wow dialog offers to play.
		SdkRun.waitFor(() -> SdkRun.shown("Wow").size() == 1);
		android.app.Dialog wow = SdkRun.shown("Wow").get(0);
		assertEquals("No Flags in your locality. Play and claim your flag!!!",
				((android.widget.TextView) wow.findViewById(R.id.message)).getText().toString());
		SdkRun.click(wow, R.id.negativeButton); // no thanks: every place of the mode
		SdkRun.waitFor(() -> items(1).contains("Far Field " + rival + ": " + rival + " scored 60 1 Wicket\n"));

		// Choosing another mode reloads the markers and raises a new Wow dialog, the second one.
		shadowOf(leaders).clickMenuItem(R.id.belnelor_gamemodes);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 3 wickets
		SdkRun.waitFor(() -> SdkRun.shown("Wow").size() == 2);
		SdkRun.click(SdkRun.shown("Wow").get(1), R.id.negativeButton);
		SdkRun.waitFor(() -> items(1).contains("Far Field " + rival + ": " + rival + " scored 90 3 Wickets\n"));
		assertFalse(items(1).contains(" 1 Wicket\n")); // the other mode's markers are gone
		shadowOf(leaders).clickMenuItem(R.id.belnelor_gamemodes);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 5 wickets: nothing near either
		SdkRun.waitFor(() -> SdkRun.shown("Wow").size() == 3);
		SdkRun.click(SdkRun.shown("Wow").get(2), R.id.positiveButton); // play: the tab screen closes
		assertTrue(leaders.getParent().isFinishing());

		shadowOf(leaders).clickMenuItem(R.id.belnelor_menuGenericPreferences);
		assertEquals(Settings.class.getName(), shadowOf(leaders).getNextStartedActivity().getComponent().getClassName());
		shadowOf(leaders).clickMenuItem(R.id.belnelor_menuGenericFeedback);
		// Feedback goes out through a chooser, and the wrapped mail intent carries the subject.
		Intent mail = shadowOf(leaders).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("My Feedback on Belnelor", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		SdkRun.chatServiceBindable();
		logout();
		SdkRun.waitFor(() -> leaders.isFinishing());
		assertTrue(Belnelor.getInstance().getUsername().startsWith("guest")); // the backend made a new guest
		assertEquals("guest", Belnelor.getInstance().getUserType());
		assertFalse(Belnelor.getInstance().isLoggedIn());
		SdkRun.started(leaders, LoginActivity.class);
	}

	@Test
	public void afterAFailedLoadTheModeMenuOpensAndAFailedLogoutCanBeRetried() throws Exception {
		GameActivity game = SdkRun.game();
		SdkRun.member("lea");
		SdkRun.chatServiceBindable();
		backend.BelnelorBackend.start().stop(); // no network
		try {
			openLeaders(game);
			// Waits until the failed load has closed its progress dialog; the mode menu must still
			// open after that.
			SdkRun.waitFor(() -> !((android.app.Dialog) ReflectionHelpers.getField(leaders, "progressBox")).isShowing());
			shadowOf(leaders).clickMenuItem(R.id.belnelor_gamemodes);
			assertEquals("Select Game Mode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			logout();
			// Offline logout waits for the base service to bind and the progress dialog to close,
			// and the screen must stay open so logout can be tried again.
			SdkRun.waitFor(() -> ReflectionHelpers.getField(leaders, "baseService") != null
					&& !((android.app.Dialog) ReflectionHelpers.getField(leaders, "progressBox")).isShowing());
			assertFalse(leaders.isFinishing());
		} finally {
			// Started again in finally, so the retry below and later tests have the backend.
			backend.BelnelorBackend.start();
		}
		logout(); // again, with the network back
		SdkRun.waitFor(() -> leaders.isFinishing());
		SdkRun.started(leaders, LoginActivity.class);
	}

	/**
	 * Picks logout from the menu and confirms it with the alert's positive button.
	 */
	void logout() {
		shadowOf(leaders).clickMenuItem(R.id.belnelor_menuGenericLogout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
