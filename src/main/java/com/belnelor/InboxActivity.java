/*
 * Shows the signed-in user's inbox. onStart binds the messaging service, registers a broadcast
 * receiver and asks the backend for messages, passing the newest stored time. Each returned
 * message goes to the service to be stored, and then populateInbox reads every row for this owner
 * from the local inboxMessages table into inboxList, which InboxAdapter draws. Tapping a row marks
 * it read and opens a dialog by type: friend request, challenge or plain message. Deleting removes
 * the entry locally, from the list and on the backend. onStop undoes the binding and the receiver
 * and clears the list.
 */
package com.belnelor;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belnelor.analytics.BelnelorAnalytics;
import com.belnelor.data.JabberoidDbConnector;
import com.belnelor.model.Score;
import com.belnelor.service.BelnelorConnectionService;
import com.belnelor.view.ProfileImage;
import com.belnelor.view.dialog.BelnelorDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxActivity extends BaseActivity implements DialogInterface.OnDismissListener {

	private static final String TAG = "[InboxActivity] ";

	/**
	 * Replaced by each populateInbox call and null until the first call finishes, which is why
	 * onStop checks it before notifying.
	 */
	private InboxAdapter inboxAdapter;
	private ListView mainListView;

	/**
	 * Rows the adapter shows, each a map keyed id, type, header, from, time, message, actor, ref,
	 * score, app and mode. Every adapter gets this same list object, so removing from it and then
	 * notifying updates the screen.
	 */
	ArrayList<HashMap<String, String>> inboxList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
	/**
	 * Only one loading dialog exists at a time: getInboxFromBackend dismisses an earlier one
	 * before showing a new one, and both response callbacks and onStop dismiss it.
	 */
	ProgressDialog progressBox;
	/**
	 * The prompt that is currently open. Each prompt replaces it, and the button handlers dismiss
	 * through this field rather than through their dialog argument.
	 */
	private BelnelorDialog cinoDialog;
	private BroadcastReceiver inboxMessageReceiver;

	/**
	 * Fills each row itself instead of relying on SimpleAdapter's from/to binding, so it can strip
	 * HTML and pick an icon by message type.
	 */
	public class InboxAdapter extends SimpleAdapter {

		private Context myContext = null;

		public InboxAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			myContext = context;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// getItem returns the map at this position in the list given to the constructor, which
			// is inboxList.
			HashMap<String, String> inboxItem = (HashMap<String, String>) getItem(position);
			// A recycled row is reused as is; a new row is inflated only when none is passed in.
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) myContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(
						ph.getLayoutId("belnelor_inbox_list_item"), null);
			}
			TextView text1 = (TextView) view.findViewById(android.R.id.text1);
			// Html.fromHtml followed by toString drops the markup, so a subject of "<b>Hi</b>"
			// shows as "Hi".
			text1.setText(Html.fromHtml(inboxItem.get("header")).toString());

			TextView text2 = (TextView) view.findViewById(android.R.id.text2);
			text2.setText(Html.fromHtml(inboxItem.get("message")).toString());

			ImageView imageview = (ImageView) view.findViewById(ph.getItemId("imageView1"));

			// The type is stored as text; a missing or non-numeric value makes Integer.valueOf
			// throw NumberFormatException while the row is drawn.
			Integer notificationType = Integer.valueOf(inboxItem.get("type"));

			// 100 = friend request, 200 = challenge
			switch (notificationType) {

				case 100:
					imageview.setImageResource(ph.getDrawableId("ic_notify_invite"));
					break;
				case 200:
					imageview.setImageResource(ph.getDrawableId("ic_notify_capture"));
					break;
				// Any other code, for example 300, gets the info icon.
				default:
					imageview.setImageResource(ph.getDrawableId("ic_notify_info"));
					break;
			}
			return view;
		}
	}

	/**
	 * Only sets up the views and the click handling; the data loads in onStart, so it is fetched
	 * again each time the screen becomes visible.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(ph.getLayoutId("belnelor_inbox"));

		mainListView = (ListView) findViewById(ph.getItemId("inbox_list_view"));
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> inboxItem = (HashMap<String, String>) mainListView
						.getItemAtPosition(position);
				Integer notificationType = Integer.valueOf(inboxItem
						.get("type"));
				// The row is marked read before any dialog opens, so closing the dialog without
				// pressing a button still leaves it read.
				markAsReadInboxEntry(inboxItem);
				// Uses the same type codes as getView, so the icon and the dialog always match.
				switch (notificationType) {
				case 100:
					promptFriendRequest(inboxItem);
					break;
				case 200:
					promptChallenge(inboxItem);
					break;
				default:
					promptSimpleMessage(inboxItem);
					break;
				}
			}
		});

		LinearLayout emptyView = (LinearLayout) findViewById(ph.getItemId("empty_text_view"));
		// The empty layout shows whenever the adapter has zero rows.
		mainListView.setEmptyView(emptyView);

	}

	/**
	 * Both buttons dismiss through cinoDialog, and the dismiss calls onDismiss, which refreshes
	 * the list after a delete.
	 */
	protected void promptSimpleMessage(final HashMap<String, String> inboxItem) {
		BelnelorDialog.Builder customBuilder = new BelnelorDialog.Builder(
				this);
		customBuilder
				.setTitle(inboxItem.get("header"))
				.setMessage(inboxItem.get("message"))
				.setNegativeButton("Delete",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								BelnelorAnalytics.getInstance().trackEvent("Delete Message");
								deleteInboxEntry(inboxItem);
								cinoDialog.dismiss();

							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BelnelorAnalytics.getInstance().trackEvent("Read Message");
						cinoDialog.dismiss();
					}
				});
		cinoDialog = customBuilder.create();
		cinoDialog.setOnDismissListener(this);
		cinoDialog.show();

	}

	/**
	 * Same dialog shape as the plain message, plus the sender's small avatar, loaded from
	 * AVATAR_URL followed by the actor name and "/small".
	 */
	protected void promptChallenge(final HashMap<String, String> inboxItem) {
		BelnelorDialog.Builder customBuilder = new BelnelorDialog.Builder(
				this);
		Log.i("Belnelor", "Inbox Challenge Box " + inboxItem.get("from"));
		customBuilder
				.setTitle(inboxItem.get("header"))
				.setMessage(inboxItem.get("message"))
				.setImage(new ProfileImage(BelnelorConstants.AVATAR_URL+inboxItem.get("actor")+"/small"))
				.setNegativeButton("Delete",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteInboxEntry(inboxItem);
								cinoDialog.dismiss();

							}
						})
				.setPositiveButton("Challenge",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The challenge is rebuilt from the stored fields plus the
								// device's current best location, while place_name and user_id
								// stay empty.
								Score scoreObj = new Score();
								scoreObj.latitude = Double.toString(Belnelor.getInstance().getCurrentBestLocation().getLatitude());
								scoreObj.longitude = Double.toString(Belnelor.getInstance().getCurrentBestLocation().getLongitude());
								scoreObj.mode_id = inboxItem.get("mode");
								scoreObj.place_name = "";
								scoreObj.place_ref = inboxItem.get("ref");
								scoreObj.score = inboxItem.get("score");
								scoreObj.user_id = "";
								scoreObj.username = inboxItem.get("actor");
								// startChallenge finishes the activity, but deleteInboxEntry still
								// runs afterwards on the stored row.
								startChallenge(scoreObj, inboxItem.get("app"));
								deleteInboxEntry(inboxItem);
								cinoDialog.dismiss();
							}
						});
		cinoDialog = customBuilder.create();
		cinoDialog.setOnDismissListener(this);
		cinoDialog.show();

	}

	/**
	 * appIdentifier names the app that sent the challenge. A match with this package (ignoring
	 * case) or the value "1" runs the challenge here; any other value hands it to that app. The
	 * activity finishes on every path.
	 */
	protected void startChallenge(Score scoreObj, String appIdentifier) {
		Log.i("Belnelor", " Opening APP" + appIdentifier);
		if (appIdentifier.equalsIgnoreCase(this.getPackageName())||appIdentifier.equalsIgnoreCase("1")) {
			HashMap<String, String> params = new HashMap<String, String>();
	    	params.put("source", "Inbox");
			BelnelorAnalytics.getInstance().trackEvent("Start Challenge",params);
			Belnelor.getInstance().initChallenge(scoreObj);
			// Result code 2 tells whoever started this screen that a challenge is starting. It is
			// the same code onActivityResult expects back from ProfilesActivity.
			this.setResult(2);
			
			if (Belnelor.getInstance().getContext() != null) {
				try {
					// Targets the class of the activity held by Belnelor's context.
					// REORDER_TO_FRONT brings an existing instance forward instead of stacking a
					// new one.
					Intent it = new Intent(this, Belnelor.getInstance().getContext().getClass());
					it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(it);
				} catch (ActivityNotFoundException e) {
					PackageManager manager = this.getPackageManager();
					Intent it = manager.getLaunchIntentForPackage(this
							.getPackageName());
					it.addCategory(Intent.CATEGORY_LAUNCHER);
					startActivity(it);
				}
			} else {
				// With no stored context, the app's own launcher intent is used, just as when the
				// explicit target cannot be found.
				PackageManager manager = this.getPackageManager();
				Intent it = manager.getLaunchIntentForPackage(this
						.getPackageName());
				it.addCategory(Intent.CATEGORY_LAUNCHER);
				startActivity(it);
			}

			
		} else {
			try {
				// The first try uses CHALLENGE_ACTION with the Score and this app's package as
				// extras, sent explicitly to the other app's receiver class.
				Intent it = new Intent(Belnelor.CHALLENGE_ACTION);
				it.putExtra("challengeObject", scoreObj);
				it.putExtra("startChallenge", true);
				it.putExtra("senderApp", this.getPackageName());
				// This is an explicit component in the target package. That app must expose
				// com.belnelor.ChallengeReceiver for CHALLENGE_ACTION.
				it.setClassName(appIdentifier, "com.belnelor.ChallengeReceiver");
				this.startActivity(it);
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("source", appIdentifier);
				// Analytics is recorded only after startActivity returns, so a launch that throws
				// is never counted as a started challenge.
				BelnelorAnalytics.getInstance().trackEvent("Start CrossApp Challenge",params);
			} catch (ActivityNotFoundException e) {
				try {
					// The second try uses the legacy action and a receiver class name spelled
					// differently from the first. It has to match the spelling the older receiver
					// uses.
					Intent it = new Intent(Belnelor.CHALLENGE_ACTION_LEGACY);
					it.putExtra("challengeObject", scoreObj);
					it.putExtra("startChallenge", true);
					it.putExtra("senderApp", this.getPackageName());
					it.setClassName(appIdentifier, "com.belnelor.ChallengeReciever");
					this.startActivity(it);
					HashMap<String, String> params = new HashMap<String, String>();

					params.put("source", appIdentifier);
					BelnelorAnalytics.getInstance().trackEvent("Start CrossApp Challenge",params);
				} catch (ActivityNotFoundException ee) {
					HashMap<String, String> params = new HashMap<String, String>();

					params.put("source", appIdentifier);
					BelnelorAnalytics.getInstance().trackEvent("Start CrossApp Install",params);
					Intent it = new Intent(Intent.ACTION_VIEW);
					// Neither receiver was found, so the market: URI opens the store listing for
					// that package, where a store app is installed.
					it.setData(Uri.parse("market://details?id=" + appIdentifier));
					try {
						startActivity(it);
					} catch (ActivityNotFoundException eee) {
						eee.printStackTrace();
					}
				}
			}
		}
		// Runs after either branch, so the inbox closes whether the challenge started, the store
		// opened or nothing could be launched.
		this.finish();
	}

	/**
	 * Sets new to 0 for the row with this _id. An SQLiteException is only printed, and the
	 * database is closed either way. The map in inboxList is not changed.
	 */
	protected void markAsReadInboxEntry(HashMap<String, String> inboxItem) {
		JabberoidDbConnector manager = new JabberoidDbConnector(this);
		SQLiteDatabase db = manager.getWritableDatabase();
		String table = "inboxMessages";
		String whereClause = "_id = ?";
		String[] whereArgs = new String[] { inboxItem.get("id") };
		ContentValues values = new ContentValues();
		values.put("new", 0);
		try {
			db.update(table, values, whereClause, whereArgs);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		db.close();
	}
	/**
	 * Deletes the local row, removes the map from inboxList and notifies the adapter. The backend
	 * delete, keyed by user, sender and time, is sent even if the local delete failed, and only
	 * success is logged.
	 */
	protected void deleteInboxEntry(HashMap<String, String> inboxItem) {
		JabberoidDbConnector manager = new JabberoidDbConnector(this);
		SQLiteDatabase db = manager.getWritableDatabase();
		String table = "inboxMessages";
		String where = "_id = ?";
		String[] whereArgs = new String[] { inboxItem.get("id") };
		try {
			db.delete(table, where, whereArgs);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		db.close();
		// HashMap equality compares contents, so this removes the first map in the list with the
		// same keys and values.
		inboxList.remove(inboxItem);
		inboxAdapter.notifyDataSetChanged();

		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject resultObj) {
				Log.i("Belnelor", TAG + "Deleted message");
			}
		};
		Belnelor.getInstance().deleteMessage(Belnelor.getInstance().getUsername(), inboxItem.get("from"), inboxItem.get("time"), responseHandler);
	}

	/**
	 * Returns the newest time stored for owner "username@" plus the JID suffix, or null when that
	 * owner has no rows. The time is parsed as epoch milliseconds for the log, so a non-numeric
	 * value throws NumberFormatException.
	 */
	protected String lastInboxCheck() {
		String sTime = null;
		JabberoidDbConnector manager = new JabberoidDbConnector(this);
		SQLiteDatabase db = manager.getReadableDatabase();
		String owner = Belnelor.getInstance().getUsername()
				.concat("@".concat(BelnelorConstants.JABBER_JID_SUFFIX));
		String sql = "SELECT time "
				+ " FROM inboxMessages WHERE owner = ?"
				+ " ORDER BY time DESC LIMIT 1 ";
		Cursor result = db.rawQuery(sql, new String[] { owner });
		Log.i("Belnelor", TAG + "Entries in DB while checking for LAST "
				+ result.getCount());
		if (result.getCount() > 0) {
			result.moveToFirst();
			sTime = result.getString(result.getColumnIndex("time"));
			Log.i("Belnelor",
					TAG + " Last Message in Inbox was on "
							+ new Date(Long.parseLong(sTime)));
		}
		result.close();
		db.close();
		return sTime;
	}

	/**
	 * Releases in onStop what onStart set up, so every start is paired with one bind and one
	 * receiver registration.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unBindFromMessagingService();
		unRegisterReceivers();
		// The progress box of a request still loading closes with the screen; onStart shows a new one.
		if (progressBox!=null&&progressBox.isShowing())
			progressBox.dismiss();
		// Clearing here is safe because onStart fetches again and repopulates; the list is told, so
		// it never lays out or hands out rows that are gone.
		inboxList.clear();
		if (inboxAdapter != null)
			inboxAdapter.notifyDataSetChanged();

	}


	/**
	 * Tracks the visit, with the intent's source when one is given. Without a login it starts
	 * LoginActivity with request code 1 instead of loading.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (this.getIntent().getStringExtra("source")!=null){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("source", this.getIntent().getStringExtra("source"));
	    	BelnelorAnalytics.getInstance().trackEvent("Inbox",params);
		} else {
			BelnelorAnalytics.getInstance().trackEvent("Inbox");
		}

		if (!Belnelor.getInstance().isLoggedIn()){
			Intent i = new Intent(this, LoginActivity.class);
	        startActivityForResult(i, 1);
		} else if (Belnelor.getInstance().isLoggedIn()) {
			// The service is bound first because the backend response handler stores each message
			// through baseService.
			bindToMessagingService(TAG);
			registerReceivers();
			getInboxFromBackend();
		}
	}

	/**
	 * Reads all of the owner's rows, newest first, into inboxList, then sets a new adapter over
	 * that same list.
	 */
	public void populateInbox() {
		Log.i("Belnelor", TAG + "Readin Inbox from DB");

		JabberoidDbConnector manager = new JabberoidDbConnector(this);
		SQLiteDatabase db = manager.getReadableDatabase();
		String owner = Belnelor.getInstance().getUsername()
				.concat("@".concat(BelnelorConstants.JABBER_JID_SUFFIX));
		String sql = "SELECT _id, msgFrom, type, subject, time, message, actor, ref, score, app, mode FROM inboxMessages WHERE owner = ?"
				+ " ORDER BY time DESC";
		
		Log.i("Belnelor", TAG + "Showing Inbox of "
				+ Belnelor.getInstance().getUsername()
						.concat("@".concat(BelnelorConstants.JABBER_JID_SUFFIX)));

		Cursor result = db.rawQuery(sql, new String[] { owner });
		Log.i("Belnelor", TAG + "Entries in DB " + result.getCount());
		// With zero rows the list is not cleared here, so whatever it already held stays on
		// screen.
		if (result.getCount() > 0) {
			inboxList.clear();
			result.moveToFirst();

			while (! result.isAfterLast() ) {
				HashMap<String, String> inboxEntry = new HashMap<String, String>();
				inboxEntry.put("id",result.getString(result.getColumnIndex("_id")));
				inboxEntry.put("type",result.getString(result.getColumnIndex("type")));
				inboxEntry.put("header", result.getString(result.getColumnIndex("subject")));
				inboxEntry.put("from", result.getString(result.getColumnIndex("msgFrom")));
				inboxEntry.put("time", result.getString(result.getColumnIndex("time")));
				inboxEntry.put("message", result.getString(result.getColumnIndex("message")));
				inboxEntry.put("actor", result.getString(result.getColumnIndex("actor")));
				inboxEntry.put("ref", result.getString(result.getColumnIndex("ref")));
				inboxEntry.put("score", result.getString(result.getColumnIndex("score")));
				inboxEntry.put("app", result.getString(result.getColumnIndex("app")));
				inboxEntry.put("mode", result.getString(result.getColumnIndex("mode")));
				inboxList.add(inboxEntry);
				Log.i("Belnelor", TAG + " Message stored in phone table " + inboxEntry);
				result.moveToNext();
			}

		}
		result.close();
		db.close();

		// The trailing braces make an empty anonymous subclass, which behaves exactly like
		// InboxAdapter.
		inboxAdapter = new InboxAdapter(getApplicationContext(),
				inboxList, ph.getLayoutId("belnelor_inbox_list_item"), new String[] {
						"header", "message" }, new int[] { android.R.id.text1,
						android.R.id.text2 }) {
		};

		mainListView.setAdapter(inboxAdapter);
	}

	/**
	 * Both buttons pass the sender and an accept flag to baseService.handleFriendRequest. The
	 * entry is deleted only when that call does not throw RemoteException, and the dialog closes
	 * either way.
	 */
	private void promptFriendRequest(final HashMap<String, String> inboxItem) {
		BelnelorDialog.Builder customBuilder = new BelnelorDialog.Builder(
				this);
		customBuilder
				.setTitle(inboxItem.get("header"))
				.setMessage(inboxItem.get("message"))
				.setNegativeButton("Reject",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								BelnelorAnalytics.getInstance().trackEvent("Reject Friend");
								try {
									baseService
											.handleFriendRequest(
													inboxItem.get("from"), false);
									deleteInboxEntry(inboxItem);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								cinoDialog.dismiss();

							}
						})
				.setPositiveButton("Accept",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								BelnelorAnalytics.getInstance().trackEvent("Accept Friend");
								try {
									baseService.handleFriendRequest(inboxItem.get("from"),
											true);
									deleteInboxEntry(inboxItem);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								cinoDialog.dismiss();
							}
						});
		cinoDialog = customBuilder.create();
		cinoDialog.setOnDismissListener(this);
		cinoDialog.show();

	}


	/**
	 * Opens a chat with FriendConversation, taking the jid and name from the map's friend_jid and
	 * friend_name keys.
	 */
	private void handleNotification(HashMap<String, String>friend){
		HashMap<String, String> params = new HashMap<String, String>();
	    params.put("source", "Inbox");
		BelnelorAnalytics.getInstance().trackEvent("FriendsChat",params);
		Intent i = new Intent(this, FriendConversation.class);
		i.putExtra("jid", friend.get("friend_jid"));
		i.putExtra("name", friend.get("friend_name"));
		startActivity(i);

	}
	
	/**
	 * Runs when any prompt closes, so a deletion made from its buttons shows up in the list.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		inboxAdapter.notifyDataSetChanged();

	}
	/**
	 * Uses request code 2, so a result of 2 from ProfilesActivity closes the inbox in
	 * onActivityResult.
	 */
	private void showProfile(String username){
		HashMap<String, String> params = new HashMap<String, String>();
	    params.put("source", "Inbox");
		BelnelorAnalytics.getInstance().trackEvent("ShowProfile",params);
		Intent i = new Intent(this, ProfilesActivity.class);
		i.putExtra("username", username);
		startActivityForResult(i, 2);
	}
	/**
	 * Request 1 is the login: result 1 records the login, and anything else closes the inbox.
	 * Request 2 with result 2 brings the main context's activity to the front and finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    if (requestCode == 1) {
	        if(resultCode == 1){
	            Belnelor.getInstance().setLoggedIn(true);
	        } else {
	        	finish();
	        }
	    }
	    if (requestCode == 2) {
	        if(resultCode == 2){
	            //Challenge will be started. close inbox.
	        	Intent it = new Intent(this, Belnelor.getInstance().getContext().getClass());
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(it);
	        	finish();
	        }
	    }
	}
	
	@Override
	protected void onPause() {
		// The open prompt is dismissed and dropped so it does not outlive the paused screen; this
		// also triggers onDismiss.
		if (cinoDialog!=null){
			cinoDialog.dismiss();
			cinoDialog=null;
		}
		super.onPause();
	}

	/**
	 * Each element of the response is itself an array whose first object carries body, subject,
	 * withjid and time. For example, [[{"body":…,"subject":…,"withjid":…,"time":…}]] yields one
	 * stored notice. A failing element is skipped, and afterwards the list is read again from the
	 * database.
	 */
	private void getInboxFromBackend(){
		Log.i("Belnelor", TAG + " Request Inbox from Backend");
		if (progressBox!=null&&progressBox.isShowing())
			progressBox.dismiss();
		progressBox = ProgressDialog.show(this, null, BelnelorConstants.PROGRESS_LOADING_WAIT);
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray resultArray) {
				Log.i("Belnelor", TAG + "Got Inbox  from DB Array"+resultArray);
				if (progressBox!=null&&progressBox.isShowing())
					progressBox.dismiss();
				for (int i = 0; i < resultArray.length(); i++) {
		           JSONObject obj;
					try {
						obj = resultArray.getJSONArray(i).getJSONObject(0);
						Message msgHolder = new Message(Belnelor.getInstance().getUsername());
						msgHolder.setBody(obj.getString("body"));
						msgHolder.setSubject(obj.getString("subject"));
						msgHolder.setFrom(obj.getString("withjid"));
						// The fields are wrapped in a Message so the service's XML parser can turn
						// them into the notice map. The backend's time is added afterwards.
						HashMap<String, String> msgInfo = BelnelorConnectionService.getXmlMessageInfo(msgHolder);
						msgInfo.put("time", obj.getString("time"));
						Log.i("Belnelor", TAG + "Adding Message " +msgInfo.toString());
						baseService.insertNotice(msgInfo, false, true);
					} catch (JSONException e) {		
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
		        }
		        populateInbox();
	        }

			@Override
			public void onFailure(Throwable e) {
				if (progressBox!=null&&progressBox.isShowing())
					progressBox.dismiss();
				// Without the backend's answer the messages stored before are shown.
				populateInbox();
			}
		};
		// lastInboxCheck runs before the request is sent and passes null when the owner has no
		// stored rows.
		Belnelor.getInstance().getInboxFromBackend(Belnelor.getInstance().getUsername(), lastInboxCheck(), responseHandler);
	}


	/**
	 * Each broadcast on this action reads the table again, so messages the service stores while
	 * the screen is open show up without a refetch.
	 */
	private void registerReceivers() {
		inboxMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("Belnelor", TAG + "Received list of Rooms Message from Jabber");
				populateInbox();

			}
		};
		registerReceiver(inboxMessageReceiver, 
				new IntentFilter("com.belnelor.androidim.INBOX_MESSAGE_RECEIVED"));

		isRegisteredReceivers=true;
	}
	
	/**
	 * The flag guards the call because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private void unRegisterReceivers(){
		if (isRegisteredReceivers)
			unregisterReceiver(inboxMessageReceiver);
		isRegisteredReceivers=false;
		inboxMessageReceiver=null;
	}

}
