/*
 * Checks the inbox screen end to end. Messages are added on a local backend, reach the
 * inboxMessages table through a logged-in chat service, and are listed by InboxActivity. Tapping a
 * row opens a dialog whose buttons mark the message read, delete it both locally and on the
 * backend, or start its challenge, either in another app's receiver or in this game. A second test
 * writes a row straight into the table and stops the backend, so the screen has to show the stored
 * rows. The helpers open, row and unread read the screen and the database the way the assertions
 * need.
 */
package com.belnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.data.JabberoidDbConnector;
import com.belnelor.service.ConnectionServiceCall;
import com.selvevel.android.turbocricketpro.GameActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BelnelorBackend;

/** The inbox stores the backend's messages through the chat service (logged in to the XMPP server) and acts on them. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	/**
	 * Controller of the screen opened last, kept so the first test can drive its lifecycle by
	 * hand.
	 */
	ActivityController<InboxActivity> screen;

	/**
	 * Builds and starts a new InboxActivity and waits until its adapter holds exactly that many
	 * rows, since the list fills in after an asynchronous load.
	 */
	InboxActivity open(int rows) {
		InboxActivity inbox = (screen = Robolectric.buildActivity(InboxActivity.class).setup()).get();
		ListView list = inbox.findViewById(R.id.inbox_list_view);
		SdkRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return inbox;
	}

	/**
	 * Renders row i through the adapter and describes it by the drawable its icon was made from,
	 * 'capture' or 'info', then its two text lines, e.g. 'info Message: Kept'.
	 */
	static String row(ListView list, int i) {
		android.view.View v = list.getAdapter().getView(i, null, list);
		ImageView icon = v.findViewById(R.id.imageView1);
		String type = shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_notify_capture ? "capture" : "info";
		return type + " " + ((TextView) v.findViewById(android.R.id.text1)).getText() + ": " + ((TextView) v.findViewById(android.R.id.text2)).getText();
	}

	/**
	 * Counts rows still flagged new, opening and closing its own database handle so each call sees
	 * the current data.
	 */
	static int unread() {
		SQLiteDatabase db = new JabberoidDbConnector(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT _id FROM inboxMessages WHERE new = 1", null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void messagesAreStoredListedNewestFirstAndActedOn() throws Exception {
		GameActivity game = SdkRun.game();
		String me = SdkRun.member("inb"), rival = SdkRun.name("rival");
		SdkRun.player(rival);
		SdkRun.chatServiceBindable();
		// Binds the connection service directly and wraps its binder as the chat service
		// interface.
		ConnectionServiceCall chat = ConnectionServiceCall.Stub.asInterface(Robolectric.setupService(com.belnelor.service.BelnelorConnectionService.class).onBind(null));
		chat.connect("Online", "available", "available");
		// Waits for an authenticated chat connection so the backend messages added next can reach
		// the service.
		SdkRun.waitFor(() -> Belnelor.getChatConnection() != null && Belnelor.getChatConnection().isAuthenticated());
		BelnelorBackend backend = BelnelorBackend.start();
		// Two type-200 challenges and one type-500 notice; the River Park challenge's last
		// argument names another app's package, which later decides where that challenge is sent.
		backend.addInboxMessage(me, rival, 200, rival + " took Town Oval with 80", "place1", "80", "1", "1");
		backend.addInboxMessage(me, "belnelor", 500, "Welcome to the leagues", "", "", "", "1");
		backend.addInboxMessage(me, rival, 200, rival + " took River Park with 95", "place2", "95", "1", "com.other.cricket");

		// Listed newest first: River Park, added last, is row 0, and Town Oval, added first, is
		// row 2.
		InboxActivity inbox = open(3);
		ListView list = inbox.findViewById(R.id.inbox_list_view);
		assertEquals("capture Challenge: " + rival + " took River Park with 95", row(list, 0));
		assertEquals("info Message: Welcome to the leagues", row(list, 1));
		assertEquals("capture Challenge: " + rival + " took Town Oval with 80", row(list, 2));
		assertEquals(3, unread());
		screen.pause().stop().restart(); // left and back: the list lays out before the answer is in
		// Widening the list by one pixel forces a new layout pass while the screen is restarted
		// but not yet resumed.
		list.layout(0, 0, list.getWidth() + 1, list.getHeight());
		screen.resume();
		// Reads the list from the activity again after resume and waits for the reloaded adapter
		// to hold three rows.
		SdkRun.waitFor(() -> ((ListView) screen.get().findViewById(R.id.inbox_list_view)).getAdapter().getCount() == 3);

		list.performItemClick(null, 1, 1); // read, then delete: the local row and the backend's
		SdkRun.click(R.id.positiveButton);
		// The positive button only marked the welcome message read, so one fewer row is unread and
		// none is removed.
		assertEquals(2, unread());
		// The welcome message's time value identifies it in the backend's inbox reply, used below
		// to confirm the backend deleted it as well.
		String welcomeTime = ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("time").toString();
		list.performItemClick(null, 1, 1);
		SdkRun.click(R.id.negativeButton);
		assertEquals(2, list.getAdapter().getCount());
		// Polls the backend's inbox until that time is gone; a failed request counts as not yet.
		SdkRun.waitFor(() -> { try { return !SdkRun.get("/api/inbox?player_id=" + me).contains(welcomeTime); } catch (Exception e) { return false; } });

		// another app's challenge goes to that app's receiver
		Intent receiver = new Intent(Belnelor.CHALLENGE_ACTION).setClassName("com.other.cricket", "com.belnelor.ChallengeReceiver");
		// Registers the other app's receiver and its intent filter for the challenge action, so
		// the started intent resolves to that component.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.other.cricket", "com.belnelor.ChallengeReceiver"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
				new ComponentName("com.other.cricket", "com.belnelor.ChallengeReceiver"), new IntentFilter(Belnelor.CHALLENGE_ACTION));
		// After the deletion, row 0 is still the River Park challenge, tagged with the other app's
		// package.
		list.performItemClick(null, 0, 0);
		SdkRun.click(R.id.positiveButton);
		Intent sent = shadowOf(inbox).getNextStartedActivity();
		assertEquals(receiver.getComponent(), sent.getComponent());
		// The handed-off score object carries River Park's 95, and the inbox finishes once it has
		// passed it on.
		assertEquals("95", ((com.belnelor.model.Score) sent.getSerializableExtra("challengeObject")).score);
		assertTrue(inbox.isFinishing());

		// this app's challenge starts in the game
		inbox = open(1);
		list = inbox.findViewById(R.id.inbox_list_view);
		list.performItemClick(null, 0, 0);
		assertEquals(rival + " took Town Oval with 80", SdkRun.text(R.id.message));
		SdkRun.click(R.id.positiveButton);
		// Accepting puts the SDK in challenge mode with the rival's name and score 80, starts the
		// game, and sets result code 2.
		assertTrue(Belnelor.getInstance().isChallengeModeActive());
		assertEquals(rival, Belnelor.getInstance().getChallengeScoreObject().username);
		assertEquals("80", Belnelor.getInstance().getChallengeScoreObject().score);
		assertEquals(GameActivity.class.getName(), SdkRun.started(inbox, GameActivity.class).getComponent().getClassName());
		assertEquals(2, shadowOf(inbox).getResultCode());
		// The accepted challenge is also removed on the backend, whose inbox reply becomes an
		// empty JSON array.
		SdkRun.waitFor(() -> { try { return SdkRun.get("/api/inbox?player_id=" + me).equals("[]"); } catch (Exception e) { return false; } });
		assertFalse(list.getAdapter().getCount() > 0);
		Xmpp.disconnect(chat);
	}

	@Test
	public void theStoredInboxIsShownWhenTheBackendIsOutOfReach() {
		SdkRun.game();
		ContentValues row = new ContentValues();
		// The row is owned by the member's JID, built as name@suffix, the same form the chat
		// service writes as owner.
		row.put("owner", SdkRun.member("inb") + "@" + BelnelorConstants.JABBER_JID_SUFFIX);
		row.put("type", "500"); row.put("subject", "Message"); row.put("message", "Kept"); row.put("time", "1");
		SQLiteDatabase db = new JabberoidDbConnector(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.insert("inboxMessages", null, row);
		db.close();
		BelnelorBackend.start().stop(); // no network
		// The finally block starts the backend again, so later tests have it even if an assertion
		// fails.
		try {
			assertEquals("info Message: Kept", row(open(1).findViewById(R.id.inbox_list_view), 0));
			assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress box
		} finally {
			BelnelorBackend.start();
		}
	}
}
