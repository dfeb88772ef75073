/*
 * Lists the friends stored in the buddies table, online ones first, each with a presence icon and
 * a status line that carries the unread count. The screen does not bind to the service; it only
 * reads what the service stored. It reloads in onResume and, while resumed, on each
 * PRESENCE_CHANGED or NEW_MESSAGE broadcast. A tap passes the friend's jid and name to
 * FriendConversation, whose reading resets the unread count, so returning here shows the count
 * cleared.
 */
package com.belnelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belnelor.data.JabberoidDbConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The user's friends (the chat service's buddies table) with presence and unread counts; a tap opens the conversation. */
public class FriendsActivity extends BaseActivity {
	private static final String TAG = "[FriendsActivity] ";
	private ListView friendsList;
	/**
	 * Stays the same list instance for the adapter's lifetime; loadFriends refills it in place.
	 */
	private List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
	private SimpleAdapter friendsAdapter;
	private BroadcastReceiver presenceReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ph.getLayoutId("belnelor_friends"));
		friendsList = (ListView) findViewById(ph.getItemId("friends_list_view"));
		friendsList.setEmptyView(findViewById(ph.getItemId("empty_text_view")));
		friendsAdapter = new SimpleAdapter(this, friends, ph.getLayoutId("belnelor_friend_list_item"),
				new String[] { "name", "status", "presence" },
				new int[] { ph.getItemId("friend_name"), ph.getItemId("friend_status"), ph.getItemId("presence_arrow") });
		friendsList.setAdapter(friendsAdapter);
		friendsList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> friend = friends.get(position);
				Intent i = new Intent(FriendsActivity.this, FriendConversation.class);
				i.putExtra("jid", (String) friend.get("jid"));
				i.putExtra("name", (String) friend.get("name"));
				startActivity(i);
			}
		});
		presenceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadFriends();
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("com.belnelor.androidim.PRESENCE_CHANGED");
		// New messages change unread counts, so they trigger a reload as well.
		filter.addAction("com.belnelor.androidim.NEW_MESSAGE");
		registerReceiver(presenceReceiver, filter);
		isRegisteredReceivers = true;
		loadFriends();
	}

	@Override
	protected void onPause() {
		// Guards unregisterReceiver, which throws for a receiver that is not registered.
		if (isRegisteredReceivers) {
			unregisterReceiver(presenceReceiver);
			isRegisteredReceivers = false;
		}
		super.onPause();
	}

	/** Online friends first, then by name; the status line carries the count of unread messages. */
	private void loadFriends() {
		friends.clear();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new JabberoidDbConnector(this).getReadableDatabase();
			c = db.query("buddies", new String[] { "jid", "name", "online", "status", "unread" }, null, null,
					null, null, "online DESC, name ASC");
			while (c.moveToNext()) {
				Map<String, Object> friend = new HashMap<String, Object>();
				// Any non-zero online value counts as online.
				boolean online = c.getInt(2) != 0;
				int unread = c.getInt(4);
				// A NULL status becomes an empty string, so the concatenation below never yields
				// "null".
				String status = c.isNull(3) ? "" : c.getString(3);
				friend.put("jid", c.getString(0));
				friend.put("name", c.getString(1));
				// A status of "away" with 3 unread gives "away (3 new)", and with 0 unread it
				// stays "away". An empty status with 3 unread gives " (3 new)".
				friend.put("status", unread > 0 ? status + " (" + unread + " new)" : status);
				friend.put("presence", ph.getDrawableId(online ? "ic_status" : "ic_status_inactive"));
				friends.add(friend);
			}
		} catch (SQLException e) {
			Log.e("Belnelor", TAG + "Unable to read friends: " + e.getMessage());
		} finally {
			if (c != null) { c.close(); }
			if (db != null) { db.close(); }
		}
		friendsAdapter.notifyDataSetChanged();
	}
}
