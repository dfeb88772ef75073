/*
 * Shows one group chat room, whose address comes from the launching intent's "jid" extra, and lets
 * a non-guest user send lines to it. Each start binds to BelnelorConnectionService, which on
 * connection logs in if needed and then joins the room, and registers a receiver for that room's
 * incoming-message broadcast. Each stop leaves the room, unbinds and unregisters. Incoming lines
 * are kept in mucChatEntries and pushed to the adapter. Tapping a line or its picture opens the
 * sender's profile, whose result can send the user back to the app's main screen.
 */
package com.belnelor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.adapter.MucChatAdapter;
import com.belnelor.analytics.BelnelorAnalytics;
import com.belnelor.model.MucChatEntry;
import com.belnelor.service.BelnelorConnectionService;
import com.belnelor.service.ConnectionServiceCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks on the message list; the item-selection callbacks it also implements do nothing.
 */
public class MUCConversationList extends BaseActivity implements OnItemSelectedListener, OnItemClickListener {
	private static final String TAG = "[MUCConversationList] ";
	private String jidChatRoom;
	private ListView viewMucChatList;
	/**
	 * Every line received while this screen exists, in arrival order; after each append the
	 * adapter is handed this whole list.
	 */
	private List<MucChatEntry> mucChatEntries;
	private EditText mSendText;
	IntentFilter intentFilter;
	private MucChatAdapter mucChatAdapter;
	/**
	 * A new receiver is created on each registerReceivers call, so unregistering always uses the
	 * one from the latest start.
	 */
	BroadcastReceiver chatReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jidChatRoom=getIntent().getStringExtra("jid");
		setContentView(ph.getLayoutId("belnelor_mucconversationlist"));
		Log.i("Belnelor", TAG+"onCreate called");
		mSendText = (EditText) findViewById(ph.getItemId("sendText"));
		mucChatEntries = new ArrayList<MucChatEntry>();
		viewMucChatList = (ListView) findViewById(ph.getItemId("listMucMessages"));
		// Tapping a line's picture opens the same profile as tapping the row itself.
		mucChatAdapter = new MucChatAdapter(this) {
			@Override
			public void imageClickListener(int position) {
				MucChatEntry friend = (MucChatEntry) mucChatAdapter.getItem(position);
				showProfile(friend.getName());
			}
		};

		viewMucChatList.setAdapter(mucChatAdapter);
		viewMucChatList.setOnItemClickListener(this);
		// Kept in a field so bindToService can bind with the same intent on every start.
		baseAimConServ = new Intent(getApplicationContext(),BelnelorConnectionService.class);

		mSendText.setOnEditorActionListener(new EditText.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard is hidden and the action consumed for Done, for IME_NULL, or for
				// any key-down event. Any other action returns false, so the default handling
				// still runs.
				boolean bToClose = false;
				if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)
				{
					bToClose = true;
				}
				if ((event != null) &&  (event.getAction() == KeyEvent.ACTION_DOWN))
				{
					bToClose = true;	
				}

