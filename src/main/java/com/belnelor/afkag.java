/*
 * Hosts a tab screen with a hidden placeholder tab, plus chat and profile tabs and, unless the
 * build is the browser app, a leaders tab, under an action bar with an inbox button that shows the
 * unread count and an exit button. A launch or redelivered intent can carry tabIndex, title,
 * message and dialogIntent extras. When both title and message are present, a dialog is built
 * whose buttons depend on dialogIntent, working on the challenge score held by the shared Belnelor
 * instance. Broadcast receivers, live only between onResume and onPause, switch tabs, close the
 * screen or refresh the unread count, which is read from the local database. Sharing lists the
 * apps that accept plain-text sends and sends one of them a link built from the last submitted
 * place.
 */
package com.belnelor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belnelor.analytics.BelnelorAnalytics;
import com.belnelor.data.JabberoidDbConnector;
import com.belnelor.model.Score;
import com.belnelor.service.BelnelorConnectionService;
import com.belnelor.view.dialog.BelnelorDialog;
import com.belnelor.widget.ActionBar;
import com.commonsware.cwac.parcel.ParcelHelper;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class afkag extends TabActivity implements TabHost.OnTabChangeListener {
	/**
	 * The one message dialog shown at a time; it is replaced when a new intent carries a message
	 * and dismissed in onPause.
	 */
	private Dialog afkagdialog;
	private TabHost tabHost;
	private boolean m_IsLoggedIn = false;
	private Intent apcChatServ;
	private ChangeTabBroadcastReceiver changeTabBroadcastReceiver;
	private IntentFilter changeTabIntentFilter;
	private BelnelorNotificationReceiver belnelorNotificationReceiver;
	private IntentFilter updateNotificationIntentFilter;
	private TextView mNotificationTextView;
	/**
	 * Challenge score copied before the shared challenge is cleared, so the dialog buttons can
	 * restore or restart it later; set back to null in onPause.
	 */
	private Score tempChallengeObject=null;
	private static final String TAG = "[afkag] ";
	/**
	 * Extra key read by ChangeTabBroadcastReceiver; a value of -1 closes the activity instead of
	 * switching tabs.
	 */
	private static String CURRENT_TAB_INDEX = "currentTabIndex";
	private static String ACTION_CHANGE_TAB = "com.belnelor.changeTab";
	/**
	 * Maps resource names to ids. It is assigned at the start of onCreate, and every layout,
	 * drawable and id lookup in this class, including those in the inner classes, depends on it.
	 */
	private ParcelHelper ph=null;
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Belnelor", TAG+" OnCreate");
		super.onCreate(savedInstanceState);
		
		// Gives the shared instance an application context if nothing has set one yet; later calls
		// such as getContext in the share text read it.
		if (Belnelor.getInstance().getContext() == null) {
			Belnelor.getInstance().setContext(this.getApplicationContext());
		}
		
		if (Belnelor.getInstance().getLocationManager()==null) {
			Belnelor.getInstance().initLocationManager();
		}

		// Must come before setContentView and getCustomIndicator, because both resolve resource
		// ids through ph.
		ph=Belnelor.getInstance().getParcelManager();

		setContentView(ph.getLayoutId("belnelor_belnelor"));
		
		// The filters and receivers are only created here; onResume registers them.
		changeTabIntentFilter = new IntentFilter(ACTION_CHANGE_TAB);
		changeTabBroadcastReceiver = new ChangeTabBroadcastReceiver();
		updateNotificationIntentFilter = new IntentFilter(BelnelorConstants.INTENT_NOTIFICATION_UPDATE);
		belnelorNotificationReceiver = new BelnelorNotificationReceiver();

		actionBar=(ActionBar) findViewById(ph.getItemId("actionbar"));
		actionBar.setTitle("BELNELOR");
		actionBar.addAction(new InboxAction(),0);
		actionBar.setHomeAction(new ExitAction());

		// Text view 0 belongs to the inbox action added at index 0, and updateNotificationText
		// writes the unread count into it.
		mNotificationTextView = actionBar.getTextView(0);

		Resources res = getResources(); // Resource object to get Drawables

		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);

		// Create and add tabs
		Intent intent = new Intent().setClass(this, DummyActivity.class);
		// The placeholder tab takes index 0 and is hidden below, so the visible tabs are chats at
		// 1, profiles at 2 and, when present, leaders at 3.
		TabHost.TabSpec spec = tabHost.newTabSpec("dummy").setIndicator(
				getCustomIndicator("Dummy", res.getDrawable(ph.getDrawableId("ic_tab_chat")))).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ChatsActivity.class);
		spec = tabHost.newTabSpec("chats").setIndicator(
				getCustomIndicator("Chat", res.getDrawable(ph.getDrawableId("ic_tab_chat"))))
				.setContent(intent);
		tabHost.addTab(spec);


		intent = new Intent().setClass(this, ProfilesActivity.class);
		spec = tabHost.newTabSpec("profiles").setIndicator(
				getCustomIndicator("Profile", res.getDrawable(ph.getDrawableId("ic_tab_profiles"))))
				.setContent(intent);
		tabHost.addTab(spec);

		// The leaders tab exists only outside the browser app, so tabIndex 3 is valid only then.
		if(!BelnelorConstants.IS_BROWSER_APP) {
			intent = new Intent().setClass(this, LeadersActivity.class);
			spec = tabHost.newTabSpec("leaders").setIndicator(
					getCustomIndicator("Leaders", res.getDrawable(ph.getDrawableId("ic_tab_leader"))))
					.setContent(intent);
			tabHost.addTab(spec);
		}


		// Create and add tabs ended
		// the first (dummy) tab is always hidden
		tabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
		// With no tabIndex extra this selects the hidden placeholder tab, so no visible tab
		// content is shown.
		int currentTabIndex = this.getIntent().getIntExtra("tabIndex", 0);

		tabHost.setCurrentTab(currentTabIndex);
		String title = this.getIntent().getStringExtra("title");
		String message = this.getIntent().getStringExtra("message");
		int dialogIntent = this.getIntent().getIntExtra("dialogIntent", 0);
		// A dialog is shown only when both extras are present; each one is read again and its HTML
		// is converted to plain text.
		if (title != null && message != null) {
			title = Html.fromHtml(this.getIntent().getStringExtra("title"))
			.toString();
			message = Html.fromHtml(this.getIntent().getStringExtra("message"))
			.toString();
			// The score is captured before clearChallenge, so the buttons below work on this copy,
			// not the shared state.
			tempChallengeObject=Belnelor.getInstance().getChallengeScoreObject();
			Belnelor.getInstance().clearChallenge();
			BelnelorDialog.Builder customBuilder = new BelnelorDialog.Builder(this);
			// dialogIntent 4 is a sign-up prompt with a fixed title; the title extra is ignored
			// here.
			if (dialogIntent == 4) {
				customBuilder
				.setTitle("Sign up!")
				.setMessage(message)
				.setPositiveButton("Sign up",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						// Puts the captured challenge back, then opens LoginActivity in register
						// mode with request code 1, which onActivityResult handles.
						Belnelor.getInstance().setChallengeObject(true,tempChallengeObject);
						Intent intent = new Intent(
								afkag.this,
								LoginActivity.class);
						intent.putExtra(BelnelorConstants.LOGIN_INTENT_EXTRA_REGISTER_FLAG, true);
						startActivityForResult(
								intent,
								1);
						afkagdialog.dismiss();
					}
				})
				.setNegativeButton("No thanks",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						// Declining sign-up drops the score that was waiting to be submitted.
						Belnelor.getInstance().setPendingScoreObj(null);
						afkagdialog.dismiss();
					}
				});
			} 
			else {
				customBuilder.setTitle(title).setMessage(message);
				// dialogIntent 2 offers a rematch. The positive button logs an analytics event,
				// restarts the challenge from the captured score and closes this screen; Cancel
				// resets the challenge.
				if (dialogIntent == 2) {
					customBuilder
					.setPositiveButton(
							"Challenge Again!",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
								    afkagdialog.dismiss();
                                    HashMap<String,String> parameters = new HashMap<String,String>();
                                    parameters.put("source", "Challenge Again");
                                    BelnelorAnalytics.getInstance().trackEvent("Start Challenge", parameters);
									Belnelor.getInstance().initChallenge(tempChallengeObject);
									finish();
								}
							});
					customBuilder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									Belnelor.getInstance()
									.resetChallenge();
									afkagdialog.dismiss();
								}
							});
				} 
				else if (dialogIntent == 1 || dialogIntent == 3) {
					customBuilder.setPositiveButton("Tell the World",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							showShareDialog();
							afkagdialog.dismiss();
						}
					});
					customBuilder.setNegativeButton("No Thanks",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							afkagdialog.dismiss();
						}
					});
				} 
				else {
					customBuilder.setPositiveButton("Okay",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							afkagdialog.dismiss();
						}
					});
				} 
			}
			// Dismisses a dialog that is still open before replacing the reference, so the old one
			// is not left on screen without a handle.
			if(afkagdialog!=null){
				afkagdialog.dismiss();
				afkagdialog=null;
			}
			afkagdialog = customBuilder.create();
			afkagdialog.show();
		}
	}

	/**
	 * Inflates the tab indicator layout and fills its title text and icon.
	 */
	private View getCustomIndicator(String label, Drawable icon) {
		View tabIndicator = getLayoutInflater().inflate(ph.getLayoutId("belnelor_afkag_tab_indicator"), null);
		TextView title = (TextView) tabIndicator
		.findViewById(ph.getItemId("title"));
		ImageView tabicon = (ImageView) tabIndicator
		.findViewById(ph.getItemId("icon"));
		title.setText(label);
		tabicon.setImageDrawable(icon);
		return tabIndicator;
	}

	/**
	 * Handles an intent delivered to the running instance: it picks the tab and shows the same
	 * dialog choices as onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("Belnelor","onNewIntent - AFKAG");
		// TabHost ignores setCurrentTab for the tab already shown. Selecting tab 0 first makes the
		// later call switch tabs and fire onTabChanged even when the requested index is unchanged.
		tabHost.setCurrentTab(0);
		tabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
		int currentTabIndex = intent.getIntExtra("tabIndex", 0);

		tabHost.setCurrentTab(currentTabIndex);
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		int dialogIntent = intent.getIntExtra("dialogIntent", 0);
		intent.removeExtra("dialogIntent");
		if (title != null && message != null) {
			title = Html.fromHtml(intent.getStringExtra("title"))
			.toString();
			message = Html.fromHtml(intent.getStringExtra("message"))
			.toString();
			tempChallengeObject=Belnelor.getInstance().getChallengeScoreObject();
			Belnelor.getInstance().clearChallenge();
			BelnelorDialog.Builder customBuilder = new BelnelorDialog.Builder(this);
			if (dialogIntent == 4) {
				customBuilder
				.setTitle("Sign up!")
				.setMessage(message)
				.setPositiveButton("Sign up",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						Belnelor.getInstance().setChallengeObject(true,tempChallengeObject);
						Intent intent = new Intent(
								afkag.this,
								LoginActivity.class);
						intent.putExtra(BelnelorConstants.LOGIN_INTENT_EXTRA_REGISTER_FLAG, true);
						startActivityForResult(
								intent,
								1);
						// Uses the dialog argument instead of afkagdialog; both refer to the
						// dialog that was clicked.
						dialog.dismiss();
					}
				})
				.setNegativeButton("No thanks",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						Belnelor.getInstance().setPendingScoreObj(null);
						dialog.dismiss();
					}
				});
			} 
			else {
				customBuilder.setTitle(title).setMessage(message);
				if (dialogIntent == 2) {
					customBuilder
					.setPositiveButton(
							"Challenge Again!",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
								    afkagdialog.dismiss();
				                    HashMap<String,String> parameters = new HashMap<String,String>();
				                    parameters.put("source", "Challenge Again");
				                    BelnelorAnalytics.getInstance().trackEvent("Start Challenge",parameters);
									Belnelor.getInstance().initChallenge(tempChallengeObject);
									finish();
								}
							});
					customBuilder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									Belnelor.getInstance()
									.resetChallenge();
									afkagdialog.dismiss();
								}
							});
				} 
				else if (dialogIntent == 1 || dialogIntent == 3) {
					customBuilder.setPositiveButton("Tell the World",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							showShareDialog();
							afkagdialog.dismiss();
						}
					});
					customBuilder.setNegativeButton("No Thanks",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							afkagdialog.dismiss();
						}
					});
				} 
				else {
					customBuilder.setPositiveButton("Okay",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							afkagdialog.dismiss();
						}
					});
				} 
			}
			if(afkagdialog!=null){
				afkagdialog.dismiss();
				afkagdialog=null;
			}
			afkagdialog = customBuilder.create();
			afkagdialog.show();
		}
		// The base call comes last, after the tab and dialog have been handled.
		super.onNewIntent(intent);

	}

	/**
	 * Inbox button. Its icon starts inactive and updateNotificationText swaps it. It opens
	 * InboxActivity with request code 4, which onActivityResult does not act on.
	 */
	private class InboxAction implements ActionBar.Action {
		@Override
		public int getDrawable() {
			return ph.getDrawableId("ic_status_inactive");
		}

		@Override
		public void performAction(View view) {
			final Intent i = new Intent(afkag.this, InboxActivity.class);
			startActivityForResult(i, 4);
		}
	}

	/**
	 * Home action in the action bar; it closes this activity.
	 */
	private class ExitAction implements ActionBar.Action {
		@Override
		public int getDrawable() {
			return ph.getDrawableId("ic_close");
		}

		@Override
		public void performAction(View view) {
			finish();
		}
	}

	/**
	 * A count above 0 shows the active icon and the number, for example 3 shows "3". Zero or less,
	 * including the -1 that updateInboxCount keeps when its query fails, hides the text and
	 * restores the inactive icon.
	 */
	public void updateNotificationText(int count) {
		if (mNotificationTextView != null) {
			if(count>0) {
				actionBar.updateDrawable(0,ph.getDrawableId("ic_status"));
				mNotificationTextView.setVisibility(View.VISIBLE);
				mNotificationTextView.setText(Integer.toString(count));
			}
			else {
				actionBar.updateDrawable(0,ph.getDrawableId("ic_status_inactive"));
				mNotificationTextView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		Log.i("Belnelor", TAG+" OnResume");
		
		// Receivers are registered only while the activity is in the foreground; onPause
		// unregisters both.
		registerReceiver(changeTabBroadcastReceiver, changeTabIntentFilter);
		registerReceiver(belnelorNotificationReceiver, updateNotificationIntentFilter);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Drops the captured challenge and dismisses any open dialog, so its message is not shown
		// again after the pause.
		tempChallengeObject=null;
		if(afkagdialog!=null) {
			afkagdialog.dismiss();
			afkagdialog=null;
		}
		Log.i("Belnelor", TAG+" OnPause");
		unregisterReceiver(changeTabBroadcastReceiver);
		unregisterReceiver(belnelorNotificationReceiver);
		
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("Belnelor", Integer.toString(requestCode));
		Log.i("Belnelor", Integer.toString(resultCode));
		// Request code 1 comes from the sign-up button. Result 1 marks the user logged in and
		// submits the pending score; any other result, such as a cancel, clears both the challenge
		// and the pending score.
		if (requestCode == 1) {
			if (resultCode == 1) {
				Belnelor.getInstance().setLoggedIn(true);
				Belnelor.getInstance().submitPendingScore(this);
			}
			else {
				Belnelor.getInstance().clearChallenge();
				Belnelor.getInstance().setPendingScoreObj(null);
			}
		}

	}

	public boolean isUserLoggedIn() {

		return m_IsLoggedIn;
	}

	/**
	 * Starts BelnelorConnectionService and keeps its intent in apcChatServ.
	 */
	private void startChatService() {
		apcChatServ = new Intent(this, BelnelorConnectionService.class);
		this.startService(apcChatServ);
		Log.i("Belnelor", TAG+"Start Chat Service");
	}

	@Override
	protected void onStart() {
		Log.i("Belnelor", TAG+" OnStart");
		super.onStart();
		// The analytics session opened here is closed in onStop, and the unread count is refreshed
		// each time the screen becomes visible.
		BelnelorAnalytics.getInstance().startSession(this);
		updateInboxCount();
	}


	@Override
	protected void onStop() {
		Log.i("Belnelor", TAG+" OnStop");
		super.onStop();
		BelnelorAnalytics.getInstance().endSession(this);
	}
	
	/**
	 * One-argument form; it sends the event with null parameters.
	 */
	protected void trackEvent(String eventId) {
		this.trackEvent(eventId,null);
	}
	
	protected void trackEvent(String eventId, Map<String,String> parameters) {
        BelnelorAnalytics.getInstance().trackEvent(eventId, parameters);
	}

	/**
	 * Counts the unread inbox rows for the current user and passes the count to
	 * updateNotificationText. The count stays -1 if the query throws SQLException, which hides the
	 * badge.
	 */
	private void updateInboxCount() {
        int numMessages = -1; 
        JabberoidDbConnector helper=null;
        SQLiteDatabase db=null;
        Cursor c=null;
        
        try {
	        helper=new JabberoidDbConnector(this);
	        db=helper.getReadableDatabase();
	        String table="inboxMessages";
	        String[] columns = { "new" };
	        String where="(new = 1) and (owner = ?)";
	        // The owner is the username plus "@" plus the JID suffix; for example, user "ann" with
	        // suffix "s" matches rows whose owner is "ann@s".
	        String[] whereArgs={ Belnelor.getInstance().getUsername().concat("@".concat(BelnelorConstants.JABBER_JID_SUFFIX)) };
	        String groupBy=null;
	        String having=null;
	        String orderBy=null;
	        c=db.query(table, columns, where,whereArgs, groupBy, having, orderBy);
	        // Each matching row is one unread message, so the cursor's row count is the badge
	        // number.
	        numMessages = c.getCount();
        } catch(SQLException e) {
        	e.printStackTrace();
        } finally {
        	// The cursor is closed before its database, and each is closed only if it was opened.
        	if (c!=null) { c.close(); }
        	if (db!=null) { db.close(); }
        }
        
		updateNotificationText(numMessages);
	}

	/**
	 * Reads the tab index from the broadcast's extras; a broadcast with no extras fails at
	 * getExtras, and a missing key reads as 0, the hidden tab.
	 */
	public class ChangeTabBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int index;
			index = intent.getExtras().getInt(CURRENT_TAB_INDEX);
			if (index == -1) {
				Log.i("Belnelor", TAG+ "Killing Myself");
				afkag.this.finish();
			} else {

				// Copies the broadcast's extras into this activity's own intent, so later
				// getIntent reads see them, and then switches to the given tab.
				afkag.this.getIntent().putExtras(intent.getExtras());
				tabHost.setCurrentTab(index);
			}

		}

	}
	/**
	 * Recounts unread messages from the database on each notification-update broadcast.
	 */
	public class BelnelorNotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateInboxCount();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		trackEvent("OpenTab-" + tabId);
	}
	
	/**
	 * Finds every activity that accepts a plain-text ACTION_SEND, logs each class name, and lists
	 * them in a dialog; the chosen app is launched directly with the share text.
	 */
	public void showShareDialog(){
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		PackageManager pkgManager = getPackageManager();
		List<ResolveInfo> activities = pkgManager
				.queryIntentActivities(sendIntent, 0);
		for (int i = 0; i < activities.size(); i++) {
			ResolveInfo app = activities.get(i);
			Drawable icon = app.loadIcon(pkgManager);
			String name = app.loadLabel(pkgManager).toString();
			Log.d("Belnelor", "[ShareChooser] Name: "
					+ app.activityInfo.name);
		}

		final AppsAdapter adapter;
		// Sorts the list in place by display label, so the dialog shows the apps in alphabetical
		// order.
		Collections.sort(activities, new ResolveInfo.DisplayNameComparator(
				pkgManager));
		adapter = new AppsAdapter(pkgManager, activities);

		AlertDialog.Builder builder = new AlertDialog.Builder(afkag.this);
		builder.setTitle("Share via");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				ResolveInfo launchable = adapter.getItem(item);
				ActivityInfo activity = launchable.activityInfo;
				HashMap<String,String> parameters = new HashMap<String,String>();
				parameters.put("source",activity.name);
        	    BelnelorAnalytics.getInstance().trackEvent("Tell the world", parameters);
				// The chosen app is launched by an explicit component, so no system chooser
				// appears.
				ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				
				// An activity whose class name contains "facebook" gets only the place link, with
				// a ts parameter taken from the current time. Every other app gets a sentence of
				// the form "<user> just captured <place> in <app name>. <link>" with place_ref,
				// game_id and mode_id parameters.
				if(activity.name.contains("facebook")){
					Date today=new Date();
					Timestamp ts = new Timestamp(today.getTime());
					i.putExtra(
							Intent.EXTRA_TEXT,
							BelnelorConstants.GAME_PLACES_URL+"?place_ref="+Belnelor.getInstance().getLastSubmittedPlace()+"&game_id="+Belnelor.gameId+"&mode_id="+Belnelor.getInstance().tempGameMode+"&ts="+ts);
				}
				else
					i.putExtra(
							Intent.EXTRA_TEXT,
							Belnelor.getInstance().getUsername()
									+ " just captured "
									+ Belnelor.getInstance()
											.getLastScoreSubmitPlace()
									+ " in "
									+ Belnelor.getInstance().getContext().getString(ph.getIdentifier("app_name", "string"))
									+ ". "
									+ BelnelorConstants.GAME_PLACES_URL
									+ "?place_ref="
									+ Belnelor.getInstance()
											.getLastSubmittedPlace()+ "&game_id="+Belnelor.gameId+"&mode_id="+Belnelor.getInstance().tempGameMode);

				i.setComponent(name);
				startActivity(i);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();



	}
	/**
	 * Shows each resolved app as a row with its label and icon, both loaded through the
	 * PackageManager passed in.
	 */
	class AppsAdapter extends ArrayAdapter<ResolveInfo> {
		private PackageManager pm = null;

		public AppsAdapter(PackageManager pm, List<ResolveInfo> apps) {
			super(afkag.this, ph.getLayoutId("belnelor_share_list_item"), apps);
			this.pm = pm;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is supplied; bindView refills recycled and
			// new rows alike.
			if (convertView == null) {
				convertView = newView(parent);
			}

			bindView(position, convertView);

			return convertView;
		}

		private View newView(ViewGroup parent) {
			return (getLayoutInflater().inflate(ph.getLayoutId("belnelor_share_list_item"), parent, false));
		}

		private void bindView(int position, View row) {
			TextView label = (TextView) row.findViewById(ph.getItemId("friend_name"));
			label.setText(getItem(position).loadLabel(pm));
			ImageView icon = (ImageView) row.findViewById(ph.getItemId("imageView1"));

			icon.setImageDrawable(getItem(position).loadIcon(pm));
		}
	}
}
