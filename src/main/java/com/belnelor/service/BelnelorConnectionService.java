/*
 * Runs the app's XMPP chat session as an Android service. It builds and logs in a Smack
 * connection, copies the roster, room list, chats and inbox notices into local SQLite tables, and
 * tells the UI about changes through broadcasts and status-bar notifications. Bound clients drive
 * it through the ConnectionServiceCall binder, whose calls mostly hand network work to short-lived
 * threads. connectToServer has to succeed first: most other methods check that the shared chat
 * connection kept by Belnelor exists and has a logged-in user, and roster code relies on the
 * static roster field that the connect thread fills. Incoming packets reach msgListener and
 * presenceListener, and roster events reach a RosterListener, all on Smack's threads.
 */
package com.belnelor.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belnelor.Belnelor;
import com.belnelor.BelnelorConstants;
import com.belnelor.FriendConversation;
import com.belnelor.FriendsActivity;
import com.belnelor.InboxActivity;
import com.belnelor.data.JabberoidDbConnector;
import com.belnelor.utils.BelnelorUtils;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BelnelorConnectionService extends Service {
	/**
	 * Loaded in onCreate; holds the login credentials and the TLS, SASL, resource, message-logging
	 * and status-selection options read across this service.
	 */
	private SharedPreferences prefs;
	private static final String TAG = "[CinoService]";
	private static final String CERT_FILE = "cacerts.bks";
	private static final String CERT_DIR = "/system/etc/security/";	
	/**
	 * Replaced with a fresh configuration on every connect attempt that has credentials.
	 */
	private ConnectionConfiguration cc = null;
	
	/**
	 * Static, so it is shared by every instance of the service. It is set to null at the start of
	 * each connect thread and on a normal close, and filled only after login. handleSubscribe
	 * waits on it, while handleFriendRequest, removeEntry, addEntry and getPresenceInfo use it
	 * directly.
	 */
	private static Roster roster = null;
	/**
	 * Static guard against overlapping connects. It is set true just before the connect thread
	 * starts, and set false on each exit of that thread, in both close callbacks and in
	 * disconnectFromServer.
	 */
	private static boolean bIsBusyConnecting = false;
	/**
	 * Alias for this service, so the anonymous listeners and threads can call its methods and pass
	 * it as the Context for JabberoidDbConnector.
	 */
	private BelnelorConnectionService acs = this;
	/**
	 * The room joined most recently. Each joinRoom call replaces it, and leaveRoom and
	 * sendGroupMessage do nothing when it is null or no chat connection exists.
	 */
	private MultiUserChat muc = null;
	
	/**
	 * IPC entry points returned from onBind. Calls arrive on binder threads, and most return
	 * before any network work finishes because the service methods they call start their own
	 * threads.
	 */
	private final ConnectionServiceCall.Stub binder = new ConnectionServiceCall.Stub() {
		public void connect(String status, String type, String mode) {
			connectToServer(status, type, mode);
		}
		public void disconnect() throws RemoteException {
			disconnectFromServer();
		}
		public boolean isLoggedIn() throws RemoteException {
			return isUserLoggedIn();
		}
		public boolean isGuestLoggedIn() throws RemoteException {
			return acs.isGuestLoggedIn();
		}
		// Sends an unavailable presence with mode away and the status text "loggedout". The XMPP
		// connection itself stays open.
		public void logOff() throws RemoteException {
			setPresenceState("loggedout", "unavailable", "away");
		}
		public void login() throws RemoteException {
		}
		public void setStatus(String status, String type, String mode)throws RemoteException {
			setPresenceState(status, type, mode);
		}
		@Override
		public void sendMessage(String to, String body) throws RemoteException {
			sendMessagePacket(to, body);
		}
		@Override
		public List<String> getLastStatusMessages() throws RemoteException {
			return acs.getLastStatusMessages();
		}
		@Override
		public void insertAndUseMessage(String message)	throws RemoteException {
			acs.insertAndUseMessage(message);
		}
		@Override
		public void joinRoom(String roomId, String nickName) throws RemoteException {
			acs.joinRoom(roomId, nickName);			
		}
		@Override
		public void leaveRoom() throws RemoteException{
			// Only leaves the room. muc still points at the old room afterwards, so a later
			// sendGroupMessage goes to the room that was left.
			XMPPConnection con = Belnelor.getInstance().getChatConnection();
			if(con != null && muc != null) {				
				try {
					muc.leave();
				} catch(IllegalStateException e) {
					Log.e(TAG, "Illegal state : " + e.getLocalizedMessage());
				}
			}
		}
		@Override
		public void sendGroupMessage(String body) throws RemoteException{
			XMPPConnection con = Belnelor.getInstance().getChatConnection();
			if(con != null && muc != null) {
				try {
					muc.sendMessage(body);
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch(IllegalStateException e) {
					Log.e(TAG, "Illegal state : " + e.getLocalizedMessage());
				}
			}
		}
		@Override
		public void requestFriend(String jid) throws RemoteException {
			acs.requestFriend(jid);
		}
		@Override
		public void handleFriendRequest(String jid, boolean bAccept) throws RemoteException {
			acs.handleFriendRequest(jid, bAccept);
		}
		@Override
		public void insertNotice(Map msgInfo, boolean sendNotification, boolean bSaveToDb) throws RemoteException {
			acs.insertNotice((HashMap<String,String>) msgInfo, sendNotification, bSaveToDb);
		}
};	
	
	/**
	 * Both close callbacks do the same teardown. They clear the busy flag, mark every buddy
	 * offline, broadcast the close, detach this service's listeners and clear the shared
	 * connection, so that isUserLoggedIn returns false and later calls skip their work until the
	 * next connect.
	 */
	private ConnectionListener connectionListener = new ConnectionListener() {
		public void connectionClosed() {
			setIsBusyConnecting(false);
			setAllContactsOffline();
			Intent b = new Intent("com.belnelor.androidim.CONNECTION_CLOSED");
			sendBroadcast(b);
			Log.i("Belnelor", TAG + "Connection Closed");
			XMPPConnection con = Belnelor.getInstance().getChatConnection();
			
			// Clearing the roster makes any handleSubscribe thread started later poll until a new
			// login fills it again.
			roster = null;
			if (con.isConnected()) con.disconnect();				
			con.removePacketListener(msgListener);
			con.removePacketListener(presenceListener);
			con.removeConnectionListener(this);				
			Belnelor.getInstance().setChatConnection(null);				
		}
		public void connectionClosedOnError(Exception e) {
			setIsBusyConnecting(false);
			setAllContactsOffline();
			Intent b = new Intent("com.belnelor.androidim.CONNECTION_ERROR_CLOSED");
			sendBroadcast(b);
			Log.i("Belnelor", TAG + "Connection Closed on Error" + e.getLocalizedMessage());
			XMPPConnection con = Belnelor.getInstance().getChatConnection();
			
			con.disconnect();
			con.removePacketListener(msgListener);
			con.removePacketListener(presenceListener);
			con.removeConnectionListener(this);
			Belnelor.getInstance().setChatConnection(null);				
		}
		// The three reconnect callbacks only write to the log; nothing here reacts to automatic
		// reconnection.
		public void reconnectingIn(int seconds) {
			Log.i("Belnelor", TAG + "Reconnecting In");
		}
		public void reconnectionFailed(Exception e) {
			Log.i("Belnelor", TAG + "Reconnection Failed");
		}
		public void reconnectionSuccessful() {
			Log.i("Belnelor", TAG + "Reconnection Successful");
		}
	};
		
	// Handles subscription requests and removals
	private PacketListener presenceListener = new PacketListener() {	
		// Only Presence packets arrive here, because the connect thread registers this listener
		// with a PacketTypeFilter for Presence. Only unsubscribe and subscribe are handled;
		// availability changes come through the RosterListener instead.
		@Override
		public void processPacket(Packet packet) {
			Presence psc = (Presence) packet;
			
			if (psc.getType() == Presence.Type.unsubscribe) {			
				Log.i("Belnelor", TAG + " Request to unsubscribe from " + psc.getFrom());
				acs.removeEntry(psc.getFrom());
			}
			if (psc.getType() == Presence.Type.subscribe) {
				acs.handleSubscribe(psc);
			}	
		}
	};
		
	// Called from background worker thread
	private PacketListener msgListener = new PacketListener() {		
		// Registered with a Message type filter, so the cast below always holds. The branch is
		// chosen by message type: groupchat, chat, or any other type, which is treated as an XML
		// notice.
		@Override
		public void processPacket(Packet packet) {
			Message msg = (Message) packet;
			
			Log.i("Belnelor", TAG + " Type" +  msg.getType());
			Log.i("Belnelor", TAG + " Body" +  msg.getBody());

			if (msg.getType() == Message.Type.groupchat) {
				String fromName = StringUtils.parseResource(msg.getFrom());

				Intent i = new Intent("com.belnelor.androidim.NEW_MUCMESSAGE" + StringUtils.parseBareAddress(msg.getFrom()));
				i.putExtra("from", fromName);
				i.putExtra("body", msg.getBody());
				sendBroadcast(i);					
			}
			else if (msg.getType() == Message.Type.chat) {				
				// A chat message without a body (such as a typing notice) has nothing to store or show.
				if (msg.getBody() == null) {
					return;
				}
				// A chat message is stored in the conversation tables, raises a type 300
				// notification and is broadcast for any open chat screen.
				HashMap<String,String> msgInfo = getMessageInfo(msg);					
				queueIncomingMessage(msgInfo);
				notifyUser(msgInfo.get("username"), msgInfo.get("body"), msgInfo.get("userid"), 300);
				Intent i = new Intent("com.belnelor.androidim.NEW_MESSAGE");
				i.putExtra("from", msgInfo.get("username"));
				i.putExtra("body", msgInfo.get("body"));
				sendBroadcast(i);		
			}
			else {
				// Any message that is neither groupchat nor chat is read as a small XML document
				// whose fields become an inbox notice.
				Log.i("Belnelor", TAG + " Normal message received");
				HashMap<String, String> msgInfo = getXmlMessageInfo(msg);
				Log.i("Belnelor", TAG + " Parsed message");
				// If the type is missing or not a number, Integer.valueOf throws
				// NumberFormatException and the notice falls back to 500. For example, a null type
				// from an empty body leads here.
				Integer notificationType;
				try {
					notificationType = Integer.valueOf(msgInfo.get("type"));
				} catch (NumberFormatException e) {
					//If the type cannot be read, then use default type
					notificationType = 500;
					msgInfo.put("type", String.valueOf(notificationType));
				}
				// A type 200 notice raises a notification but is not written to the inbox table.
				// Every other type is both saved and notified.
				if (notificationType == 200) {
					acs.insertNotice(msgInfo, true, false);
				} else {
					acs.insertNotice(msgInfo, true, true);
				}
			}
																					
		}	
	};
	
	/**
	 * Returns true only when a running process whose name equals this package has foreground
	 * importance. A null process list counts as not in the foreground.
	 */
	private boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = getApplicationContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
	}
	
	/**
	 * Runs on its own thread because it may block until the connect thread has loaded the roster.
	 */
	protected void handleSubscribe(final Presence psc) {
		new Thread() {
		    @Override
		    public void run() {
		    	Log.i("Belnelor", TAG + " Request to subscribe from " + psc.getFrom());	    	
		    	Log.i("Belnelor", TAG + " Roster is " + roster);
		    	// Polls once a second. It never times out, so the thread lives until some login
		    	// sets roster.
		    	while(roster == null){
		    		try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		    	}
		    	// If the sender already has a roster entry, the request is answered at once with
		    	// subscribed. A type 101 "new friend" inbox row is added and a notification is
		    	// raised.
		    	if(roster.contains(psc.getFrom())){
		    		Log.i("Belnelor", TAG + " This is a closure subscribe, AUTO accepting, from :" + psc.getFrom());
		    		Presence resPresence = new Presence(Presence.Type.subscribed);
					Log.i("Belnelor", TAG +"Confirmed mutual subscription");
					resPresence.setTo(psc.getFrom());
					XMPPConnection con = Belnelor.getInstance().getChatConnection();				
					con.sendPacket(resPresence);
					//Store this subscription confirmation to the Inbox.
					Date today = new Date();
					Log.i("Belnelor", TAG +"Building message to add to Inbox");
					HashMap<String, String> list = new HashMap<String, String>();
					list.put("userid", psc.getFrom());
					list.put("username", StringUtils.parseName(psc.getFrom()));					
					// The message text is a string resource found by name through the parcel
					// manager and formatted with the sender's local part.
					String csMessage = getApplicationContext().getResources().getString(Belnelor.getInstance().getParcelManager().getIdentifier("inboxFriendConfirmMessage", "string"),  StringUtils.parseName(psc.getFrom()));
					list.put("body", csMessage);
					list.put("subject", "New Friend!");
					list.put("time", String.valueOf(today.getTime()));
					list.put("type", String.valueOf(101));
					Log.i("Belnelor", TAG +"Call InsertNotice");
					// insertNotice sends notifications only for types 200, 300 and 500, so the
					// type 101 notification is raised by the separate notifyUser call that
					// follows.
					insertNotice(list, true, true);
					notifyUser(list.get("username"), list.get("body"), list.get("userid"), 101);
		    	} else {		    
		    		Log.i("Belnelor", TAG + " This is a new subscribe, sending to Inbox, from :" + psc.getFrom());
		    		HashMap<String,String> pscInfo = getPresenceInfo(psc);
		    		insertSubscribeRequest(pscInfo, true);
		    	}		    
		    }
		}.start();
    }
	
	/**
	 * Sends a subscribe presence to the given JID on a background thread. If no user is logged in,
	 * nothing is sent and nothing is reported back.
	 */
	protected void requestFriend(final String jidRequester) {
		new Thread() {
		    @Override
		    public void run() {
		    	XMPPConnection con = Belnelor.getInstance().getChatConnection();
		    	
		    	if (con != null && con.getUser() != null) {
		    		Presence resPresence = new Presence(Presence.Type.subscribe);
					Log.i("Belnelor", TAG +"Requesting to add as friend");
					resPresence.setTo(jidRequester);
					con.sendPacket(resPresence);					
		    	}
		   }
		}.start();
	}
	
	/**
	 * Answers a pending friend request on a background thread. All the steps depend on a logged-in
	 * connection except the action-bar broadcast, which runs in every case.
	 */
	protected void handleFriendRequest(final String jidRequester, final boolean bAccept) {
		new Thread() {
		    @Override
		    public void run() {
		    	XMPPConnection con = Belnelor.getInstance().getChatConnection();
		    	
		    	if (con != null && con.getUser() != null) {
		    		// Accepting sends two packets: subscribed lets the requester see our presence,
		    		// and subscribe asks for theirs, which aims for a two-way subscription.
		    		if(bAccept){
					Presence resPresence = new Presence(Presence.Type.subscribed);
					Log.i("Belnelor", TAG +"Accepted friend");
					resPresence.setTo(jidRequester);
					con.sendPacket(resPresence);
					Presence resPresence2 = new Presence(Presence.Type.subscribe);
					Log.i("Belnelor", TAG +"Attempt BOTH subscription");
					resPresence2.setTo(jidRequester);
					con.sendPacket(resPresence2);
		    		}
					else{
						// Rejecting sends unsubscribed and, if the requester is already in the
						// roster, removes that entry.
						Presence resPresence = new Presence(Presence.Type.unsubscribed);
						resPresence.setTo(jidRequester);
						con.sendPacket(resPresence);						
						if(roster.contains(jidRequester)){
				    		try {
								roster.removeEntry(roster.getEntry(jidRequester));
							} catch (XMPPException e) {
								e.printStackTrace();
							}
				    	}
						Log.i("Belnelor", TAG +"Rejected friend");	
					}
					// Deletes every inbox row from this JID, whatever its type, so earlier notices
					// from the same sender are removed too.
					deleteSubscribeRequest(jidRequester);
		    	}
		    	updateActionBar();
		   }
		}.start();
	}
	
	/**
	 * Builds the status-bar alert for one event type. Each type picks the activity to open and
	 * chooses between a generic title and a personal one, depending on whether an earlier
	 * PendingIntent for that type still exists.
	 */
	private void notifyUser(String fromUser, String msg, String jid, int notificationType) {
		// The type doubles as the PendingIntent request code. The notification itself is always
		// posted under id 3001, so each new alert replaces the one before.
		int notificationId = notificationType;
		String csTitle=null, csDetails=null;		
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NotificationManager nm;
		
		// With no sender name, the titles show "Belnelor" instead.
		if(fromUser==null || fromUser.length() == 0){
			fromUser = "Belnelor";
		}
		
		// FLAG_NO_CREATE returns null when no matching pending notification exists yet
		switch(notificationType) {
			case 300:
				notificationId = 300;
				csTitle = "You have unread messages!";
				csDetails = null;
				i.putExtra("source", "Notification - Unread Message");
				i.setClass(this, FriendsActivity.class);
				// Trace for type 300. If a FriendsActivity intent for code 300 still exists, the
				// generic title stays. If not, and no FriendConversation intent exists either, the
				// alert opens that conversation, with the jid and the newReceived extra, and shows
				// the sender and body. If a conversation intent already exists, the target goes
				// back to FriendsActivity with the generic title.
				if(PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_NO_CREATE) == null) {
					i.setClass(this, FriendConversation.class);
					if(PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_NO_CREATE) == null) {
						i.putExtra("newReceived", true);
						i.putExtra("jid", jid);
						csTitle = fromUser + " has sent you a message!";
						csDetails = msg;
					}
					else {
						i.setClass(this, FriendsActivity.class);
					}
				}
				break;
			case 100:
				i.putExtra("source", "Notification - Friend Request");
				i.setClass(this, InboxActivity.class);
				// For types 100, 101 and 200, an earlier matching intent that still exists means
				// more than one event is waiting, so the plural wording is used; otherwise the
				// text names fromUser.
				if(PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_NO_CREATE) != null) {
					csTitle = "You have friend requests!";
				} else {
					csTitle = fromUser + " wants to be your friend!";
				}
				break;
			case 101:
				i.putExtra("source", "Notification - Friend Accepted");
				i.setClass(this, InboxActivity.class);
				if(PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_NO_CREATE) != null) {
					csTitle = "You've made new friends!";
				} else {
					csTitle = fromUser + " is now a friend!";
				}
				break;				
			case 200:
				i.putExtra("source", "Notification - Challenge");
				i.setClass(this, InboxActivity.class);				
				if(PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_NO_CREATE) != null) {
					csDetails = "Your flags have been captured!";					
				} else {
					csDetails = fromUser + " has captured your flag!";
				}
				// The type 200 title is the app name, looked up through the parcel manager.
				csTitle = getApplicationContext().getString(Belnelor.getInstance().getParcelManager().getIdentifier("app_name", "string"));
				break;
			case 500:
				i.putExtra("source", "Notification - System Message");
				i.setClass(this, InboxActivity.class);
				PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_NO_CREATE);
				csTitle = fromUser + " has a message for you!";					
				break;		
		}
		
		nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		// Uses the older Notification constructor with an icon found by name. The notification
		// cancels itself when tapped and plays the default sound.
		Notification n = new Notification(Belnelor.getInstance().getParcelManager().getDrawableId("ic_stat_notify"), csTitle, System.currentTimeMillis());
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_SOUND;
		// With flags 0, a matching PendingIntent that already exists is returned unchanged,
		// keeping its earlier extras; otherwise a new one is made from i.
		PendingIntent pi = PendingIntent.getActivity(this, notificationId, i, 0);
		
		n.setLatestEventInfo(this, csTitle, csDetails, pi);
		nm.notify(3001, n);		
	}		
		
	/**
	 * Deletes the JID's roster entry, then sends unsubscribed, on a background thread. An
	 * XMPPException is logged, and in that case the presence is not sent.
	 */
	protected void removeEntry(final String jid) {
		new Thread() {
		    @Override
		    public void run() {
		    	XMPPConnection con = Belnelor.getInstance().getChatConnection();
		    
		    	if (con != null && con.getUser() != null) {
		    		try {
		    			roster.removeEntry(roster.getEntry(jid));
		    			Log.i("Belnelor", TAG + "Removed friend" + jid);
			    		Presence presence = new Presence(Presence.Type.unsubscribed);
					    presence.setTo(jid);
					    con.sendPacket(presence);
		    		} catch (XMPPException e) {
		    			Log.e("Belnelor", TAG +"Can't remove friend: ", e);
		    		}
		    	}
		    }
		}.start();
	}
	
	/**
	 * Adds a roster entry with an optional alias and groups, then sends subscribed to the JID. A
	 * null group list is passed to Smack as a null array.
	 */
	protected void addEntry(final String jid, final String alias, List<String> group) {
		// The group list is copied into an array on the caller's thread, so later changes to the
		// list do not reach the worker.
		final String[] ss = (group != null ? group.toArray(new String[0]) : null); 
		new Thread() {
		    @Override
		    public void run() {
		    	XMPPConnection con = Belnelor.getInstance().getChatConnection();
		    	
		    	if (con != null && con.getUser() != null) {
		    		try {
		    			roster.createEntry(jid, alias, ss);
		    			Presence presence = new Presence(Presence.Type.subscribed);
					    presence.setTo(jid);
					    con.sendPacket(presence);
		    			Log.i("Belnelor", TAG +"Added friend");
		    		} catch (XMPPException e) {
		    			Log.e("Belnelor", TAG +"Can't add friend: ", e);
		    		}
		    	}
		    }
		}.start();
	}
	
	// Returns immediately when attempt to join MUC has been made.
	protected void joinRoom(final String roomId, final String nickName) {
		// muc is replaced before join is tried. If join fails, muc is left holding the new object
		// that never joined, and the failure is only logged.
		new Thread() {
		    @Override
		    public void run() {
		    	XMPPConnection con = Belnelor.getInstance().getChatConnection();
		    	if (con != null && con.getUser() != null) {
		    		muc = new MultiUserChat(con, roomId);
		    		try {
						muc.join(nickName);
					} catch (XMPPException e) {
						e.printStackTrace();
					} catch(IllegalStateException e) {
						Log.e(TAG, "Illegal state : " + e.getLocalizedMessage());
					}
		    	}
		    }
		}.start();
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
		// Preferences have to be loaded here, before any start command, because connectToServer
		// reads credentials from them.
		prefs = getSharedPreferences("com.belnelor", Context.MODE_PRIVATE);
	}
			
	@Override
	public void onStart(Intent intent, int startid) {
	    handleStart(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	   handleStart(intent);
	   // START_NOT_STICKY means the system does not recreate the service by itself if the process
	   // is killed.
	   return START_NOT_STICKY; 
	}
	
	/**
	 * Sets the shared Belnelor context only the first time, then tries a connection with default
	 * presence. While a connect is in progress, the extra start is only logged.
	 */
	public void handleStart(Intent intent) {
		Log.i("Belnelor", TAG +"Jabber Connection Service Started");
		if(Belnelor.getInstance().getContext() == null) {
			Belnelor.getInstance().setContext(getApplicationContext());
			Log.i("Belnelor", TAG +"Setting Context as does not exist yet");
		} else {
			Log.i("Belnelor", TAG +"NOT Setting Context as already set");
		}
		connectToServer();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
	    return binder;
	}
		
	@Override
	public void onDestroy() {
		disconnectFromServer();
		setAllContactsOffline();
		Log.i("Belnelor", TAG +"Jabber Connection Service Destroyed");
		Log.i("DESTROY_SERVICE", TAG +"Jabber Connection Service Destroyed");
		super.onDestroy();
	}   
	
	public void connectToServer() {
		// Default presence for a plain start: status "Online", type available, mode available.
		connectToServer("Online", "available", "available");
	}
	
	/**
	 * synchronized keeps the busy check and the setIsBusyConnecting(true) call below from
	 * interleaving between two callers. The login itself runs later on a worker thread that this
	 * lock does not cover.
	 */
	public synchronized void connectToServer(String status, String type, String mode) { 
		if (isBusyConnecting()) {
			Log.i("Belnelor", TAG +"ANOTHER THREAD CONNECTING");
		} else {
			// Sets Smack's process-wide reply timeout to 10 000 ms before the providers are
			// registered and the connection is built.
			SmackConfiguration.setPacketReplyTimeout(10000);		    
		    ProviderManager pm = ProviderManager.getInstance();
		    BelnelorUtils.configureXMPP(pm);
	
			final String user = prefs.getString(BelnelorConstants.PREF_BELNELOR_ID, null);
			final String password = prefs.getString(BelnelorConstants.PREF_PASSWORD, null);
			
			Log.i("Belnelor", TAG + "Trying to login" + user);
			String host = BelnelorConstants.JABBER_HOST;
			int port = 5222;
			String service = "";			
	
			// Both credentials have to be stored; if either is missing, the call only logs and
			// leaves the busy flag unset.
			if ((user != null) && (password != null)) {								
				// service is set to the literal "" just above, so this test is true and the host
				// and port constructor is always the one used.
				if (service == "") {
					cc = new ConnectionConfiguration(host, port);
				} else {
					cc = new ConnectionConfiguration(service, port, host);
				}
				
				// Points TLS at the platform's certificate store file under /system/etc/security.
				cc.setTruststorePath(CERT_DIR + CERT_FILE);
				
				// Both security switches default to enabled; each is turned off only when its
				// preference is explicitly false.
				if(!prefs.getBoolean("prefEnableTlsKey", true))
					cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				
				if(!prefs.getBoolean("prefEnableSaslKey", true))
					cc.setSASLAuthenticationEnabled(false);
							
				cc.setDebuggerEnabled(true);			
				
				XMPPConnection con = new XMPPConnection(cc);
				// The connection is published before the worker starts; the worker reads it back
				// through Belnelor.
				Belnelor.getInstance().setChatConnection(con);							
				
				Thread task = new Thread() {
					public void run() {
						XMPPConnection con = Belnelor.getInstance().getChatConnection();
						roster = null;
						try {
							// A failed socket connect clears the busy flag and ends the thread;
							// the connection object stays set in Belnelor.
							con.connect();
						} catch (XMPPException xe) {
							Log.e(TAG, "Could not connect to server: " + xe.getLocalizedMessage());
							setIsBusyConnecting(false);
							return;
						}							
						// Listeners are attached before login, so packets sent right after
						// authentication are not missed.
						try {
							con.addPacketListener(msgListener, new PacketTypeFilter(Message.class));
							// presence request listener
							con.addPacketListener(presenceListener, new PacketTypeFilter(Presence.class));
							con.addConnectionListener(connectionListener);
						} catch(IllegalStateException e) {
							Log.e(TAG, "Illegal state : User already logged in " + e.getLocalizedMessage());
						}
			
						try {
							// The XMPP resource comes from preference "prefResourceKey", or from
							// the game id if that is unset.
							con.login(user, password, prefs.getString("prefResourceKey", Belnelor.getInstance().getGameId()));
							Log.i("Belnelor", TAG + " Connected as [" + user + "]");
						} catch (XMPPException xe) {
							Log.e(TAG, "Could not login with given username(" + user + "): " + xe.getLocalizedMessage());
							setIsBusyConnecting(false);
							return;
						} catch(IllegalStateException e) {
							Log.e(TAG, "Illegal state while logging in :  " + e.getLocalizedMessage());
						}
						
						// Load the MUC room list
						ContentValues val = new ContentValues();
						SQLiteDatabase db = null;
						String contentTable = "mucrooms";
						try {
							db = (new JabberoidDbConnector(acs)).getWritableDatabase();
							// The room table is wiped and rebuilt on every login: two fixed
							// entries with roomType 300 and 200, then each server-hosted room with
							// roomType 100.
							db.delete(contentTable, null, null);
							
							// Add a fake Game Room for General Minigaming.
							val.put("jid", Integer.toString(300));
							val.put("name", "Friends");
							val.put("roomType", 300);
							db.insert(contentTable, null, val);
							// Add a fake Game Room for General Minigaming.
							val.clear();
							val.put("jid", Integer.toString(200));
							val.put("name", "Greet People Nearby");
							val.put("roomType", 200);
							db.insert(contentTable, null, val);
							val.clear();
							
							for (HostedRoom myhr : MultiUserChat.getHostedRooms(con, BelnelorConstants.JABBER_ROOM_LIST)) {
								val.clear();
								val.put("jid", myhr.getJid());
								val.put("name", myhr.getName());
								val.put("roomType", 100);
								db.insert(contentTable, null, val);
							}
							Log.i("Belnelor", TAG + " Received MUC list ");
						} catch (XMPPException e1) {
							e1.printStackTrace();
						} catch (IllegalStateException e1) {
							e1.printStackTrace();
							Log.i("Belnelor", TAG + " Connection in Illegal State" + e1.getMessage());
						} finally {
							if(db != null) {
								db.close();
							}
						}
						
						// ROOMS_LOADED is broadcast even when the room listing threw, so listeners
						// may find only the two fixed rows.
						Intent i = new Intent("com.belnelor.androidim.ROOMS_LOADED");
						sendBroadcast(i);
						
						try {
							// Manual subscription mode stops Smack from answering subscribe
							// requests by itself, so they reach presenceListener and
							// handleSubscribe. The one-second pause comes before the entries are
							// read.
							roster = con.getRoster();
							roster.setSubscriptionMode(Roster.SubscriptionMode.manual);		
							Thread.sleep(1000);
							// Rebuilds the buddies table from the roster and then sends the chosen
							// presence.
							getAndUpdateRoster(status, type, mode);	
							roster.addRosterListener(new RosterListener() {
								@Override
								public void entriesAdded(Collection<String> entries) {
									Log.i("Belnelor", TAG + "RosterListener " + "ADDED : " + entries);

									SQLiteDatabase db = null;
									try {
										db = (new JabberoidDbConnector(acs)).getWritableDatabase();
										for(String entry : entries) {
											Log.i("Belnelor", TAG + "RosterListener " + "ADD USER: " + entry);
											ContentValues val = new ContentValues();
											Presence presence = roster.getPresence(entry);
											String csUserName = StringUtils.parseName(entry);
											val.clear();
											val.put("jid", entry);
											val.put("name", csUserName);
											// A buddy counts as confirmed only when the
											// subscription type is both, that is, mutual.
											val.put("confirmed", (roster.getEntry(entry).getType() == RosterPacket.ItemType.both ? true : false));
											val.put("online", (presence.getType() == Presence.Type.available ? true : false));
											val.put("status",(presence.getStatus() == null ? "unknown" : presence.getStatus().toString()));
											db.insert("buddies", null, val);
											Log.i("Belnelor", TAG + csUserName + " has status:" + presence.getStatus()	+ "and is in roster as type:" + presence.getType());
											Log.i("Belnelor", TAG + entry);
										}
										Intent i = new Intent("com.belnelor.androidim.PRESENCE_CHANGED");
										sendBroadcast(i);									
									} catch (SQLException e){
										e.printStackTrace();
									} finally {
										if(db != null) {
											db.close();
										}
									}
								}

								@Override
								public void entriesDeleted(Collection<String> entries) {
									Log.i("Belnelor", TAG + "RosterListener " + "DELETED: ");
									SQLiteDatabase db = null;
									try {
										db = (new JabberoidDbConnector(acs)).getWritableDatabase();								
										for(String entry : entries) {
											Log.i("Belnelor", TAG + "RosterListener " + "DELETE USER: " + entry);
											String table ="buddies";
											String where = "jid = ? ";
											String[] whereArgs = {entry};
											db.delete(table, where, whereArgs);
										}
										Intent i = new Intent("com.belnelor.androidim.PRESENCE_CHANGED");
										sendBroadcast(i);
									} catch (SQLiteException e){
										e.printStackTrace();
									} finally {
										if(db != null) {
											db.close();
										}
									}																
									
								}

								@Override
								public void entriesUpdated(Collection<String> entries) {
									Log.i("Belnelor", TAG + "RosterListener " + "UPDATED : " + entries);									
									SQLiteDatabase db = null;
									try {
										db = (new JabberoidDbConnector(acs)).getWritableDatabase();	
										for(String entry : entries) {
											Presence presence = roster.getPresence(entry);
											String type = presence.getType().name();
											Presence.Mode mode = presence.getMode();									
											int t = getType(type);
											int m = getMode(mode);									
											final String table = "buddies";
											final String selection = "jid = ?";
											final String[] selectionArgs = {StringUtils.parseBareAddress(presence.getFrom())};
											ContentValues values = new ContentValues();										
											values.put("confirmed", (roster.getEntry(entry).getType() == RosterPacket.ItemType.both ? true : false));
											// t and m are only used in the log line below; the row
											// update does not depend on them.
											values.put("status", presence.getStatus());
											values.put("online", (presence.getType() == Presence.Type.available ? true : false));
											Log.i("Belnelor", TAG + "RosterUpdated : T:" + t + " M:" + presence.getStatus() + " PM:" + m);
											db.update(table, values, selection, selectionArgs);											
										}
									} catch (SQLException e){
										e.printStackTrace();
									} finally {
										if(db != null) {
											db.close();
										}
									}									
								}

								@Override
								public void presenceChanged(Presence presence) {									
									SQLiteDatabase db = null;
									try {
										db = (new JabberoidDbConnector(acs)).getWritableDatabase();
										String type = presence.getType().name();
										Presence.Mode mode = presence.getMode();									
										int t = getType(type);
										int m = getMode(mode);									
										final String table = "buddies";
										final String selection = "jid = ?";
										final String[] selectionArgs = {StringUtils.parseBareAddress(presence.getFrom())};
										ContentValues values = new ContentValues();
										
										values.put("status", presence.getStatus());
										values.put("online", (presence.getType() == Presence.Type.available ? true : false));
										Log.i("Belnelor", TAG + "PresenceChanged : T:" + t + " M:" + presence.getStatus() + " PM:" + m);
										db.update(table, values, selection, selectionArgs);
										Intent i = new Intent("com.belnelor.androidim.PRESENCE_CHANGED");
										i.putExtra("jid", StringUtils.parseBareAddress(presence.getFrom()));
										sendBroadcast(i);
									} catch(SQLiteException e) {
										e.printStackTrace();
									} finally {
										if(db != null) {
											db.close();
										}
									}
								}							
							});
						} catch (Exception e1) {
							e1.printStackTrace();
						} finally {
							if(db != null) {
								db.close();
							}
						}
						
						updateActionBar();	
						
						Intent presenceIntent = new Intent("com.belnelor.androidim.PRESENCE_CHANGED");
						sendBroadcast(presenceIntent);
						
						Intent j = new Intent("com.belnelor.androidim.LOGGED_IN");
						sendBroadcast(j);
						
						// On success this is the only place the flag is cleared, so another
						// connect is refused until the whole login sequence has finished.
						setIsBusyConnecting(false);
					}
				};
				// Busy from here, so a second connect that comes before the thread runs is turned away.
				setIsBusyConnecting(true);
				task.start();				
			} else {
				Log.e(TAG, "Username / password unknown - Impossible to login");
			}
		}	
	}	
	
	/**
	 * Broadcasts BelnelorConstants.INTENT_NOTIFICATION_UPDATE with no extras; listeners read the
	 * current state for themselves.
	 */
	protected void updateActionBar() {
		final Intent i = new Intent(BelnelorConstants.INTENT_NOTIFICATION_UPDATE);		
		sendBroadcast(i);
	}
	
	/**
	 * The busy flag is cleared right away, before the worker has closed the connection, so a
	 * connect that follows quickly can overlap the teardown.
	 */
	public void disconnectFromServer() {
		Thread task = new Thread() {
			public void run() {
				XMPPConnection con = Belnelor.getInstance().getChatConnection();
		
				if (con != null) {
					con.disconnect();					
					con.removePacketListener(msgListener);
					con.removePacketListener(presenceListener);
					con.removeConnectionListener(connectionListener);
					Belnelor.getInstance().setChatConnection(null);
			    }							
			}
		};
		task.start();
		setIsBusyConnecting(false);		
	}
	
	/**
	 * Only refreshes the static roster reference from the live connection; the buddies table is
	 * not touched.
	 */
	public void updateRoster() {
		Thread task = new Thread() {
			public void run() {		
				XMPPConnection con = Belnelor.getInstance().getChatConnection();
				Log.i("Belnelor", TAG +"In Update Roster - Log 1 of 2");
				if (con != null && con.getUser() != null) {
					roster = con.getRoster();										
										
					Log.i("Belnelor", TAG + "In Update Roster - Log 2 of 2");
				}
			}
		};
		task.start();
	}
	
	/**
	 * Runs on the connect thread. It clears the buddies table, which also drops any unread counts
	 * kept there, then writes one row per roster entry.
	 */
	private void getAndUpdateRoster(String status, String type, String mode) {
		Log.i("Belnelor", TAG +"In GetAndUpdate Roster");
		SQLiteDatabase db = null;
		try {
			db = (new JabberoidDbConnector(acs)).getWritableDatabase();
			ContentValues val = new ContentValues();
			
			Collection<RosterEntry> entries = roster.getEntries();
			String contentTable = "buddies";
			
			db.delete(contentTable, null, null);
			val.clear();
			
			for (RosterEntry entry : entries) {
				Presence presence = roster.getPresence(entry.getUser());
				String csUserName;
				// Display name: the alias if one is set, otherwise the local part; "carol@host"
				// with no alias becomes "carol".
				if (entry.getName() == null) {
					csUserName = StringUtils.parseName(entry.getUser());
				} else {
					csUserName = entry.getName();
				}
				
				val.clear();
				val.put("jid", entry.getUser());
				val.put("name", csUserName);
				val.put("confirmed", (entry.getType() == RosterPacket.ItemType.both ? true : false));
				val.put("online", (presence.getType() == Presence.Type.available ? true : false));
				val.put("status",(presence.getStatus() == null ? "unknown" : presence.getStatus().toString()));
				db.insert(contentTable, null, val);
				
				Log.i("Belnelor", TAG  + csUserName + " has status:" +
					presence.getStatus() + "and is in roster as type:" + presence.getType());
				Log.i("Belnelor", TAG + entry);
			}
		} catch (SQLiteException e){
			e.printStackTrace();
		} finally {
			if(db != null) {
				db.close();
			}
		}
		// The presence is sent after the database work, even if that work failed.
		setPresenceState(status, type, mode);
	}
	
	/**
	 * Sets online to false on every buddies row, leaving the other columns as they are.
	 */
	public void setAllContactsOffline() {
		SQLiteDatabase db = (new JabberoidDbConnector(acs)).getWritableDatabase();
		final String myTable = "buddies";		
		ContentValues val = new ContentValues();
		
		val.put("online", false);
		try {
			db.update(myTable, val, null, null);			
		} catch (SQLiteException e){
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
		
	/**
	 * A non-null user means login has completed on the current connection.
	 */
	public boolean isUserLoggedIn() {
		XMPPConnection con = Belnelor.getInstance().getChatConnection();
		
		return (con != null && con.getUser() != null) ? true : false;
	}

	/**
	 * A guest is a logged-in user whose JID starts with "guest", in any letter case.
	 */
	public boolean isGuestLoggedIn() {
		XMPPConnection con = Belnelor.getInstance().getChatConnection();
		
		return (con != null && con.getUser() != null &&
				con.getUser().toLowerCase().startsWith("guest")) ? true : false;
	}
	
	/**
	 * The packet is built on the caller's thread. It is sent and logged only when logged in, and
	 * is dropped without notice otherwise.
	 */
	protected void sendMessagePacket(String user, String message) {
		final Message msg = new Message(user, Message.Type.chat);
		msg.setBody(message);
		
		new Thread() {
		    @Override
		    public void run() {
		    	XMPPConnection con = Belnelor.getInstance().getChatConnection();
		    	
		    	if (con != null && con.getUser() != null) {
		    		con.sendPacket(msg);
		    		logOutgoingMessage(msg.getBody(), msg.getTo());
		    	}
		    }
		}.start();
	}
	
	/**
	 * Splits the sender at the last slash: "alice@host/phone" gives userid "alice@host", resource
	 * "phone" and username "alice". Without a slash, the resource is "unknown". The subject
	 * defaults to "Message".
	 */
	public static HashMap<String,String> getMessageInfo(Message msg) {
		String userWithRes = msg.getFrom();
		int slash = userWithRes.lastIndexOf("/");
		String resource = "unknown";
		String user = userWithRes;
					
		if (slash != -1) {	
			resource = userWithRes.substring(slash + 1);
			user = userWithRes.substring(0, slash);
		}
		
		String userName = StringUtils.parseName(user);	
		String body = msg.getBody();
		String subject = "Message";
		if(msg.getSubject()!= null){
			subject = msg.getSubject();
		}
		// The stored time is the local receive time, not any delay stamp the packet carries.
		Date today = new Date(); 
		long time = today.getTime();
		HashMap<String, String> list = new HashMap<String, String>();
		
		list.put("userid", user);
		list.put("resource", resource);
		list.put("username", userName);
		list.put("body", body);
		list.put("subject", subject);
		list.put("time", String.valueOf(time));
		return list;
	}	
	
	/**
	 * Reads a flat XML body into a tag-to-text map. For
	 * "<n><type>200</type><message>hi</message></n>" it records type=200 and message=hi. The outer
	 * "n" is skipped because the inner end tag reset tagName to "". A null or empty body is
	 * returned as parsed by getMessageInfo, with no "type" key.
	 */
	public static HashMap<String,String> getXmlMessageInfo(Message msg) {
		HashMap<String, String> msgRaw = getMessageInfo(msg);
		String xmlMessage = msgRaw.get("body");
		if(xmlMessage != null && xmlMessage.length() > 0) {
			HashMap<String, String> list = new HashMap<String, String>();
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				StringReader sr = new StringReader(xmlMessage);
				xpp.setInput(sr);
				int eventType = xpp.getEventType();
				String tagName = null;
				String tagValue = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if(eventType == XmlPullParser.START_DOCUMENT) {
					} else if(eventType == XmlPullParser.START_TAG) {
						tagName = xpp.getName();
					} else if(eventType == XmlPullParser.END_TAG) {
						// A tag's text is recorded only when its end tag matches the tag opened
						// most recently, so the text of elements that wrap other elements is not
						// recorded.
						if(xpp.getName().compareToIgnoreCase(tagName) == 0) {
							list.put(tagName, tagValue);
						}
						tagName = "";
						tagValue = "";
					} else if(eventType == XmlPullParser.TEXT) {
						tagValue = xpp.getText();
					}
					try {
						eventType = xpp.next();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}catch (XmlPullParserException e) {
					e.printStackTrace();
			}
			
			// Any parsed fields replace the body and add the notice fields. Tag "s" is stored as
			// score and "m" as mode.
			msgRaw.put("username", StringUtils.parseName(msgRaw.get("userid")));
			if(list.isEmpty() == false){
				msgRaw.put("body", list.get("message"));
				msgRaw.put("type", list.get("type"));
				msgRaw.put("actor", list.get("actor"));
				msgRaw.put("ref", list.get("ref"));
				msgRaw.put("score", list.get("s"));
				msgRaw.put("mode", list.get("m"));
				msgRaw.put("app", list.get("app"));
			}else{
				//If the XML chunk cannot be parsed, then use default type
				msgRaw.put("type",String.valueOf(500));
			}
		}
		return msgRaw;
	}	
		
	/**
	 * Like getMessageInfo, but the username prefers the local roster alias. It needs roster to be
	 * non-null, which handleSubscribe makes sure of before calling.
	 */
	public HashMap<String, String> getPresenceInfo(Presence psc) {
		String userWithRes = psc.getFrom();
		int slash = userWithRes.lastIndexOf("/");
		String resource = "unknown";
		String user = userWithRes;						
		
		if (slash != -1) {	
			resource = userWithRes.substring(slash + 1);
			user = userWithRes.substring(0, slash);
		}
		
		String userName = StringUtils.parseName(user);	
		RosterEntry re = roster.getEntry(user);
		
		//Support for aliased friends (friend names changed locally)
		if(re != null && re.getName() != null){
			userName = re.getName();
		}
		
		Date today = new Date(); 
		long time = today.getTime();		
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("userid", user);
		list.put("resource", resource);
		list.put("username", userName);		
		list.put("time", String.valueOf(time));
		return list;
	}	
	
	
	/**
	 * Returns the stamp from the packet's jabber:x:delay extension, or null when there is none.
	 */
	public static Date getDelayedStamp(Packet packet) {
	    DelayInformation delay = (DelayInformation) packet.getExtension("jabber:x:delay");
	    return ((delay != null) ? delay.getStamp() : null);
	}	
	
	/**
	 * Writes the incoming chat to the optional log table when message logging is on, which it is
	 * by default. It also adds an openConversations row addressed to "me" and raises the sender's
	 * unread count.
	 */
	private void queueIncomingMessage(HashMap<String,String> msgInfo) {
		SQLiteDatabase db = (new JabberoidDbConnector(acs)).getWritableDatabase();					
		long time = Long.parseLong(msgInfo.get("time"));
		ContentValues val = new ContentValues();
	
		if(prefs.getBoolean("prefLogMessagesKey", true)) {				
			// loggedMessages keeps date and time as text from java.sql.Date and Time, while
			// openConversations keeps the raw epoch milliseconds.
			val.put("date", new java.sql.Date(time).toString());
			val.put("time", new Time(time).toString());
			val.put("msgFrom", msgInfo.get("userid"));
			val.put("resourceName", msgInfo.get("resource"));
			val.put("message", msgInfo.get("body").trim());
			db.insert("loggedMessages", null, val);
		}
		
		val.clear();
		val.put("date", time);
		val.put("chatWith", msgInfo.get("userid"));
		val.put("msgFrom", msgInfo.get("userid"));
		val.put("msgTo", "me");
		val.put("message", msgInfo.get("body").trim());
		db.insert("openConversations",null, val);
		
		String sqlStatement = "UPDATE buddies SET unread = unread + 1 WHERE jid=?";
		db.execSQL(sqlStatement, new String[] {msgInfo.get("userid")});
		db.close();
	}
	
	/**
	 * The sender comes from our own full JID. For "me@host/Game", user is "me@host" and resource
	 * is "Game".
	 */
	private void logOutgoingMessage(String body, String to){
		SQLiteDatabase db = (new JabberoidDbConnector(acs)).getWritableDatabase();
		XMPPConnection con = Belnelor.getInstance().getChatConnection();
		String user = con.getUser();
		int slash = user.lastIndexOf("/");
		String resource = user.substring(slash + 1);
		user = user.substring(0, slash);
		
		long nowTime = System.currentTimeMillis();
		ContentValues val = new ContentValues();

		if(prefs.getBoolean("prefLogMessagesKey", true)) {
			val.put("date", new java.sql.Date(nowTime).toString());
			val.put("time", new Time(nowTime).toString());
			val.put("msgFrom", user);
			val.put("resourceName", resource);
			val.put("message", body.trim());
			db.insert("loggedMessages", null, val);
		}
		
		val.clear();
		val.put("date", nowTime);
		val.put("chatWith", to);
		val.put("msgFrom", "me");
		val.put("msgTo", to);
		val.put("message", body.trim());
		db.insert("openConversations",null, val);
		db.close();			
	}
	
	public List<String> getLastStatusMessages() {
		SQLiteDatabase db = (new JabberoidDbConnector(acs)).getReadableDatabase();
		
		final String myTable = "statusMessages";
		final String myColumns[] = {"message"};			
		// LIMIT is added to the ORDER BY text, so the query returns the ten most recently used
		// messages, newest first.
		final String myOrderBy = "lastUsed DESC LIMIT 10";
		
		Cursor result = null;
		result = db.query(myTable, myColumns, null, null, null, null, myOrderBy);
		// On an empty result, isAfterLast is already true, so an empty list is returned.
		result.moveToFirst();
		List<String> list = new ArrayList<String>();
		while(!result.isAfterLast()) {
			list.add(result.getString(result.getColumnIndex("message")));
			result.moveToNext();
		}
		result.close();
		db.close();
		return list;
	}
	
	/**
	 * Sends presence from a background thread only when logged in. type and mode have to be exact
	 * Presence.Type and Presence.Mode constant names, or valueOf throws on that thread. A null
	 * status leaves the status unset.
	 */
	public void setPresenceState(final String status, final String type, final String mode) {
		new Thread() {
		    @Override
		    public void run() {
		    	XMPPConnection con = Belnelor.getInstance().getChatConnection();
		    	if (con != null && con.getUser() != null) {
		    		final Presence presence =  new Presence(Presence.Type.valueOf(type));
		    		if(status != null){
		    			presence.setStatus(status);
		    		}
		    		presence.setMode(Presence.Mode.valueOf(mode));		    			    		
		    		con.sendPacket(presence);
		    	}
		    }			
		}.start();
	}
	
	/**
	 * Keeps at most one pending request per sender. With no type 100 row from this JID, it inserts
	 * one, notifies if asked and updates the action bar. With exactly one, it only refreshes the
	 * time.
	 */
	protected void insertSubscribeRequest(HashMap<String, String> pscInfo, boolean sendNotification) {
		SQLiteDatabase db = (new JabberoidDbConnector(acs)).getReadableDatabase();
		XMPPConnection con = Belnelor.getInstance().getChatConnection();
		
		final String myTable = "inboxMessages";
		final String myColumns[] = {"message"};			
		final String mySelection = "msgFrom = ? and type='100'";
		final String[] selectionArgs = {pscInfo.get("userid")};
		
		Cursor result = db.query(myTable, myColumns, mySelection, selectionArgs, null, null, null);
		ContentValues cv = new ContentValues();
		
		if(result.getCount()<1){
			cv.clear();
			cv.put("type", 100);
			cv.put("msgFrom", pscInfo.get("userid"));
			cv.put("time", pscInfo.get("time"));
			cv.put("subject", "Friend Request");
			
			String csMessage = getApplicationContext().getResources().getString(Belnelor.getInstance().getParcelManager().getIdentifier("inboxFriendRequestMessage", "string"),  pscInfo.get("username"));
			
			cv.put("message", csMessage);
			cv.put("new", 1);
			cv.put("owner", StringUtils.parseBareAddress(con.getUser()));
			db.insert(myTable, null, cv);
			
			if(sendNotification == true){
				notifyUser(pscInfo.get("username"), null, pscInfo.get("userid"), 100);
			}
			updateActionBar();
		} else if (result.getCount() == 1) {
			cv.put("time", pscInfo.get("time"));			
			db.update(myTable, cv, mySelection, selectionArgs);
		}
		result.close();		
		db.close();	
	}	
	
	/**
	 * Saves a notice to the inbox when bSaveToDb is set, notifies when asked, and always
	 * broadcasts the action-bar update and INBOX_MESSAGE_RECEIVED.
	 */
	protected void insertNotice(HashMap<String,String> msgInfo, boolean sendNotification, boolean bSaveToDb) { 
		SQLiteDatabase db = (new JabberoidDbConnector(acs)).getReadableDatabase();
		XMPPConnection con = Belnelor.getInstance().getChatConnection();
		final String myTable = "inboxMessages";		
		ContentValues cv = new ContentValues();
		
		String fromUser = msgInfo.get("username");
		
		if(fromUser==null || fromUser.length() == 0){
			fromUser = "Belnelor";
		}
		
		String csMessage = null;
		// The type has to parse as an integer. The callers in this class pass either a checked
		// value or a literal, such as 101.
		Integer notificationType = Integer.valueOf(msgInfo.get("type"));
		switch(notificationType) {
			case 200:
				csMessage = msgInfo.get("subject");
				break;
			case 300:
			case 500:
				csMessage = getApplicationContext().getResources().getString(Belnelor.getInstance().getParcelManager().getIdentifier("inboxMessageFromFriend", "string"), fromUser);
				break;
		}
		
		if(bSaveToDb == true){
			cv.clear();
			// Missing fields are stored as empty strings and present ones are trimmed, and the
			// owner is the bare JID of the logged-in user.
			cv.put("type", msgInfo.get("type") == null ? "" : msgInfo.get("type").trim());
			cv.put("msgFrom", msgInfo.get("userid") == null ? "" : msgInfo.get("userid").trim());
			cv.put("time", msgInfo.get("time") == null ? "" : msgInfo.get("time").trim());
			cv.put("message", msgInfo.get("body") == null ? "" : msgInfo.get("body").trim());
			cv.put("subject", msgInfo.get("subject") == null ? "" : msgInfo.get("subject").trim());
			cv.put("actor", msgInfo.get("actor") == null ? "" : msgInfo.get("actor").trim());
			cv.put("ref", msgInfo.get("ref") == null ? "" : msgInfo.get("ref").trim());
			cv.put("score", msgInfo.get("score") == null ? "" : msgInfo.get("score").trim());
			cv.put("mode", msgInfo.get("mode") == null ? "" : msgInfo.get("mode").trim());
			cv.put("app", msgInfo.get("app") == null ? "" : msgInfo.get("app").trim());
			cv.put("new", 1);
			cv.put("owner", StringUtils.parseBareAddress(con.getUser()));			
			
			try {
				db.insert(myTable, null, cv);
				Log.i("Belnelor", TAG +"Saved the messsage owner is" + StringUtils.parseBareAddress(con.getUser()));
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		} else {
			db.close();
		}
		
		if(sendNotification == true) {
			Log.i("Belnelor", TAG +"Sending Notification, type" + notificationType);
			// Only types 500, 200 and 300 raise a notification here. For type 200 the name shown
			// is the actor rather than the sender.
			switch(notificationType) {
				case 500:
					notifyUser(msgInfo.get("username"), null, msgInfo.get("userid"), notificationType);
					break;
				case 200:				
					notifyUser(msgInfo.get("actor"), null, msgInfo.get("userid"), notificationType);											
					break;
				case 300:
					notifyUser(msgInfo.get("username"), null, msgInfo.get("userid"), notificationType);
					break;
			}
		}	
		updateActionBar();
		
		//Notify the inbox of new message received.
		Intent i = new Intent("com.belnelor.androidim.INBOX_MESSAGE_RECEIVED");
		sendBroadcast(i);
	}
	
	protected void deleteSubscribeRequest(String jid) {
		SQLiteDatabase db = (new JabberoidDbConnector(acs)).getWritableDatabase();		
		final String myTable = "inboxMessages";		
		final String mySelection = "msgFrom = ?";
		final String[]selectionArgs = {jid};
		
		try {
			int numDeletes = db.delete(myTable, mySelection, selectionArgs);
			Log.i("Belnelor", TAG +"Records deleted :" + numDeletes);
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}				
	}

	/**
	 * A new status text deactivates all stored messages and is inserted as the active one. Text
	 * already stored only gets its lastUsed time refreshed. The text is then sent as the status
	 * unless no mode is selected.
	 */
	public void insertAndUseMessage(String message) {
		SQLiteDatabase db = (new JabberoidDbConnector(acs)).getReadableDatabase();				
		final String myTable = "statusMessages";
		final String myColumns[] = {"message"};			
		final String mySelection = "message = ?";
		final String[] selectionArgs = {message};
		Cursor result = null;
		try {
			result = db.query(myTable, myColumns, mySelection, selectionArgs, null, null, null);
			ContentValues cv = new ContentValues();		
	
			if(result.getCount()<1){
					cv.put("active", false);
					db.update(myTable, cv, null, null);
					cv.clear();
					cv.put("message", message);
					cv.put("active", true);
					cv.put("lastUsed", new Date().getTime());
					db.insert(myTable, null, cv);
			} else if (result.getCount() == 1) {
					cv.put("lastUsed", new Date().getTime());
					db.update(myTable, cv, mySelection, selectionArgs);
			}	
		}catch (SQLException e){
			e.printStackTrace();
		} finally {
			result.close();
			db.close();			
		}
		
		String mode = getCurrentMode();
		if(mode != null){
			setPresenceState(message, "available", mode);
		}
	}	
	
	/**
	 * Maps the saved selection 0 to 4 to the Presence.Mode names that setPresenceState accepts.
	 * The default of 5, or any other value, gives null.
	 */
	public String getCurrentMode() {
		String mode = null;
		
		switch(prefs.getInt("currentSelection", 5)) {
			case 0:
				mode = "available";
				break;
			case 1:
				mode = "away";
				break;
			case 2:
				mode = "xa";
				break;
			case 3:
				mode = "dnd";
				break;
			case 4:
				mode = "chat";
				break;	
			case 5:
				break;			
		}
		return mode;
	}
	
	/**
	 * Maps a presence type name to a number by comparing it to string literals; 99 is the
	 * fallback. The roster listener uses the result only in log output.
	 */
	public int getType(String t) {
		int type = 99;
		if(t == "available"){
			type = 0;
		} else if (t == "unavailable"){
			type = 1;
		}	
		return type;
	}
	
	/**
	 * Maps a presence mode to a number the same way, with 0 for null or an unmatched mode; its
	 * result is also only logged.
	 */
	public int getMode(Presence.Mode m) {
		int mode = 0;
		if(m != null){
			if(m.name() == "away"){
				mode = 2;
			} else if (m.name() == "xa"){
				mode = 3;
			} else if (m.name() == "chat"){
				mode = 1;
			} else if (m.name() == "dnd"){
				mode = 4;
			}
		}
		return mode;
	}		

	/**
	 * Static, so this flag and the roster field are shared by every instance in the process.
	 */
	private static void setIsBusyConnecting(boolean bIsBusyConnecting) {
		BelnelorConnectionService.bIsBusyConnecting = bIsBusyConnecting;
	}
	
	public static boolean isBusyConnecting() {
		return bIsBusyConnecting;
	}
}
