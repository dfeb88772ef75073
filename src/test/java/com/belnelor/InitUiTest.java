/*
 * Launches the game and follows what the SDK's start-up sets up from it. It checks a location fix,
 * a guest account saved in preferences, the game's name and modes, the intro login screen, and a
 * bar whose buttons open the afkag activity at a chosen tab. It then switches to browser-app mode
 * to check the smaller bar. Finally it runs initGame again while an HTTP interceptor records every
 * request line. The location fix has to be stored before Play.launch, and the later steps read the
 * singleton from Belnelor.getInstance.
 */
package com.belnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;

import com.selvevel.android.turbocricketpro.GameActivity;
import com.selvevel.android.turbocricketpro.Play;

/** Belnelor.initUI from GameActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabsShadow.class)
public class InitUiTest {

	@Test
	public void initSavesGuestAndModesOpensIntroAndBarOpensTabs() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(lm.getProviders(true).get(1)); // the first provider has no fix
		fix.setLatitude(12.5);
		fix.setLongitude(34.5);
		// Stored before launch so the SDK's first look at the last known location finds this fix.
		shadowOf(lm).setLastKnownLocation(fix.getProvider(), fix);
		GameActivity game = Play.launch();
		// The player id is saved once the guest login answers, so its presence marks the end of
		// start-up.
		SdkRun.waitFor(() -> SdkRun.prefs(game).getString(BelnelorConstants.PREF_PLAYER_ID, "").length() > 0);
		Belnelor sdk = Belnelor.getInstance();
		assertEquals(12.5, sdk.getCurrentBestLocation().getLatitude(), 0);
		sdk.initLocationManager(); // again, as a second initUI does: one listener stays
		// Exactly one GPS request remains, so a second initLocationManager replaces its listener
		// instead of adding another.
		assertEquals(1, shadowOf(sdk.getLocationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		String id = SdkRun.prefs(game).getString(BelnelorConstants.PREF_PLAYER_ID, "");
		assertEquals("guest", SdkRun.prefs(game).getString(BelnelorConstants.PREF_USER_TYPE, ""));
		// The Belnelor id and username are 'guest' plus the player id, e.g. id 17 gives guest17.
		assertEquals("guest" + id, SdkRun.prefs(game).getString(BelnelorConstants.PREF_BELNELOR_ID, ""));
		assertEquals("guest" + id, sdk.getUsername());
		assertEquals("Cricket", sdk.getGameName());
		// Mode key '2' maps to the 3 Wickets label.
		assertEquals("3 Wickets", sdk.availableGameModes.get("2"));
		// the guest's login: the backend's cookies are read and handed to analytics
		SdkRun.waitFor(() -> ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("user " + id)));

		// The intro is started for a result with request code 1, and it must be the login screen.
		IntentForResult intro = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), intro.intent.getComponent().getClassName());
		assertEquals(1, intro.requestCode);

		View bar = game.findViewById(R.id.belnelorBar);
		// Buttons are paired by position with the tab each should open; the third button and the
		// cup both open tab 3.
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.belnelorCup };
		int[] tabs = { 1, 2, 3, 3 };
		for (int i = 0; i < buttons.length; i++) {
			bar.findViewById(buttons[i]).performClick();
			Intent shown = shadowOf(game).getNextStartedActivity();
			assertEquals(afkag.class.getName(), shown.getComponent().getClassName());
			assertEquals(tabs[i], shown.getIntExtra("tabIndex", -1));
		}

		// Reset in finally because the singleton keeps browser mode for every later step and test.
		sdk.setIsBrowserApp(true, null);
		try {
			FrameLayout browserBar = new FrameLayout(game);
			sdk.addBelnelorBar(browserBar);
			// In browser mode the bar has no third button, and its cup opens tab 1 of a host with
			// three tabs.
			assertNull(browserBar.findViewById(R.id.button3));
			browserBar.findViewById(R.id.belnelorCup).performClick();
			Intent shown = shadowOf(game).getNextStartedActivity();
			assertEquals(1, shown.getIntExtra("tabIndex", -1));
			afkag tabs3 = Robolectric.buildActivity(afkag.class, shown).setup().get();
			assertEquals(3, tabs3.getTabHost().getTabWidget().getTabCount());
			assertEquals(1, tabs3.getTabHost().getCurrentTab());
		} finally {
			sdk.setIsBrowserApp(false, null);
		}

		// a start with the stored account: its password goes in the request's body, not in its address
		List<String> sent = new CopyOnWriteArrayList<>();
		HttpRequestInterceptor record = (request, context) -> sent.add(request.getRequestLine().toString());
		DefaultHttpClient http = (DefaultHttpClient) Belnelor.httpClient.getHttpClient();
		http.addRequestInterceptor(record);
		sdk.initGame();
		// Two 'INIT Game Result' lines in total: the one from launch and the one from this call.
		SdkRun.waitFor(() -> ShadowLog.getLogsForTag("Belnelor").stream().filter(l -> l.msg.equals("INIT Game Result")).count() == 2);
		// Removal goes by class, here the lambda's class, which stops recording before the checks.
		http.removeRequestInterceptorByClass(record.getClass());
		assertTrue(sent.toString(), sent.stream().anyMatch(l -> l.startsWith("POST ") && l.contains("/api/init_game")));
		// The check covers the whole request line, so password= appears in neither the path nor
		// the query.
		assertFalse(sent.toString(), sent.toString().contains("password="));
		assertEquals(id, SdkRun.prefs(game).getString(BelnelorConstants.PREF_PLAYER_ID, ""));
	}
}