				if(bToClose){
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return bToClose;
			}
		});

		Button send = (Button) findViewById(ph.getItemId("send"));

		send.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Guests are only prompted to sign up, and nothing is sent.
				if (Belnelor.getInstance().getUserType().equalsIgnoreCase(BelnelorConstants.USER_TYPE_GUEST)){
					// Prompt Guest user to signup.
					Belnelor.getInstance().promptSignup(getResources().getString(
							ph.getIdentifier("guest_warning_chat", "string")),
							MUCConversationList.this);
				}
				else {
					String text=mSendText.getText().toString();
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("source", "MeetTheWorld");
					// The event is recorded on every tap by a non-guest before the text is
					// checked, so taps with empty text are counted too.
					BelnelorAnalytics.getInstance().trackEvent("Send Chat Message", params);

					// Text of only spaces trims to length 0 and is not sent, and nothing is sent
					// while the service is unbound. The field is cleared only after
					// sendGroupMessage returns, so a RemoteException keeps the typed text.
					if (text.trim().length()>0 && baseService != null){
						try {
							baseService.sendGroupMessage(text);
							mSendText.setText("");
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	private void bindToService() {
		// The connection object is created once and reused on later starts, so the same object is
		// bound each time.
		if (baseCallConnectService == null) {
			baseCallConnectService = new ServiceConnection() {
				public void onServiceConnected(ComponentName className,
						IBinder service) {
					// Turns the binder into the AIDL interface. The service connects first if it
					// is not logged in, then joins jidChatRoom under the app user's name, after
					// which that room's lines can arrive.
					baseService = ConnectionServiceCall.Stub.asInterface(service);
					try {
						if (baseService != null && baseService.isLoggedIn() == false) {
							Log.i("Belnelor", TAG + "Attempting to login to service");
							baseService.connect("", "available", "available");
						}
						Log.i("Belnelor", TAG + "Joining the room");
						baseService.joinRoom(jidChatRoom, Belnelor.getInstance().getUsername());
					} catch (RemoteException e) {
						Log.e("Belnelor", TAG + "Unable to communicate with service");
						e.printStackTrace();
					}

				}

				public void onServiceDisconnected(ComponentName arg0) {
					Log.i("Belnelor", TAG + "Disconnected from service");
					// With the handle cleared, the send button skips sending and onStop skips
					// leaving the room.
					baseService = null;
				}
			};
		}
		// Binding through the application context with BIND_AUTO_CREATE creates the service if it
		// is not running. The returned flag is only logged.
		boolean bounded = getApplicationContext().bindService(baseAimConServ,baseCallConnectService,BIND_AUTO_CREATE);
		Log.i("Belnelor", TAG + "Bounded to service : " + bounded);
	}
	void registerReceivers() {
		// Ignores broadcasts without extras and appends a MucChatEntry built from the "from" and
		// "body" extras.
		chatReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getExtras() != null) {
					String from = intent.getStringExtra("from");
					String body = intent.getStringExtra("body");
					MucChatEntry chat= new MucChatEntry(from, body);
					mucChatEntries.add(chat);
					mucChatAdapter.update(mucChatEntries);
				}
			}
		};
		intentFilter = new IntentFilter();
		// The room address is appended to the action, so for jid "r@host" only broadcasts with
		// action "com.belnelor.androidim.NEW_MUCMESSAGEr@host" reach this screen.
		intentFilter.addAction("com.belnelor.androidim.NEW_MUCMESSAGE"+jidChatRoom);
		// The room's lines come from this app's own service only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(chatReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatReceiver, intentFilter);
		}
		// Marks the receiver as live so unRegisterReceivers knows it may unregister it.
		isRegisteredReceivers = true;
	}

	private void unRegisterReceivers() {
		// The flag stops a second call from unregistering a receiver that was already removed,
		// which Android rejects with IllegalArgumentException.
		if (isRegisteredReceivers){
			unregisterReceiver(chatReceiver);
		} 
		isRegisteredReceivers = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaves the room before unbinding, while the service handle can still be used.
		try {
			if (baseService!=null && baseService.isLoggedIn()==true){
				baseService.leaveRoom();
			}
		} catch (RemoteException e) {
			Log.e("Belnelor", TAG + "Unable to logoff from MUC Chatroom");
			e.printStackTrace();
		}
		unBindFromMessagingService();
		unRegisterReceivers();
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		MucChatEntry chat = (MucChatEntry) mucChatAdapter.getItem(position);
		showProfile(chat.getName());
	}


	private void showProfile(String username) {
		String s = null;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", "MeetTheWorld");
		BelnelorAnalytics.getInstance().trackEvent("ShowProfile", params);

		// The name "me" is replaced by the logged-in user's name, so it opens the user's own
		// profile; any other name is passed as is.
		if (username.equals("me")) {
			s = Belnelor.getInstance().getUsername();
		} else {
			s = username;
		}
		Intent i = new Intent(MUCConversationList.this,ProfilesActivity.class);
		i.putExtra("username",s);
		// Request code 2 ties the profile's result to the return path in onActivityResult.
		startActivityForResult(i,2);
		return;
	}

	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}

	public void onNothingSelected(AdapterView<?> arg0) {}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Binding and registration run on every start and are undone in onStop, so the two
		// callbacks stay paired.
		bindToService();
		registerReceivers();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with result 1 marks the user logged in, and any other result for it closes
		// this screen.
		if (requestCode == 1) {
			if (resultCode == 1) {
				Belnelor.getInstance().setLoggedIn(true);
			} else
				finish();
		}
		// A profile that ends with result 2 brings an activity of the class of Belnelor's stored
		// context to the front and closes this room.
		if (requestCode==2 && resultCode==2){
			Log.i("Belnelor", "Start Challenge - MUC");
			Intent it = new Intent(MUCConversationList.this,Belnelor.getInstance().getContext().getClass());
			it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			startActivity(it);
			finish();
		}
	}
	
}
