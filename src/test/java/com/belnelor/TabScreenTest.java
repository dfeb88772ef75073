/*
 * Drives the afkag tab screen under Robolectric, with TabsShadow shadowing its TabHost, and checks
 * four things: the tab chosen by the start intent, the unread-message badge, the dialog chosen by
 * the dialogIntent extra, and the broadcasts the screen reacts to. player() runs before each test
 * and binds the Belnelor instance to the test application as tabuser, because the badge count and
 * the share text both depend on that username. open() builds and sets up the activity from an
 * Intent. The tests then read the newest dialog, or the activities the screen started, through
 * Robolectric shadows.
 */
package com.belnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.belnelor.data.JabberoidDbConnector;
import com.belnelor.model.Score;

/** The tab screen afkag, its inbox badge, result dialogs and broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabsShadow.class)
public class TabScreenTest {
	private Application app;
	private Belnelor sdk;

	/**
	 * Each test resets the context and username on the instance that Belnelor.getInstance()
	 * returns, so a test does not depend on which test ran before it.
	 */
	@Before
	public void player() {
		app = RuntimeEnvironment.getApplication();
		sdk = Belnelor.getInstance();
		sdk.setContext(app);
		sdk.setUsername("tabuser");
	}

	/**
	 * A negative dialogIntent opens the screen with no dialog extras. Any other value also adds
	 * the fixed title and message that dialogIntentPicksTheButtons expects. setup() takes the
	 * activity through create, start and resume, so its views and any dialog exist on return.
	 */
	private afkag open(int tabIndex, int dialogIntent) {
		Intent i = new Intent(app, afkag.class).putExtra("tabIndex", tabIndex);
		if (dialogIntent >= 0) i.putExtra("title", "Flag lost").putExtra("message", "Town Oval is held").putExtra("dialogIntent", dialogIntent);
		return Robolectric.buildActivity(afkag.class, i).setup().get();
	}

	/**
	 * Adds one unread row owned by tabuser's JID and one owned by another JID. Each call therefore
	 * raises the expected badge by one: after the first call it reads 1, after the second 2. The
	 * second row shows that rows of other owners are not counted.
	 */
	private void addUnreadRows() {
		SQLiteDatabase db = new JabberoidDbConnector(app).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("type", "200");
		row.put("time", "1");
		row.put("owner", "tabuser@" + BelnelorConstants.JABBER_JID_SUFFIX);
		row.put("new", 1);
		db.insert("inboxMessages", null, row);
		row.put("owner", "someoneelse@" + BelnelorConstants.JABBER_JID_SUFFIX);
		db.insert("inboxMessages", null, row);
		db.close();
	}

	/**
	 * Returns null for a view that is not VISIBLE, so a hidden button matches the null in the
	 * expected table.
	 */
	private static String text(Dialog d, int id) {
		TextView v = (TextView) d.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	@Test
	public void tabFromIndexBadgeFromUnreadRowsAndBroadcasts() {
		addUnreadRows();
		afkag tabs = open(2, -1);
		assertEquals(2, tabs.getTabHost().getCurrentTab());
		TextView badge = (TextView) tabs.findViewById(R.id.actionbar_item_text);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		addUnreadRows();
		// The broadcast only arrives once the main looper is idled, and only then does the badge
		// show the new count.
		tabs.sendBroadcast(new Intent(BelnelorConstants.INTENT_NOTIFICATION_UPDATE));
		ShadowLooper.idleMainLooper();
		assertEquals("2", badge.getText().toString());

		tabs.sendBroadcast(new Intent("com.belnelor.changeTab").putExtra("currentTabIndex", 3));
		ShadowLooper.idleMainLooper();
		assertEquals(3, tabs.getTabHost().getCurrentTab());
		// A negative index finishes the screen instead of switching to a tab.
		tabs.sendBroadcast(new Intent("com.belnelor.changeTab").putExtra("currentTabIndex", -1));
		ShadowLooper.idleMainLooper();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void dialogIntentPicksTheButtons() {
		// Each row holds the dialogIntent, the title, the positive label and the negative label.
		// For 4 the title differs from the "Flag lost" extra while the message still matches; for
		// 0 the negative button is hidden.
		String[][] expected = { { "4", "Sign up!", "Sign up", "No thanks" }, { "2", "Flag lost", "Challenge Again!", "Cancel" },
				{ "1", "Flag lost", "Tell the World", "No Thanks" }, { "0", "Flag lost", "Okay", null } };
		for (String[] e : expected) {
			// Each pass opens a new screen, so getLatestDialog returns that screen's dialog.
			open(3, Integer.parseInt(e[0]));
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(e[1], text(d, R.id.title));
			assertEquals("Town Oval is held", text(d, R.id.message));
			assertEquals(e[2], text(d, R.id.positiveButton));
			assertEquals(e[3], text(d, R.id.negativeButton));
		}
	}

	@Test
	public void signUpOpensRegisterModeLoginAndChallengeAgainRestartsIt() {
		afkag tabs = open(3, 4);
		// Sign up must start LoginActivity for a result, with the register flag set and request
		// code 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		IntentForResult login = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertTrue(login.intent.getBooleanExtra(BelnelorConstants.LOGIN_INTENT_EXTRA_REGISTER_FLAG, false));
		assertEquals(1, login.requestCode);

		final long[] started = { -1 };
		// The delegate packs both of its arguments into one number: score 42 and mode "2" give 42
		// × 10 + 2 = 422. Getting exactly 422 shows that both arguments arrived.
		sdk.setDelegate((score, mode) -> started[0] = score * 10 + Long.parseLong(mode));
		Score held = new Score();
		held.score = "42";
		held.mode_id = "2";
		held.place_name = "Town Oval";
		// The held score supplies the score and mode that the delegate is expected to receive once
		// Challenge Again is clicked.
		sdk.setChallengeObject(true, held);
		tabs = open(3, 2);
		assertFalse(sdk.isChallengeModeActive()); // the dialog holds the challenge meanwhile
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(422, started[0]);
		assertTrue(sdk.isChallengeModeActive());
		assertTrue(tabs.isFinishing());
		// Clearing the delegate and the challenge keeps this test's state out of later tests that
		// use the same instance.
		sdk.setDelegate(null);
		sdk.resetChallenge();
	}

	@Test
	public void shareSendsTheComposedText() {
		// Registers two handlers for ACTION_SEND with text/plain, so the share chooser offers two
		// items.
		for (String[] target : new String[][] { { "com.mail", "com.mail.Compose" }, { "com.facebook.katana", "com.facebook.katana.ShareActivity" } }) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = target[0];
			ri.activityInfo.name = target[1];
			ri.activityInfo.applicationInfo = new ApplicationInfo();
			ri.activityInfo.applicationInfo.packageName = target[0];
			ri.nonLocalizedLabel = target[1];
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
		}
		// These values fill the share text: the place name goes into the sentence, and ref7 and
		// tempGameMode become place_ref and mode_id in the link.
		sdk.setLastScoreSubmitPlace("Town Oval");
		sdk.setLastSubmittedPlace("ref7");
		sdk.tempGameMode = "2";
		afkag tabs = open(3, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // sorted by label: facebook, mail
		Intent mail = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("com.mail.Compose", mail.getComponent().getClassName());
		// game_id=1 is fixed in the expected link; only mode_id follows tempGameMode.
		String link = BelnelorConstants.GAME_PLACES_URL + "?place_ref=ref7&game_id=1&mode_id=2";
		assertEquals("tabuser just captured Town Oval in " + app.getString(R.string.app_name) + ". " + link,
				mail.getStringExtra(Intent.EXTRA_TEXT));

		// Calling showShareDialog reopens the chooser directly. Item 0 is the facebook handler,
		// whose text must begin with the link followed by a ts parameter.
		tabs.showShareDialog();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String facebook = shadowOf(tabs).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(facebook, facebook.startsWith(link + "&ts="));
		// Each click started exactly one activity, so nothing further is queued.
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}
}
