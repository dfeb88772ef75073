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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.data.JabberoidDbConnector;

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
	private List<String[]> lines = new ArrayList<String[]>();
	private ChatAdapter chatAdapter;
	private BroadcastReceiver messageReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jid = getIntent().getStringExtra("jid");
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
			name = jid.substring(0, jid.indexOf('@'));
		}
		setTitle(name);
		setContentView(ph.getLayoutId("belnelor_chat"));
		mSendText = (EditText) findViewById(ph.getItemId("sendText"));
		chatList = (ListView) findViewById(ph.getItemId("chatContainer"));
		chatAdapter = new ChatAdapter();
		chatList.setAdapter(chatAdapter);

		Button send = (Button) findViewById(ph.getItemId("send"));
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = mSendText.getText().toString();
				if (text.trim().length() == 0 || baseService == null || jid == null) {
					return;
				}
				try {
					baseService.sendMessage(jid, text);
					mSendText.setText("");
					// The service stores the sent line once it is out; show it right away.
					lines.add(new String[] { ME, text.trim() });
					chatAdapter.notifyDataSetChanged();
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
			db = new JabberoidDbConnector(this).getWritableDatabase();
			c = db.query("openConversations", new String[] { "msgFrom", "message" }, "chatWith = ?",
					new String[] { jid }, null, null, "date ASC");
			while (c.moveToNext()) {
				lines.add(new String[] { c.getString(0), c.getString(1) });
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
		chatAdapter.notifyDataSetChanged();
		chatList.setSelection(lines.size() - 1);
	}

	/** Rows of the conversation: the user's own lines and the friend's use different layouts. */
	private class ChatAdapter extends ArrayAdapter<String[]> {
		ChatAdapter() {
			super(FriendConversation.this, 0, lines);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return ME.equals(getItem(position)[0]) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean mine = getItemViewType(position) == 1;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(ph.getLayoutId(mine
						? "belnelor_chat_converstion_item_me" : "belnelor_chat_converstion_item"), parent, false);
			}
			((TextView) convertView.findViewById(ph.getItemId("username"))).setText(mine ? ME : name);
			((TextView) convertView.findViewById(ph.getItemId("mucchattext"))).setText(getItem(position)[1]);
			return convertView;
		}
	}
}
