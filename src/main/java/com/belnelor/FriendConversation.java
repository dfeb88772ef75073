/*
 * Shows the stored one-to-one conversation with one friend and sends new lines through the chat
 * service. onCreate normalises the friend's jid and name and wires the send button. onStart and
 * onStop bind and unbind the service, while onResume and onPause register a NEW_MESSAGE receiver
 * that rereads the conversation. loadConversation rebuilds lines from the table and also resets
 * the friend's unread count, which is the count FriendsActivity shows.
 */
package com.belnelor;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belnelor.adapter.MucChatAdapter;
import com.belnelor.data.JabberoidDbConnector;
import com.belnelor.model.MucChatEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-to-one chat with a friend: the stored conversation (openConversations) and a box to send
 * through the chat service. Extras: "jid" (the friend) and "name".
 */
public class FriendConversation extends BaseActivity {
	private static final String TAG = "[FriendConversation] ";
	private static final String ME = "me";
	private String jid;
	private String name;
	private EditText mSendText;
	private ListView chatList;
	private List<MucChatEntry> lines = new ArrayList<MucChatEntry>();
	private MucChatAdapter chatAdapter;
	private BroadcastReceiver messageReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jid = getIntent().getStringExtra("jid");
		// A bare name gains the configured suffix, so "player1" becomes "player1@localhost" with
		// the default server. A jid that already holds '@' is kept as it is.
		if (jid != null && jid.indexOf('@') < 0) {
			jid = jid + "@" + BelnelorConstants.JABBER_JID_SUFFIX;
		}
		if (jid == null) {
			Log.e("Belnelor", TAG + "No friend to chat with");
			finish();
			return;
		}
		name = getIntent().getStringExtra("name");
		if (name == null) {
			// Falls back to the part before '@', such as "player1". The jid holds an '@' by this
			// point, so indexOf cannot return -1.
			name = jid.substring(0, jid.indexOf('@'));
		}
		setTitle(name);
		setContentView(ph.getLayoutId("belnelor_chat"));
		mSendText = (EditText) findViewById(ph.getItemId("sendText"));
		chatList = (ListView) findViewById(ph.getItemId("chatContainer"));
		chatAdapter = new MucChatAdapter(this);
		chatList.setAdapter(chatAdapter);

		Button send = (Button) findViewById(ph.getItemId("send"));
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = mSendText.getText().toString();
				// Blank input or an unbound service makes the tap do nothing and leaves the text
				// in the box.
				if (text.trim().length() == 0 || baseService == null || jid == null) {
					return;
				}
				try {
					baseService.sendMessage(jid, text);
					mSendText.setText("");
					// The service stores the sent line once it is out; show it right away.
					lines.add(new MucChatEntry(ME, text.trim()));
					// This local line is replaced when loadConversation next rebuilds lines from
					// the table.
					chatAdapter.update(lines);
				} catch (RemoteException e) {
					Log.e("Belnelor", TAG + "Unable to send: " + e.getMessage());
				}
			}
		});
		messageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The service stores the message before it broadcasts it.
				loadConversation();
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		bindToMessagingService(TAG);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unBindFromMessagingService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (jid != null) {
			// Any NEW_MESSAGE broadcast reloads this conversation, whichever friend it came from;
			// the query then filters by this jid.
			registerReceiver(messageReceiver, new IntentFilter("com.belnelor.androidim.NEW_MESSAGE"));
			isRegisteredReceivers = true;
			loadConversation();
		}
	}

	@Override
	protected void onPause() {
		if (isRegisteredReceivers) {
			unregisterReceiver(messageReceiver);
			isRegisteredReceivers = false;
		}
		super.onPause();
	}

	/** Reads the conversation with this friend, oldest first, and marks the friend's messages read. */
	private void loadConversation() {
		lines.clear();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			// The database is opened writable because the same pass sets the friend's unread count
			// to 0.
			db = new JabberoidDbConnector(this).getWritableDatabase();
			c = db.query("openConversations", new String[] { "msgFrom", "message" }, "chatWith = ?",
					new String[] { jid }, null, null, "date ASC");
			while (c.moveToNext()) {
				// Rows with msgFrom "me" are the user's; every other sender is shown under the
				// friend's display name.
				lines.add(new MucChatEntry(ME.equals(c.getString(0)) ? ME : name, c.getString(1)));
			}
			ContentValues read = new ContentValues();
			read.put("unread", 0);
			db.update("buddies", read, "jid = ?", new String[] { jid });
		} catch (SQLException e) {
			Log.e("Belnelor", TAG + "Unable to read the conversation: " + e.getMessage());
		} finally {
			if (c != null) { c.close(); }
			if (db != null) { db.close(); }
		}
		chatAdapter.update(lines);
		// Scrolls to the newest line.
		chatList.setSelection(lines.size() - 1);
	}
}
