/*
 * Robolectric tests of chat service rules that need no server. getXmlMessageInfo turns a message
 * into a notice map. insertNotice raises a notification without writing an inbox row when saving
 * is off. The service also maps the saved presence selection and Smack presence types and modes to
 * strings and numbers.
 */
package com.belnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belnelor.service.BelnelorConnectionService;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat service's rules: notice parsing, notice types and the presence maps. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

	/**
	 * Builds a message addressed to me@localhost. The from address may or may not carry a resource
	 * after a slash.
	 */
	private static Message message(String from, String body) {
		Message m = new Message("me@localhost");
		m.setFrom(from);
		m.setBody(body);
		return m;
	}

	@Test
	public void xmlNoticeFieldsAreRead() {
		// The from address has a resource, so userid is the bare JID and resource is the part
		// after the slash. The short tags s and m come back under the keys score and mode.
		HashMap<String, String> info = BelnelorConnectionService.getXmlMessageInfo(message("ann@localhost/phone",
				"<n><message>Beat 42</message><type>200</type><actor>ann</actor><ref>pl1</ref><s>42</s><m>2</m><app>tc</app></n>"));
		assertEquals("ann@localhost", info.get("userid"));
		assertEquals("phone", info.get("resource"));
		assertEquals("ann", info.get("username"));
		assertEquals("Message", info.get("subject"));
		assertEquals("Beat 42", info.get("body"));
		assertEquals("200", info.get("type"));
		assertEquals("ann", info.get("actor"));
		assertEquals("pl1", info.get("ref"));
		assertEquals("42", info.get("score"));
		assertEquals("2", info.get("mode"));
		assertEquals("tc", info.get("app"));
	}

	@Test
	public void plainTextNoticeIsASystemMessage() {
		// A body that is not XML becomes a type 500 notice carrying the raw text. A from address
		// with no slash gives the resource unknown.
		HashMap<String, String> info = BelnelorConnectionService.getXmlMessageInfo(message("bob@localhost", "just words"));
		assertEquals("500", info.get("type"));
		assertEquals("just words", info.get("body"));
		assertEquals("unknown", info.get("resource"));
	}

	@Test
	public void emptyNoticeHasNoType() {
		// An empty body leaves the type key absent, so it is not even treated as plain text.
		assertNull(BelnelorConnectionService.getXmlMessageInfo(message("bob@localhost", "")).get("type"));
	}

	@Test
	public void challengeNoticeNotifiesWithoutSaving() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Belnelor is given the application before the service is built and the notice is sent.
		Belnelor.getInstance().setContext(app);
		BelnelorConnectionService svc = Robolectric.buildService(BelnelorConnectionService.class).create().get();
		HashMap<String, String> info = BelnelorConnectionService.getXmlMessageInfo(message("ann@localhost",
				"<n><message>Beat 42</message><type>200</type><actor>ann</actor></n>"));
		// onBind returns the service's own Stub, so asInterface can cast it directly. The flags
		// ask for a notification but no saved row.
		com.belnelor.service.ConnectionServiceCall.Stub.asInterface(svc.onBind(null)).insertNotice(info, true, false);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// A type 200 notice is rendered as the actor capturing your flag.
		assertEquals("ann has captured your flag!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// With bSaveToDb false, the inbox table stays empty.
		assertTrue(Xmpp.rows("SELECT _id FROM inboxMessages").isEmpty());
	}

	@Test
	public void presenceMaps() {
		BelnelorConnectionService svc = Robolectric.buildService(BelnelorConnectionService.class).create().get();
		String[] modes = { "available", "away", "xa", "dnd", "chat", null };
		for (int i = 0; i < modes.length; i++) {
			// The saved index selects the mode string: indexes 0 to 4 map in order, and 5 is past
			// the known modes, which gives null.
			RuntimeEnvironment.getApplication().getSharedPreferences("com.belnelor", Context.MODE_PRIVATE).edit().putInt("currentSelection", i).commit();
			assertEquals(modes[i], svc.getCurrentMode());
		}
		// Available maps to 0 and unavailable to 1; a type outside these, such as subscribe, gives
		// 99.
		assertEquals(0, svc.getType(Presence.Type.available.name()));
		assertEquals(1, svc.getType(Presence.Type.unavailable.name()));
		assertEquals(99, svc.getType(Presence.Type.subscribe.name()));
		// A null mode counts as available. Chat ranks 1, ahead of away at 2.
		assertEquals(0, svc.getMode(null));
		assertEquals(0, svc.getMode(Presence.Mode.available));
		assertEquals(1, svc.getMode(Presence.Mode.chat));
		assertEquals(2, svc.getMode(Presence.Mode.away));
		assertEquals(3, svc.getMode(Presence.Mode.xa));
		assertEquals(4, svc.getMode(Presence.Mode.dnd));
	}
}
