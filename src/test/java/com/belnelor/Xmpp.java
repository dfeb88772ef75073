package com.belnelor;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import com.belnelor.data.JabberoidDbConnector;
import com.belnelor.service.BelnelorConnectionService;
import com.belnelor.service.ConnectionServiceCall;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BelnelorBackend;

/** Test host helpers: players made through the backend stand-in, the chat service as Robolectric builds it, a second XMPP client. */
class Xmpp {
	static final String PASS = "secret1";

	/** A new member (backend player with its XMPP account); returns its name. */
	static String player(String prefix) {
		String name = prefix + Long.toString(System.nanoTime() % 100000000L, 36);
		BelnelorBackend.start().addPlayer(name, PASS, "m", 51.5, -0.12);
		return name;
	}

	static String jid(String name) {
		return name + "@" + BelnelorConstants.JABBER_JID_SUFFIX;
	}

	/** Stores the credentials the service reads, as Belnelor.updateUser does. */
	static Application signIn(String name, String type) {
		Application app = RuntimeEnvironment.getApplication();
		Belnelor.getInstance().setContext(app);
		Belnelor.getInstance().setUsername(name);
		Belnelor.getInstance().setUserType(type);
		app.getSharedPreferences("com.belnelor", Context.MODE_PRIVATE).edit().putString(BelnelorConstants.PREF_BELNELOR_ID, name)
				.putString(BelnelorConstants.PREF_PASSWORD, PASS).putString(BelnelorConstants.PREF_USER_TYPE, type).commit();
		return app;
	}

	/** The service as Robolectric builds it, and the binder its onBind returns. */
	static ConnectionServiceCall service() {
		// the service turns Smack's debugger on; on this headless host it is Smack's console debugger
		System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
		BelnelorConnectionService s = Robolectric.buildService(BelnelorConnectionService.class).create().get();
		return ConnectionServiceCall.Stub.asInterface(s.onBind(new Intent()));
	}

	/** Waits for the service's LOGGED_IN broadcast: rooms, roster and its listener are then in place. */
	static void awaitLoggedIn(Application app) throws InterruptedException {
		await("logged in", () -> sent(app, "com.belnelor.androidim.LOGGED_IN"));
	}

	/** Whether the app has sent a broadcast with this action (the service adds to the list from its own threads). */
	static boolean sent(Application app, String action) {
		try {
			return org.robolectric.Shadows.shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
		} catch (java.util.ConcurrentModificationException e) {
			return false;
		}
	}

	/** The other player: a plain Smack client that keeps every packet it receives. */
	static XMPPConnection client(String name, final List<Packet> got) throws Exception {
		ConnectionConfiguration cc = new ConnectionConfiguration(BelnelorConstants.JABBER_HOST, 5222);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(cc);
		c.connect();
		c.addPacketListener(p -> got.add(p), new PacketTypeFilter(Packet.class));
		c.login(name, PASS, "test");
		return c;
	}

	/** Disconnects a client on a daemon thread, waiting for it at most 2 s: Smack 3.1's disconnect can lose its writer's wakeup and block for ever. */
	static void close(XMPPConnection c) throws InterruptedException {
		Thread t = new Thread(c::disconnect, "test-xmpp-disconnect");
		t.setDaemon(true);
		t.start();
		t.join(2000);
	}

	/** Disconnects the app's chat service and waits, at most 5 s, for the thread it disconnects on: at its end that thread clears the SDK's chat connection, also one made after it started. */
	static void disconnect(ConnectionServiceCall svc) throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		svc.disconnect();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t)) t.join(5000);
	}

	static List<Packet> packets() {
		return new CopyOnWriteArrayList<Packet>();
	}

	/** Runs the main looper until cond holds (at most 15 s). */
	static void await(String what, BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(what, cond.getAsBoolean());
	}

	/** Rows of a query on the SDK's database, each row's columns joined by '|'. */
	static List<String> rows(String sql, String... args) {
		List<String> out = new CopyOnWriteArrayList<String>();
		SQLiteDatabase db = new JabberoidDbConnector(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? "|" : "").append(c.getString(i));
			out.add(b.toString());
		}
		c.close();
		db.close();
		return out;
	}
}
