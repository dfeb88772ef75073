/*
 * Lists the chat rooms stored in the local mucrooms table and opens the matching screen on a tap.
 * onStart binds to the chat service and, once it is connected, asks it to log in if it is not
 * logged in yet; onStop unbinds. onResume reloads the list, and between onResume and onPause a
 * ROOMS_LOADED receiver reloads it again, so rooms stored while the screen was paused still
 * appear. Each row is a map: "name" and "icon" feed the adapter, while "jid" and "roomType" drive
 * openRoom.
 */
package com.belnelor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belnelor.data.JabberoidDbConnector;
import com.belnelor.service.ConnectionServiceCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chats tab: the rooms the chat service loaded at login (Friends, Greet People Nearby and the
 * public rooms). It binds to the service and logs in if needed, which loads the rooms.
 */
public class ChatsActivity extends BaseActivity {
	private static final String TAG = "[ChatsActivity] ";
	/**
	 * These are the room-type codes as stored in mucrooms.roomType. loadRooms sorts roomType
	 * descending, so their numeric order sets the list order: 300 Friends, then 200 Nearby, then
	 * 100 public.
	 */
	private static final int ROOM_TYPE_FRIENDS = 300;
	private static final int ROOM_TYPE_NEARBY = 200;
	private static final int ROOM_TYPE_PUBLIC = 100;
	private ListView roomList;
	/**
	 * This is the adapter's backing list. loadRooms clears and refills this same instance, so the
	 * adapter sees the change after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> rooms = new ArrayList<Map<String, Object>>();
	private SimpleAdapter roomAdapter;
	private BroadcastReceiver roomsReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ph.getLayoutId("belnelor_roomlist"));
		roomList = (ListView) findViewById(ph.getItemId("roomList"));
		roomList.setEmptyView(findViewById(ph.getItemId("empty_text_view")));
		roomAdapter = new SimpleAdapter(this, rooms, ph.getLayoutId("belnelor_roomlist_item"),
				new String[] { "name", "icon" }, new int[] { ph.getItemId("roomlist_name"), ph.getItemId("roomlist_pic") });
		roomList.setAdapter(roomAdapter);
		roomList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes rooms directly because the list has no header views.
				openRoom(rooms.get(position));
			}
		});
		roomsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadRooms();
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		bindToService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unBindFromMessagingService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only while the screen is resumed, so broadcasts that arrive
		// while it is paused are missed; the loadRooms call after it covers them.
		registerReceiver(roomsReceiver, new IntentFilter("com.belnelor.androidim.ROOMS_LOADED"));
		isRegisteredReceivers = true;
		loadRooms();
	}

	@Override
	protected void onPause() {
		// The flag guards unregisterReceiver, which throws IllegalArgumentException for a receiver
		// that is not registered.
		if (isRegisteredReceivers) {
			unregisterReceiver(roomsReceiver);
			isRegisteredReceivers = false;
		}
		super.onPause();
	}

	/** Binds to the chat service and logs in when it is not, so it loads the room list. */
	private void bindToService() {
		// Shares the connection field with BaseActivity.bindToMessagingService. This screen builds
		// its own connection so it can log in on connect, and onStop's unBindFromMessagingService
		// unbinds it.
		if (baseCallConnectService == null) {
			baseCallConnectService = new ServiceConnection() {
				public void onServiceConnected(ComponentName className, IBinder service) {
					baseService = ConnectionServiceCall.Stub.asInterface(service);
					try {
						// Binding is asynchronous: this callback runs later, on the main thread,
						// and only then is baseService usable.
						if (baseService != null && !baseService.isLoggedIn()) {
							Log.i("Belnelor", TAG + "Attempting to login to service");
							baseService.connect("", "available", "available");
						}
					} catch (RemoteException e) {
						Log.e("Belnelor", TAG + "Unable to communicate with service");
					}
				}

				public void onServiceDisconnected(ComponentName className) {
					baseService = null;
				}
			};
		}
		getApplicationContext().bindService(baseAimConServ, baseCallConnectService, BIND_AUTO_CREATE);
	}

	/** Reads the rooms from the mucrooms table: Friends first, then Nearby, then the public rooms by name. */
	private void loadRooms() {
		// Cleared first so a failed query leaves an empty list rather than stale rows.
		rooms.clear();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new JabberoidDbConnector(this).getReadableDatabase();
			c = db.query("mucrooms", new String[] { "jid", "name", "roomType" }, null, null, null, null,
					"roomType DESC, name ASC");
			while (c.moveToNext()) {
				Map<String, Object> room = new HashMap<String, Object>();
				int type = c.getInt(2);
				room.put("jid", c.getString(0));
				room.put("name", c.getString(1));
				room.put("roomType", type);
				// A row with an unknown type, say 150, shows the public icon, but openRoom ignores
				// a tap on it.
				room.put("icon", ph.getDrawableId(type == ROOM_TYPE_FRIENDS ? "ic_room_type_friends"
						: type == ROOM_TYPE_NEARBY ? "ic_room_type_nearby" : "ic_room_type_public"));
				rooms.add(room);
			}
		} catch (SQLException e) {
			Log.e("Belnelor", TAG + "Unable to read rooms: " + e.getMessage());
		} finally {
			// Closing in finally releases the cursor and the database even when the query throws.
			if (c != null) { c.close(); }
			if (db != null) { db.close(); }
		}
		roomAdapter.notifyDataSetChanged();
	}

	private void openRoom(Map<String, Object> room) {
		int type = (Integer) room.get("roomType");
		Intent i;
		if (type == ROOM_TYPE_FRIENDS) {
			// Guests cannot open Friends: they get the sign-up prompt with the
			// guest_warning_friends text, and no screen opens.
			if (Belnelor.getInstance().getUserType().equalsIgnoreCase(BelnelorConstants.USER_TYPE_GUEST)) {
				Belnelor.getInstance().promptSignup(getResources().getString(
						ph.getIdentifier("guest_warning_friends", "string")), this);
				return;
			}
			i = new Intent(this, FriendsActivity.class);
		} else if (type == ROOM_TYPE_NEARBY) {
			i = new Intent(this, NeighbourActivity.class);
		} else if (type == ROOM_TYPE_PUBLIC) {
			i = new Intent(this, MUCConversationList.class);
			// Only public rooms pass a jid on to the next screen.
			i.putExtra("jid", (String) room.get("jid"));
		} else {
			return;
		}
		startActivity(i);
	}
}
