/*
 * Shared base of the SDK screens. onCreate gives the Belnelor singleton the application context
 * when it has none, takes its ParcelHelper for resource ids, and prepares the intent for the chat
 * service. Subclasses bind in onStart and unbind in onStop through the two helpers, which share
 * baseCallConnectService. baseService is set only while the service is connected, so callers must
 * check it for null.
 */
package com.belnelor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.belnelor.service.BelnelorConnectionService;
import com.belnelor.service.ConnectionServiceCall;
import com.commonsware.cwac.parcel.ParcelHelper;

/** Base of the SDK screens: resource lookup and binding to the chat service. */
public class BaseActivity extends Activity {
	protected ParcelHelper ph = null;
	protected ConnectionServiceCall baseService = null;
	protected ServiceConnection baseCallConnectService = null;
	protected Intent baseAimConServ = null;
	protected boolean isRegisteredReceivers = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first screen to start fills the context; later screens keep the one already
		// set.
		if (Belnelor.getInstance().getContext() == null) {
			Belnelor.getInstance().setContext(getApplicationContext());
		}
		ph = Belnelor.getInstance().getParcelManager();
		baseAimConServ = new Intent(getApplicationContext(), BelnelorConnectionService.class);
	}

	protected void bindToMessagingService(final String tag) {
		// The connection is created once and kept, so a new bind after an unbind reuses the same
		// object.
		if (baseCallConnectService == null) {
			baseCallConnectService = new ServiceConnection() {
				public void onServiceConnected(ComponentName className, IBinder binder) {
					baseService = ConnectionServiceCall.Stub.asInterface(binder);
					Log.i("Belnelor", tag + "Connected to service");
				}

				public void onServiceDisconnected(ComponentName className) {
					baseService = null;
					Log.i("Belnelor", tag + "Disconnected from service");
				}
			};
		}
		// Bind and unbind both go through the application context, which is where the connection
		// is registered.
		boolean bound = getApplicationContext().bindService(baseAimConServ, baseCallConnectService, Context.BIND_AUTO_CREATE);
		Log.i("Belnelor", tag + "Bound to service : " + bound);
	}

	protected void unBindFromMessagingService() {
		if (baseCallConnectService == null) {
			return;
		}
		// unbindService throws IllegalArgumentException for a connection that is not bound, for
		// example when the bind failed, so the catch keeps onStop from crashing.
		try {
			getApplicationContext().unbindService(baseCallConnectService);
		} catch (IllegalArgumentException e) {
			Log.i("Belnelor", "[BaseActivity] Service was not bound");
		}
	}
}
