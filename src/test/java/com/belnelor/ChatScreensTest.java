/*
 * End-to-end Robolectric tests of the chat screens against a local prosody server, whose rooms
 * live at conference.localhost. Each test signs a player in through Xmpp, usually logs the real
 * BelnelorConnectionService in, and drives activities by clicking their views. It then checks what
 * other Smack clients received and what the SQLite tables hold. The other players are plain Smack
 * connections whose incoming packets collect in a list. Because the service does its work on its
 * own threads, most checks poll with Xmpp.await instead of asserting at once.
 */
package com.belnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.adapter.MucChatAdapter;
import com.belnelor.model.MucChatEntry;
import com.belnelor.service.BelnelorConnectionService;
import com.belnelor.service.ConnectionServiceCall;

import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Friend requests, the chats tab, room chat, friends and conversation, and settings, against prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
	/**
	 * A second player's connection, closed in tearDown; a test that opens a third connection
	 * closes it itself.
	 */
	private XMPPConnection other;
	/**
	 * The service under test, disconnected in tearDown.
	 */
	private ConnectionServiceCall svc;

	@After
	public void tearDown() throws Exception {
		if (other != null) Xmpp.close(other);
		// Waits up to 100 × 50 ms = 5 s for a login that is still running, so that the disconnect
		// does not overlap it.
		for (int i = 0; i < 100 && BelnelorConnectionService.isBusyConnecting(); i++) Thread.sleep(50); // let a login finish
		if (svc != null) Xmpp.disconnect(svc);
	}

	/** Signs name in, logs the service in, and hands its binder to activities that bind to it (the host's part). */
	private Application loggedIn(String name, String type) throws Exception {
		// Signs the player in, then marks Belnelor as logged in, which activities check before
		// using chat.
		Application app = Xmpp.signIn(name, type);
		Belnelor.getInstance().setLoggedIn(true);
		svc = Xmpp.service();
		// Registers this binder for bindService calls that name the service's component.
		// Activities therefore get the same Stub object, which asInterface can cast.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BelnelorConnectionService.class), svc.asBinder());
		// The status text, presence type and mode match the available choices in the settings.
		svc.connect("Online", "available", "available");
		Xmpp.awaitLoggedIn(app);
		return app;
	}

	private static Presence presence(Presence.Type type, String to) {
		Presence p = new Presence(type);
		p.setTo(to);
		return p;
	}

	/**
	 * Delegates to ChatServiceTest's check of whether a list holds a presence of that type from
	 * that player.
	 */
	static boolean got(List<Packet> got, String from, Presence.Type type) {
		return ChatServiceTest.got(got, from, type);
	}

	@Test
	public void inboxAcceptsAndRejectsFriendRequests() throws Exception {
		// Three fresh players: this device's player and two senders of friend requests.
		String me = Xmpp.player("ib"), a = Xmpp.player("fa"), b = Xmpp.player("fb");
		loggedIn(me, "member");
		List<Packet> gotA = Xmpp.packets(), gotB = Xmpp.packets();
		other = Xmpp.client(a, gotA);
		XMPPConnection second = Xmpp.client(b, gotB);
		other.sendPacket(presence(Presence.Type.subscribe, Xmpp.jid(me)));
		// The short pause stores b's request after a's, so newest-first ordering puts b at row 0.
		Thread.sleep(200);
		second.sendPacket(presence(Presence.Type.subscribe, Xmpp.jid(me)));
		// Each incoming subscribe becomes an inbox row of type 100.
		Xmpp.await("two requests", () -> Xmpp.rows("SELECT _id FROM inboxMessages WHERE type='100'").size() == 2);

		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		ListView list = (ListView) inbox.findViewById(R.id.inbox_list_view);
		// The inbox adapter is filled asynchronously, so the test waits for both rows.
		Xmpp.await("inbox shown", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(Xmpp.jid(b), item(list, 0).get("from")); // newest first
		list.performItemClick(null, 0, 0);
		// Rejecting a request answers with unsubscribed.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		Xmpp.await("b rejected", () -> got(gotB, me, Presence.Type.unsubscribed));
		// Once b's row is removed, a's request moves up to row 0.
		list.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Accepting a request both approves a's subscription and subscribes back to a.
		Xmpp.await("a accepted", () -> got(gotA, me, Presence.Type.subscribed) && got(gotA, me, Presence.Type.subscribe));
		// Once answered, a request leaves both the list and the table.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(Xmpp.rows("SELECT _id FROM inboxMessages").isEmpty());
		// The second connection is closed here because tearDown only closes other.
		Xmpp.close(second);
	}

	@SuppressWarnings("unchecked")
	private static java.util.Map<String, String> item(ListView list, int i) {
		return (java.util.Map<String, String>) list.getAdapter().getItem(i);
	}

	@Test
	public void chatsTabListsRoomsAndOpensThem() throws Exception {
		// The service is not logged in here; creating ChatsActivity does that.
		Application app = Xmpp.signIn(Xmpp.player("ct"), "member");
		svc = Xmpp.service();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BelnelorConnectionService.class), svc.asBinder());
		ChatsActivity chats = Robolectric.buildActivity(ChatsActivity.class).setup().get(); // logs the service in
		ListView rooms = (ListView) chats.findViewById(R.id.roomList);
		// Two fixed rows come first, followed by the rooms found on the server.
		Xmpp.await("rooms listed", () -> rooms.getAdapter().getCount() >= 3);
		assertEquals("Friends", item(rooms, 0).get("name"));
		assertEquals("Greet People Nearby", item(rooms, 1).get("name"));
		int lobby = -1;
		// Lobby's position among the server rooms is not fixed, so the test searches for it from
		// index 2 onwards.
		for (int i = 2; i < rooms.getAdapter().getCount(); i++) if ("Lobby".equals(item(rooms, i).get("name"))) lobby = i;
		// Row 0 opens the friends list and row 1 opens the nearby players' room.
		rooms.performItemClick(null, 0, 0);
		assertEquals(FriendsActivity.class.getName(), shadowOf(chats).getNextStartedActivity().getComponent().getClassName());
		rooms.performItemClick(null, 1, 1);
		assertEquals(NeighbourActivity.class.getName(), shadowOf(chats).getNextStartedActivity().getComponent().getClassName());
		rooms.performItemClick(null, lobby, lobby);
		Intent room = shadowOf(chats).getNextStartedActivity();
		assertEquals(MUCConversationList.class.getName(), room.getComponent().getClassName());
		// A room row passes the room's full JID to the room screen.
		assertEquals("lobby@conference.localhost", room.getStringExtra("jid"));
	}

	@Test
	public void roomChatSendsShowsAndOpensProfiles() throws Exception {
		String me = Xmpp.player("rc"), friend = Xmpp.player("rf");
		loggedIn(me, "member");
		List<Packet> got = Xmpp.packets();
		other = Xmpp.client(friend, got);
		// The friend joins the lobby with their own connection, so their nickname is their player
		// name.
		MultiUserChat lobby = new MultiUserChat(other, "lobby@conference.localhost");
		lobby.join(friend);
		MUCConversationList room = Robolectric.buildActivity(MUCConversationList.class,
				new Intent().putExtra("jid", "lobby@conference.localhost")).setup().get();
		Thread.sleep(1500); // the service joins the room on its own thread
		((EditText) room.findViewById(R.id.sendText)).setText("Hello from " + me);
		room.findViewById(R.id.send).performClick();
		Message heard;
		// nextMessage waits up to 10 s. Earlier history lines are skipped until this player's own
		// line arrives.
		do heard = lobby.nextMessage(10000); // the room's history comes first
		while (heard != null && !("Hello from " + me).equals(heard.getBody()));
		// A room message comes from the room JID followed by the sender's nickname.
		assertEquals("lobby@conference.localhost/" + me, heard.getFrom());

		// The friend's reply should appear as the room screen's last line.
		lobby.sendMessage("Hi " + me);
		ListView lines = (ListView) room.findViewById(R.id.listMucMessages);
		MucChatAdapter adapter = (MucChatAdapter) lines.getAdapter();
		Xmpp.await("line shown", () -> adapter.getCount() > 0
				&& ("Hi " + me).equals(((MucChatEntry) adapter.getItem(adapter.getCount() - 1)).getBody()));
		int last = adapter.getCount() - 1;
		assertEquals(friend, ((MucChatEntry) adapter.getItem(last)).getName());
		// Tapping the avatar opens ProfilesActivity for the line's sender.
		adapter.getView(last, null, lines).findViewById(R.id.smartImage).performClick();
		Intent profile = shadowOf(room).getNextStartedActivity();
		assertEquals(ProfilesActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend, profile.getStringExtra("username"));
		lines.performItemClick(null, last, last); // a tap on the line, its name
		assertEquals(friend, shadowOf(room).getNextStartedActivity().getStringExtra("username"));
		// Leaving lets the next test join the lobby without a stale occupant.
		lobby.leave();
	}

	@Test
	public void guestInRoomIsAskedToSignUp() throws Exception {
		// Logs in as a guest; room messages from guests are refused with a sign-up prompt.
		loggedIn(Xmpp.player("guest"), "guest");
		assertTrue(svc.isGuestLoggedIn());
		MUCConversationList room = Robolectric.buildActivity(MUCConversationList.class,
				new Intent().putExtra("jid", "lobby@conference.localhost")).setup().get();
		((EditText) room.findViewById(R.id.sendText)).setText("Hello");
		room.findViewById(R.id.send).performClick();
		Xmpp.await("sign-up prompt", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Sign up!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		// The refused text stays in the box, so nothing typed is lost.
		assertEquals("Hello", ((EditText) room.findViewById(R.id.sendText)).getText().toString());
	}

	@Test
	public void sendBeforeTheServiceIsBoundKeepsTheLine() {
		Xmpp.signIn(Xmpp.player("nb"), "member");
		MUCConversationList room = Robolectric.buildActivity(MUCConversationList.class,
				new Intent().putExtra("jid", "lobby@conference.localhost")).create().get(); // not started, so not bound
		((EditText) room.findViewById(R.id.sendText)).setText("Hello");
		room.findViewById(R.id.send).performClick();
		// Sending with no service bound leaves the line in the box.
		assertEquals("Hello", ((EditText) room.findViewById(R.id.sendText)).getText().toString());
	}

	@Test
	public void friendsListAndConversation() throws Exception {
		String me = Xmpp.player("fc"), friend = Xmpp.player("ff");
		List<Packet> got = Xmpp.packets();
		other = Xmpp.client(friend, got);
		// The friend accepts every subscription, so a single request makes them friends.
		other.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		loggedIn(me, "member");
		svc.requestFriend(Xmpp.jid(friend));
		// Waits until the buddies table marks the friend online, which only happens once presence
		// is exchanged.
		Xmpp.await("friend online", () -> Xmpp.rows("SELECT online FROM buddies WHERE jid=?", Xmpp.jid(friend)).contains("1"));

		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.friends_list_view);
		assertEquals(1, list.getAdapter().getCount());
		java.util.Map<?, ?> row = (java.util.Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals(friend, row.get("name"));
		// An online friend's row uses the ic_status icon.
		assertEquals(R.drawable.ic_status, row.get("presence"));
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(friends).getNextStartedActivity();
		// Opening a friend passes their JID to the conversation screen.
		assertEquals(Xmpp.jid(friend), open.getStringExtra("jid"));

		FriendConversation chat = Robolectric.buildActivity(FriendConversation.class, open).setup().get();
		((EditText) chat.findViewById(R.id.sendText)).setText("Rematch?");
		chat.findViewById(R.id.send).performClick();
		// Polls the friend's packet list, filled on Smack's thread, for the sent line.
		Xmpp.await("friend got it", () -> got.stream().anyMatch(p -> p instanceof Message && "Rematch?".equals(((Message) p).getBody())));
		Message back = new Message(Xmpp.jid(me), Message.Type.chat);
		back.setBody("You're on");
		other.sendPacket(back);
		ListView lines = (ListView) chat.findViewById(R.id.chatContainer);
		Xmpp.await("answer shown", () -> lines.getAdapter().getCount() == 2
				&& "You're on".equals(((MucChatEntry) lines.getAdapter().getItem(1)).getBody()));
		// This player's own lines are named me, and the friend's lines carry their name.
		assertEquals("me", ((MucChatEntry) lines.getAdapter().getItem(0)).getName());
		assertEquals(friend, ((MucChatEntry) lines.getAdapter().getItem(1)).getName());
	}

	@Test
	public void settingsChangeWhatTheServiceDoes() throws Exception {
		String me = Xmpp.player("st"), friend = Xmpp.player("sf");
		Application app = Xmpp.signIn(me, "member");
		// The preferences are changed before the service connects, because connect is what applies
		// them.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		((CheckBoxPreference) settings.findPreference("prefEnableTlsKey")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("prefEnableSaslKey")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("prefLogMessagesKey")).setChecked(false);
		((EditTextPreference) settings.findPreference("prefResourceKey")).setText("tablet");
		// Checking the box writes through to the com.belnelor shared preferences that the service
		// reads.
		assertFalse(app.getSharedPreferences("com.belnelor", Context.MODE_PRIVATE).getBoolean("prefLogMessagesKey", true));

		svc = Xmpp.service();
		svc.connect("Online", "available", "available");
		Xmpp.awaitLoggedIn(app);
		XMPPConnection con = Belnelor.getChatConnection();
		// The resource set in the settings is used as the connection's resource.
		assertEquals(Xmpp.jid(me) + "/tablet", con.getUser());
		assertFalse(con.getSASLAuthentication().isAuthenticated()); // signed in without SASL
		// With TLS turned off in the settings, the connection is plain.
		assertFalse(con.isUsingTLS());

		other = Xmpp.client(friend, Xmpp.packets());
		Message hi = new Message(Xmpp.jid(me), Message.Type.chat);
		hi.setBody("Unlogged");
		other.sendPacket(hi);
		// An incoming chat still opens a conversation row.
		Xmpp.await("conversation", () -> !Xmpp.rows("SELECT message FROM openConversations").isEmpty());
		// With message logging turned off, no line is copied to loggedMessages.
		assertTrue(Xmpp.rows("SELECT message FROM loggedMessages").isEmpty());
	}
}
