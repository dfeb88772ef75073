package com.belnelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.belnelor.service.BelnelorConnectionService;
import com.selvevel.android.turbocricketpro.GameActivity;
import com.selvevel.android.turbocricketpro.Play;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BelnelorBackend;

/** Host side of the SDK tests: the game started at a spot of its own, a member signed in, input sent to the backend. */
final class SdkRun {
	static final String PASSWORD = "secret";
	static double lat, lon;

	/** Gives the device a last-known fix away from other tests' places, then launches the game until the backend init saved a user. */
	static GameActivity game() {
		lat = 20 + Math.random() * 30;
		lon = 10 + Math.random() * 30;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getAllProviders()) shadowOf(lm).setLastKnownLocation(provider, fix);
		Belnelor.getInstance().resetChallenge(); // the SDK's singleton outlives a test: its last run's state goes
		Belnelor.getInstance().setLastSubmittedPlace(null);
		org.robolectric.util.ReflectionHelpers.setField(Belnelor.getInstance(), "lastSubmittedLocation", null);
		Belnelor.getInstance().setUserId("");
		GameActivity game = Play.launch();
		waitFor(() -> !Belnelor.getInstance().getUserId().isEmpty());
		return game;
	}

	/** A new member of the backend (lower-case name, as the XMPP server keeps it); returns its id. */
	static String player(String name) {
		return BelnelorBackend.start().addPlayer(name, PASSWORD, "male", lat, lon);
	}

	static String name(String prefix) {
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	/** A member signed in on the device as LoginActivity does it; returns the name. */
	static String member(String prefix) {
		String name = name(prefix);
		Belnelor.getInstance().updateUser(Belnelor.getInstance().getContext(), player(name), name, PASSWORD, "member");
		Belnelor.getInstance().setLoggedIn(true);
		return name;
	}

	/** The places the backend offers around the device (it makes five on a first call there). */
	static JSONArray places() throws Exception {
		return new JSONObject(get("/api/game_data?mode_id=1&latitude=" + lat + "&longitude=" + lon)).getJSONArray("results");
	}

	/** Another player's score sent straight to the backend. */
	static void submit(String playerId, JSONObject place, long score, String mode) throws Exception {
		get("/api/score_submit?player_id=" + playerId + "&place_ref=" + place.getString("place_ref") + "&score=" + score + "&mode_id=" + mode);
	}

	static String get(String pathAndQuery) throws Exception {
		return page(BelnelorBackend.start().url() + pathAndQuery);
	}

	/** GETs a URL the app loaded into a WebView (the page's own part, done by the host). */
	static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static android.content.SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("com.belnelor", Context.MODE_PRIVATE);
	}

	/** Binding to the chat service hands over the service's own binder, as Android would. */
	static void chatServiceBindable() {
		System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger"); // the service turns the debugger on; this host is headless
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BelnelorConnectionService.class),
				Robolectric.setupService(BelnelorConnectionService.class).onBind(null));
	}

	/** The next activity started from that one of the given class (earlier ones of other classes are passed over). */
	static Intent started(Activity from, Class<?> type) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null;)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** Text of a view of the latest dialog. */
	static String text(int id) {
		return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	static void click(int id) {
		click(ShadowDialog.getLatestDialog(), id);
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The dialogs shown so far with that title. */
	static java.util.List<Dialog> shown(String title) {
		java.util.List<Dialog> out = new java.util.ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			android.view.View t = d.findViewById(R.id.title);
			if (t instanceof android.widget.TextView && title.equals(((android.widget.TextView) t).getText().toString())) out.add(d);
		}
		return out;
	}

	/** Runs the main looper until the condition holds (loopj answers arrive on it), at most thirty seconds. */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		if (!done.getAsBoolean()) throw new AssertionError("timed out");
	}
}
