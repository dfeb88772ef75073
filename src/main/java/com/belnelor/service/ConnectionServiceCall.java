/*
 * Declares the calls an activity can make on the bound chat service: connecting and logging off,
 * status messages, one-to-one and room messages, friend requests and inbox notices. Stub is the
 * service's side of the binding and is itself the binder it returns. Its asInterface casts that
 * binder straight back to this interface and builds no proxy, so it only serves callers in the
 * same process.
 */
package com.belnelor.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/** Calls into the chat service (AIDL style; the service runs in the app's own process). */
public interface ConnectionServiceCall extends IInterface {
	void connect(String status, String type, String mode) throws RemoteException;
	void disconnect() throws RemoteException;
	boolean isLoggedIn() throws RemoteException;
	boolean isGuestLoggedIn() throws RemoteException;
	void logOff() throws RemoteException;
	void sendMessage(String to, String body) throws RemoteException;
	List<String> getLastStatusMessages() throws RemoteException;
	void insertAndUseMessage(String message) throws RemoteException;
	void joinRoom(String roomId, String nickName) throws RemoteException;
	void leaveRoom() throws RemoteException;
	void sendGroupMessage(String body) throws RemoteException;
	void requestFriend(String jid) throws RemoteException;
	void handleFriendRequest(String jid, boolean bAccept) throws RemoteException;
	void insertNotice(Map msgInfo, boolean sendNotification, boolean bSaveToDb) throws RemoteException;

	public static abstract class Stub extends Binder implements ConnectionServiceCall {
		public Stub() {
		}

		public IBinder asBinder() {
			return this;
		}

		/** The binder handed to onServiceConnected is the service's own Stub (same process). */
		public static ConnectionServiceCall asInterface(IBinder binder) {
			// Any other binder, such as a proxy from another process, gives null, so a caller must
			// check the result before using it.
			if (binder instanceof ConnectionServiceCall) {
				return (ConnectionServiceCall) binder;
			}
			return null;
		}
	}
}
