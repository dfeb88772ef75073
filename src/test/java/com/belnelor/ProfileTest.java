/*
 * Checks ProfilesActivity through the URLs it loads and its "Android" page interface. Before each
 * test, two fresh players are added to the backend and the Belnelor singleton is set up as the
 * first one, signed in as a member. Helpers open the screen for a given profile name and read the
 * WebView's interface and last URL. The tests cover page calls, in-app and cross-app challenges
 * resolved through the shadow package manager, and a guest being sent to register.
 */
package com.belnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;

import backend.BelnelorBackend;

/** The profile screen and its page's calls. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private Application app;
	private Belnelor sdk;
	private String me, other;

	/**
	 * Runs before each test, because the singleton outlives tests and a test may change the user
	 * type or delegate.
	 */
	@Before
	public void member() {
		app = RuntimeEnvironment.getApplication();
		BelnelorBackend backend = BelnelorBackend.start();
		// The nanoTime remainder gives each run its own names, and other adds "x" to that name, so
		// both names are new to the backend.
		me = "prof" + System.nanoTime() % 1000000;
		other = me + "x";
		backend.addPlayer(me, "pw", "boy", 1, 1);
		backend.addPlayer(other, "pw", "girl", 1, 1);
		sdk = Belnelor.getInstance();
		sdk.setContext(app);
		sdk.setUsername(me);
		sdk.setUserType("member");
		sdk.setLoggedIn(true);
	}

	private ProfilesActivity open(String username) {
		Intent i = new Intent(app, ProfilesActivity.class);
		// With no extra, the screen shows the signed-in user's own profile.
		if (username != null) i.putExtra("username", username);
		return Robolectric.buildActivity(ProfilesActivity.class, i).setup().get();
	}

	private static ProfilesActivity.JavaScriptInterface page(ProfilesActivity p) {
		return (ProfilesActivity.JavaScriptInterface) shadowOf((WebView) p.findViewById(R.id.webview)).getJavascriptInterface("Android");
	}

	private static String url(ProfilesActivity p) {
		return shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void profileUrlsAndPageCalls() throws Exception {
		// The own profile URL has only profilename, while another profile also carries the
		// viewer's username.
		assertEquals(BelnelorConstants.PROFILE_URL + "?profilename=" + me, url(open(null)));
		ProfilesActivity profile = open(other);
		assertEquals(BelnelorConstants.PROFILE_URL + "?profilename=" + other + "&username=" + me, url(profile));
		assertTrue(SdkRun.page(url(profile)).contains("Android.addFriend('" + other + "')"));

		ProfilesActivity.JavaScriptInterface page = page(profile);
		page.addFriend("");
		assertEquals("Friend to add is undefined!", ShadowToast.getTextOfLatestToast());
		// The upper-cased own name is still refused, so the self check does not depend on letter
		// case.
		page.addFriend(me.toUpperCase());
		assertEquals("Playing with yourself?", ShadowToast.getTextOfLatestToast());

		page.chat(other + "@localhost", other);
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(FriendConversation.class.getName(), chat.getComponent().getClassName());
		assertEquals(other + "@localhost", chat.getStringExtra("jid"));

		page.showGender();
		// The dialog is shown only after the main looper runs, and item 0 then loads the setGender
		// JavaScript URL.
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("javascript:setGender(\"Boy\")", url(profile));
		page.setPassword("newpw");
		// The new password is kept in the shared preferences file "com.belnelor".
		assertEquals("newpw", SdkRun.prefs(app).getString(BelnelorConstants.PREF_PASSWORD, ""));
		page.showLoader("Saving");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		page.hideLoader();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Implicit intents started as activities only match filters that include CATEGORY_DEFAULT, so
	 * the filter always adds it, and the scheme is added only when given.
	 */
	private static IntentFilter filter(String action, String scheme) {
		IntentFilter f = new IntentFilter(action);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null) f.addDataScheme(scheme);
		return f;
	}

	@Test
	public void challengeInAppThenAcrossApps() {
		// A one-element array lets the lambda store the delegate's arguments.
		final String[] started = new String[1];
		sdk.setDelegate((score, mode) -> started[0] = score + "/" + mode);
		ProfilesActivity profile = open(other);
		// Score "120" and mode "2" reach the delegate as "120/2", and the HTML entity in the place
		// name is decoded.
		page(profile).challenge("0", other, "7", "1.0", "1.0", "120", "2", "", "Town &amp; Oval", "ref9", "55");
		assertEquals("120/2", started[0]);
		assertEquals("Town & Oval", sdk.getChallengeScoreObject().place_name);
		assertEquals(2, shadowOf(profile).getResultCode());
		assertTrue(profile.isFinishing());
		// Clearing the delegate and the challenge state keeps the first challenge from affecting
		// the cross-app cases.
		sdk.setDelegate(null);
		sdk.resetChallenge();

		// With activity checking on, starting an intent that nothing resolves fails, so only the
		// components registered below can receive the challenge.
		shadowOf(app).checkActivities(true);
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName receiver = new ComponentName("com.legacy.game", "com.belnelor.ChallengeReciever");
		pm.addActivityIfNotPresent(receiver);
		pm.addIntentFilterForActivity(receiver, filter(Belnelor.CHALLENGE_ACTION_LEGACY, null));
		profile = open(other);
		// The target package has a receiver for the legacy action, so the intent uses that action
		// and names this app as the sender.
		page(profile).challengeCrossApp("0", other, "7", "1.0", "1.0", "120", "2", "", "Oval", "ref9", "55", "com.legacy.game");
		Intent legacy = shadowOf(profile).getNextStartedActivity();
		assertEquals(Belnelor.CHALLENGE_ACTION_LEGACY, legacy.getAction());
		assertEquals(app.getPackageName(), legacy.getStringExtra("senderApp"));

		// A package with no receiver is sent to its market details page instead, which resolves
		// only through the market component registered next.
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.other.game"));
		ComponentName market = new ComponentName("com.market", "com.market.Details");
		pm.addActivityIfNotPresent(market);
		pm.addIntentFilterForActivity(market, filter(Intent.ACTION_VIEW, "market"));
		profile = open(other);
		page(profile).challengeCrossApp("0", other, "7", "1.0", "1.0", "120", "2", "", "Oval", "ref9", "55", "com.other.game");
		assertEquals(store.getData(), shadowOf(profile).getNextStartedActivity().getData());
		// Sending the player to the store must leave challenge mode off.
		assertFalse(sdk.isChallengeModeActive());
	}

	@Test
	public void guestIsSentToRegister() {
		// A guest may not view profiles: the screen starts LoginActivity with the register flag
		// and finishes itself.
		sdk.setUserType("guest");
		ProfilesActivity profile = open(null);
		IntentForResult login = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertTrue(login.intent.getBooleanExtra(BelnelorConstants.LOGIN_INTENT_EXTRA_REGISTER_FLAG, false));
		assertTrue(profile.isFinishing());
	}
}
