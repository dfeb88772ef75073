/*
 * Drives the chat service through one whole session against a live XMPP server. It signs a member
 * in and connects the service, then uses a second client from Xmpp.client to send the presences
 * and messages a friend would. After each step, Xmpp.await polls until the service's effect
 * appears in the local tables, the notification list or the packets the second client collected,
 * and the test then checks it. The fields other and svc hold the two connections so tearDown can
 * close whichever ones the test left open.
 */
package com.belnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belnelor.service.ConnectionServiceCall;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat service against prosody, with another player as a second XMPP client. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {
	/**
	 * The friend's XMPP client; it stays null until the friend request step creates it.
	 */
	private XMPPConnection other;
	/**
	 * Binder interface of the chat service; the test nulls it after disconnecting it itself, so
	 * tearDown does not disconnect it a second time.
	 */
	private ConnectionServiceCall svc;

	/**
	 * Runs even when an assertion fails midway, so a failed run leaves neither connection open for
	 * the next test.
	 */
	@After
	public void tearDown() throws Exception {
		if (other != null) Xmpp.close(other);
		if (svc != null) Xmpp.disconnect(svc);
	}

	/**
	 * Scans the packets the friend's client received for a presence of the given type whose sender
	 * starts with from; the callers pass a player name, which prefixes the full JID with its
	 * resource.
	 */
	static boolean got(List<Packet> got, String from, Presence.Type type) {
		for (Packet p : got)
			if (p instanceof Presence && ((Presence) p).getType() == type && p.getFrom().startsWith(from)) return true;
		return false;
	}

	@Test
	public void chatServiceLogsInKeepsRosterAndMessages() throws Exception {
		String me = Xmpp.player("cs"), friend = Xmpp.player("fr");
		Application app = Xmpp.signIn(me, "member");
		svc = Xmpp.service();
		svc.connect("Online", "available", "available");
		// Goes through isLoggedIn so that a remote call that throws while connecting counts as not
		// yet logged in instead of failing the wait.
		Xmpp.await("logged in", () -> isLoggedIn());
		Xmpp.await("rooms loaded", () -> Xmpp.sent(app, "com.belnelor.androidim.ROOMS_LOADED"));
		// Xmpp.rows joins each row's columns with '|', so this is the lobby room's jid, name and
		// room type 100.
		assertTrue(Xmpp.rows("SELECT jid, name, roomType FROM mucrooms").contains("lobby@conference.localhost|Lobby|100"));
		assertFalse(svc.isGuestLoggedIn());
		Xmpp.awaitLoggedIn(app);

		// a stranger asks to be a friend
		List<Packet> got = Xmpp.packets();
		other = Xmpp.client(friend, got);
		Presence ask = new Presence(Presence.Type.subscribe);
		ask.setTo(Xmpp.jid(me));
		other.sendPacket(ask);
		Xmpp.await("friend request", () -> !Xmpp.rows("SELECT type FROM inboxMessages WHERE msgFrom=?", Xmpp.jid(friend)).isEmpty());
		// The list holds a single row: the stored request has type 100 and is owned by the
		// signed-in player's JID.
		assertEquals("[100|" + Xmpp.jid(me) + "]", Xmpp.rows("SELECT type, owner FROM inboxMessages").toString());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Xmpp.await("request notified", () -> shadowOf(nm).getAllNotifications().size() > 0);
		assertEquals(friend + " wants to be your friend!", title(nm));

		// Accepting must both confirm the friend's subscription and ask for one back, hence the
		// wait for both subscribed and subscribe from me; the handled request leaves the inbox.
		svc.handleFriendRequest(Xmpp.jid(friend), true);
		Xmpp.await("subscribed", () -> got(got, me, Presence.Type.subscribed) && got(got, me, Presence.Type.subscribe));
		assertTrue(Xmpp.rows("SELECT type FROM inboxMessages").isEmpty());
		// The friend confirms the reverse subscription, and only then is the buddy row expected to
		// read confirmed 1 and online 1.
		Presence yes = new Presence(Presence.Type.subscribed);
		yes.setTo(Xmpp.jid(me));
		other.sendPacket(yes);
		Xmpp.await("buddy online", () -> Xmpp.rows("SELECT name, confirmed, online FROM buddies WHERE jid=?", Xmpp.jid(friend))
				.contains(friend + "|1|1"));

		// A chat message is recorded twice: as an open conversation addressed to 'me' and in the
		// message log under the resource name 'test'.
		Message hi = new Message(Xmpp.jid(me), Message.Type.chat);
		hi.setBody("Fancy a game?");
		other.sendPacket(hi);
		Xmpp.await("conversation", () -> !Xmpp.rows("SELECT message FROM openConversations").isEmpty());
		assertEquals("[" + Xmpp.jid(friend) + "|me|Fancy a game?]", Xmpp.rows("SELECT msgFrom, msgTo, message FROM openConversations").toString());
		assertEquals("[" + Xmpp.jid(friend) + "|test|Fancy a game?]", Xmpp.rows("SELECT msgFrom, resourceName, message FROM loggedMessages").toString());
		Xmpp.await("message notified", () -> (friend + " has sent you a message!").equals(title(nm)));

		// A normal-type message whose body is n/message/type/actor markup is filed in the inbox as
		// type 500, with the text and actor taken from that body.
		Message notice = new Message(Xmpp.jid(me), Message.Type.normal);
		notice.setBody("<n><message>Beat 42</message><type>500</type><actor>" + friend + "</actor></n>");
		other.sendPacket(notice);
		Xmpp.await("notice", () -> !Xmpp.rows("SELECT message FROM inboxMessages WHERE type='500'").isEmpty());
		assertEquals("[500|" + Xmpp.jid(friend) + "|Beat 42|" + friend + "]", Xmpp.rows("SELECT type, msgFrom, message, actor FROM inboxMessages").toString());

		// In this fresh database, the stored status message is the only entry in the recent status
		// list.
		svc.insertAndUseMessage("At the crease");
		assertEquals("[At the crease]", svc.getLastStatusMessages().toString());

		// Cleared so the unavailable check below can only match presence sent after logOff.
		got.clear();
		svc.logOff();
		Xmpp.await("friend sees log-off", () -> got(got, me, Presence.Type.unavailable));

		// An unsubscribe from the friend removes the buddy row entirely, which leaves the buddies
		// table empty.
		Presence bye = new Presence(Presence.Type.unsubscribe);
		bye.setTo(Xmpp.jid(me));
		other.sendPacket(bye);
		Xmpp.await("removed", () -> Xmpp.rows("SELECT jid FROM buddies").isEmpty());
		Xmpp.disconnect(svc);
		Xmpp.await("logged out", () -> !isLoggedIn());
		// Already disconnected above, so tearDown skips it.
		svc = null;
	}

	/**
	 * Title of the first posted notification, or null while none is posted, so that polling it
	 * never indexes an empty list.
	 */
	static String title(NotificationManager nm) {
		return shadowOf(nm).getAllNotifications().isEmpty() ? null
				: shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE);
	}

	/**
	 * Treats any exception from the remote call as not logged in, so the waits around connect and
	 * disconnect keep polling.
	 */
	private boolean isLoggedIn() {
		try {
			return svc.isLoggedIn();
		} catch (Exception e) {
			return false;
		}
	}
}
