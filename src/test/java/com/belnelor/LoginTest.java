/*
 * Drives the first-run login screen against a running backend: the game is launched until it has
 * saved a guest player id, and the intro intent it started is reused to build LoginActivity twice,
 * once declined and once accepted. The accepted screen's WebView, link handling and "Android" page
 * interface are then used as the page would use them: a wrong password, a background-thread
 * dialog, an unreachable check URL and finally a good login. The last login must follow
 * BelnelorConstants.configure(), because the check URL is a mutable static field that this test
 * points away from the server.
 */
package com.belnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.Executors;

import backend.BelnelorBackend;

import com.selvevel.android.turbocricketpro.GameActivity;
import com.selvevel.android.turbocricketpro.Play;

/** The login screen the game opens on first run. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void introDenyAndAllowThenCheckLoginWithTheBackend() throws Exception {
		GameActivity game = Play.launch();
		// The guest id is saved asynchronously after launch, so waitFor keeps idling the main
		// looper until the preference is non-empty, for at most thirty seconds.
		SdkRun.waitFor(() -> SdkRun.prefs(game).getString(BelnelorConstants.PREF_PLAYER_ID, "").length() > 0);
		String guestId = SdkRun.prefs(game).getString(BelnelorConstants.PREF_PLAYER_ID, "");
		// Taking this entry from the shadow's queue means it is not seen again, so the same intent
		// is reused for both LoginActivity instances.
		Intent intro = shadowOf(game).getNextStartedActivityForResult().intent;

		LoginActivity denied = Robolectric.buildActivity(LoginActivity.class, intro).setup().get();
		denied.findViewById(R.id.belnelor_no).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(denied).getResultCode());
		assertTrue(denied.isFinishing());
		assertFalse(SdkRun.prefs(game).getBoolean("prefAllowBelnelorKey", false)); // a decline is no consent

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intro).setup().get();
		login.findViewById(R.id.belnelor_yes).performClick();
		assertTrue(SdkRun.prefs(game).getBoolean("prefAllowBelnelorKey", false));
		WebView web = (WebView) login.findViewById(R.id.webview);
		// The page URL carries the guest type, the saved guest id and game 1, so the server can
		// tie a login to that guest.
		assertEquals(BelnelorConstants.LOGIN_URL + "?utype=guest&player_id=" + guestId + "&game_id=1", shadowOf(web).getLastLoadedUrl());
		// The page is fetched from the backend by the host, which checks that its JavaScript calls
		// back into the "Android" interface with the guest id.
		assertTrue(SdkRun.page(shadowOf(web).getLastLoadedUrl()).contains("Android.checkLogin(u.value,p.value,'guest','" + guestId + "')"));
		// Reading the next activity started for result shows that this flow launched
		// RegisterActivity, and the test expects request code 3.
		IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
		assertEquals(3, register.requestCode);
		// a link to another site opens in the browser; the server's own pages stay in the view
		WebViewClient links = shadowOf(web).getWebViewClient();
		// Returning true means the WebView does not load the URL itself, and an ACTION_VIEW intent
		// is started instead.
		assertTrue(links.shouldOverrideUrlLoading(web, "https://example.org/news"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());
		// The return value is ignored here; what matters is that a server URL ends up loaded in
		// the view itself.
		links.shouldOverrideUrlLoading(web, BelnelorConstants.JABBER_URL_REG_STEP1);
		assertEquals(BelnelorConstants.JABBER_URL_REG_STEP1, shadowOf(web).getLastLoadedUrl());

		BelnelorBackend backend = BelnelorBackend.start();
		// The nanoTime remainder keeps names unique across runs on one backend, for example
		// "login123456".
		String name = "login" + System.nanoTime() % 1000000;
		// This player is placed at 10, 10, far from the other one, so it can only show up as a
		// neighbour after its location is updated.
		String id = backend.addPlayer(name, "secret", "girl", 10, 10);
		String other = backend.addPlayer(name + "n", "secret", "boy", 48.85, 2.35);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		// The fix is delivered to the LocationManager's listeners before the good login, so the
		// update can reach the backend once the player is signed in.
		shadowOf((LocationManager) game.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		LoginActivity.JavaScriptInterface page = (LoginActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
		// A wrong password must leave the stored guest id untouched, which the check after the
		// toast confirms.
		page.checkLogin(name, "wrong", "guest", guestId);
		SdkRun.waitFor(() -> "INVALID LOGIN".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(guestId, SdkRun.prefs(game).getString(BelnelorConstants.PREF_PLAYER_ID, ""));

		// the page calls in on the WebView's own thread: the dialogs are made on the UI thread
		Executors.newSingleThreadExecutor().submit(() -> { page.showLoader("Checking"); page.validation_error("Name taken"); }).get();
		ShadowLooper.idleMainLooper();
		assertEquals("Name taken", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		BelnelorConstants.CHECK_LOGIN_URL = "http://localhost:1/api/check_login"; // no server answers there
		page.checkLogin(name, "secret", "guest", guestId);
		SdkRun.waitFor(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
		BelnelorConstants.configure();
		// Even a failed request must not leave the loader dialog on screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		page.checkLogin(name, "secret", "guest", guestId);
		// The stored player id changes from the guest id to the member's backend id only after the
		// backend accepts the login.
		SdkRun.waitFor(() -> id.equals(SdkRun.prefs(game).getString(BelnelorConstants.PREF_PLAYER_ID, "")));
		assertEquals("Sign In Successful!", ShadowToast.getTextOfLatestToast());
		assertEquals(name, SdkRun.prefs(game).getString(BelnelorConstants.PREF_BELNELOR_ID, ""));
		assertEquals("member", SdkRun.prefs(game).getString(BelnelorConstants.PREF_USER_TYPE, ""));
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(Belnelor.getInstance().isLoggedIn());
		// A successful login also starts a C2DM registration service and holds exactly one bound
		// service connection.
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(game.getApplication()).getNextStartedService().getAction());
		assertEquals(1, shadowOf(game.getApplication()).getBoundServiceConnections().size());
		// the location update reached the backend: the player is now a neighbour of one at that spot
		SdkRun.waitFor(() -> {
			// waitFor takes a BooleanSupplier, which cannot throw checked exceptions, so the page
			// fetch is wrapped.
			try {
				// The query is made as the other player at the simulated spot, so the signed-in
				// name appears only if the location update was stored.
				return SdkRun.page(BelnelorConstants.NEIGHBOURS_URL + "?player_id=" + other + "&latitude=48.85&longitude=2.35").contains(name);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
