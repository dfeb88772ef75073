/*
 * Hosts a WebView that shows a user profile page and bridges that page to native dialogs, friend
 * requests, chat and challenges. onStart picks the flow: guests go to a register screen and this
 * activity closes; users not logged in get a login screen, whose result code 1 sets the logged-in
 * flag in onActivityResult; logged-in users bind to the messaging service and load the profile
 * URL. Page script calls the object exposed as "Android". Native pickers send their choices back
 * by loading javascript: URLs (setDOB, setGender, setChatWish). The date fields are shared by
 * displayCalender, the picker listener, onCreateDialog and updateDisplay.
 */
package com.belnelor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.Toast;

import com.belnelor.analytics.BelnelorAnalytics;
import com.belnelor.model.Score;
import com.belnelor.view.BelnelorWebClient;

import java.util.Calendar;
import java.util.HashMap;

public class ProfilesActivity extends BaseActivity { 
	private WebView mWebView;
	/**
	 * Date shown in the picker and sent to the page; mMonth is zero-based as Calendar gives it, so
	 * updateDisplay adds one before sending.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;

	/**
	 * Id passed to showDialog and matched in onCreateDialog; the framework keeps the managed
	 * dialog after it is first created, so later showings reuse it.
	 */
	static final int DATE_DIALOG_ID = 0;
	
	private static final String TAG = "[ProfilesActivity] ";
	
	/**
	 * Stays null until showLoader first runs; hideLoader checks for that.
	 */
	ProgressDialog progressBox;
	
	
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // Stores the picked date and pushes it straight to the page, so the page field
                // follows each confirmed pick.
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
            };
	
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(ph.getLayoutId("belnelor_login"));    
        

        mWebView = (WebView) findViewById(ph.getItemId("webview"));
		
		WebSettings webSettings = mWebView.getSettings();

	    // Password and form-data saving are off, so the WebView keeps nothing typed into the
	    // page's forms.
	    webSettings.setSavePassword(false);
	    

	    webSettings.setSaveFormData(false);
	    

	    // Needed both for page script to reach the Android bridge and for the javascript: URLs
	    // loaded by the pickers to run.
	    webSettings.setJavaScriptEnabled(true);
	    

	    webSettings.setSupportZoom(false);
	    
		mWebView.setWebChromeClient(new BelnelorWebClient());
		// The bridge's public methods become callable from page script as Android.methodName(...).
		mWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		
		mWebView.setWebViewClient(new ProfileWebViewClient());

	}
	
	
	private void displayCalender() {
		
        final Calendar c = Calendar.getInstance();
        // Presets the picker to today minus 15 years, e.g. year Y, month index 2, day 9 opens at
        // Y-15, month index 2, day 9 and sends "(Y-15)-3-9 ".
        mYear = c.get(Calendar.YEAR)-15;
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        // The page gets the default date before the dialog shows, so the field is filled even if
        // the user cancels.
        updateDisplay();
        showDialog(DATE_DIALOG_ID);
		
	}
	

	private void displayGender() {
		
		final String gender_arr[] = {"Boy", "Girl"};
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("Gender");
		// Checked item -1 preselects nothing; tapping any item sends it and closes the dialog at
		// once, with no OK button. Index 1 maps to "Girl", any other to "Boy".
		ab.setSingleChoiceItems(gender_arr, -1, new DialogInterface.OnClickListener()  {
	    
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		String gender = "Boy";
	    		
	    		if (whichButton == 1) {
	    			gender = "Girl";
	    		}
		        mWebView.loadUrl("javascript:setGender(\"" + gender + "\")");
		        dialog.dismiss();
		    }
		});
	    
		ab.show(); 
	}

	private void displayChatWish() {
		
		final String wish_arr[] = {"Yes", "No"};
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("Allow others to chat");
		// Same pattern as the gender picker: index 1 sends "No", any other index sends "Yes".
		ab.setSingleChoiceItems(wish_arr, -1, new DialogInterface.OnClickListener()  {
	    
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		String chat_wish = "Yes";
	    		
	    		if (whichButton == 1) {
	    			chat_wish = "No";
	    		}
		        mWebView.loadUrl("javascript:setChatWish(\"" + chat_wish + "\")");
		        dialog.dismiss();
		    }
		});
	    
		ab.show(); 
	}
	
    /**
     * Builds the date without zero padding and with a trailing space, e.g. mMonth 0 and mDay 5
     * give "Y-1-5 ".
     */
    private void updateDisplay() {
    	String year = mYear + "";
    	String month = (mMonth+1) + "";
    	String day = mDay + "";
    	String dob = year + "-" + month + "-" + day + " ";
    	
        mWebView.loadUrl("javascript:setDOB(\"" + dob + "\")");
    }
    
    
    /**
     * Builds the picker from the current date fields; any id other than DATE_DIALOG_ID gives null,
     * so no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
        }
        return null;
    }
	
    /**
     * WebView calls these methods off the UI thread, so methods that create dialogs post their
     * work with runOnUiThread.
     */
    public class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context context) {
			mContext = context;
		}


		/**
		 * The distance argument is not used; the distance is recomputed in metres from the given
		 * coordinates to the current best location. Latitude and longitude must parse as doubles,
		 * or parseDouble throws NumberFormatException.
		 */
		public void challengeCrossApp(String distance,	String username,	String user_id,	String latitude,	String longitude, String score,
		String mode_id, String location,	String place_name, String place_ref,	String id, String appIdentifier){
			
			//calculate logically distance
			 Location challengeLoc = new Location("challengee");
			  challengeLoc.setLatitude(Double.parseDouble(latitude));
			  challengeLoc.setLongitude(Double.parseDouble(longitude));
			  float distancefl = challengeLoc.distanceTo(Belnelor.getInstance().getCurrentBestLocation());
			
			


				Score scoreObj = new Score();
				scoreObj.distance = Float.toString(distancefl);
				scoreObj.id = id;
				scoreObj.latitude = latitude;
				scoreObj.location = location;
				scoreObj.longitude = longitude;
				scoreObj.mode_id = mode_id;
				scoreObj.place_name = place_name;
				scoreObj.place_ref = place_ref;
				scoreObj.score = score;
				scoreObj.user_id = user_id;
				scoreObj.username = username;
				
				// Another app's package launches that app's receiver; the own package, "1" or an
				// empty value starts the challenge locally.
				if (!appIdentifier.equalsIgnoreCase(mContext.getPackageName()) && !appIdentifier.equalsIgnoreCase("1") && !appIdentifier.equalsIgnoreCase("")) {	
					try {
						
						Intent it = new Intent(Belnelor.CHALLENGE_ACTION);
						it.putExtra("challengeObject", scoreObj);
						it.putExtra("startChallenge", true);
						it.putExtra("senderApp", mContext.getPackageName());

						// Explicit component in the target package. If it is not found, the catch
						// below retries with the legacy action and the other class name before
						// falling back to the store.
						it.setClassName(appIdentifier, "com.belnelor.ChallengeReceiver");
						startActivity(it);
						
						//track event
						HashMap<String, String> params = new HashMap<String, String>();
			            params.put("source", appIdentifier);
			            BelnelorAnalytics.getInstance().trackEvent(
						        "Start CrossApp Challenge",
			                params
						);
						
					} catch (android.content.ActivityNotFoundException anfe) {
						//the app not found
						try{

							Intent it = new Intent(Belnelor.CHALLENGE_ACTION_LEGACY);
							it.putExtra("challengeObject", scoreObj);
							it.putExtra("startChallenge", true);
							it.putExtra("senderApp", mContext.getPackageName());
							
							it.setClassName(appIdentifier, "com.belnelor.ChallengeReciever");
							startActivity(it);
							
							//track event
							HashMap<String, String> params = new HashMap<String, String>();
				            params.put("source", appIdentifier);
				            BelnelorAnalytics.getInstance().trackEvent(
							        "Start CrossApp Challenge",
				                params
							);
							
						} catch (android.content.ActivityNotFoundException  anfe_second) {
							//install on play store
							
							//track event
							HashMap<String, String> params = new HashMap<String, String>();
				            params.put("source", appIdentifier);
				            BelnelorAnalytics.getInstance().trackEvent(
							        "Start CrossApp Install",
				                params
							);
							Intent it = new Intent(Intent.ACTION_VIEW);
							// Last fallback opens the store page for the package; with no app to
							// handle the market: scheme, only a stack trace is printed.
							it.setData(Uri.parse("market://details?id=" + appIdentifier));
							try {
								startActivity(it);
							} catch (android.content.ActivityNotFoundException anfe_third) {
								anfe_third.printStackTrace();
							}
						}
					}
				}
				else {
					
					//track event
					HashMap<String, String> params = new HashMap<String, String>();
		            params.put("source", "Profile");
		            BelnelorAnalytics.getInstance().trackEvent(
		                "Start Challenge",
		                params
					);
					Belnelor.getInstance().initChallenge(scoreObj);
					// Result code 2 reaches any caller that started this activity for a result.
					setResult(2);
				}
				// Runs on every path, including when every launch attempt failed.
				finish();
				
		}
		
		
		
		/**
		 * Passes an empty appIdentifier, so it always takes the local branch of challengeCrossApp.
		 */
		public void challenge(String distance,	String username,	String user_id,	String latitude,	String longitude, String score,
		String mode_id, String location,	String place_name, String place_ref,	String id){
			this.challengeCrossApp(distance, username, user_id, latitude, longitude, score, mode_id, location, place_name, place_ref, id, "");
		}

		/**
		 * Rejects an empty name and the user's own name, compared without case, with a toast.
		 * Otherwise it sends a friend request, and a RemoteException shows "Request failed".
		 */
		public void addFriend(String username) {
			BelnelorAnalytics.getInstance().trackEvent(
			    "AddFriendRequest"
			);
			if (username.length() == 0) {
				Toast.makeText(mContext, "Friend to add is undefined!", Toast.LENGTH_SHORT).show();
			} else if (username.equalsIgnoreCase(Belnelor.getInstance().getUsername())){
				Toast.makeText(mContext, "Playing with yourself?", Toast.LENGTH_SHORT).show();
			}
			
			else {			
				// e.g. "name" becomes "name@" followed by JABBER_JID_SUFFIX.
				String jid = username.concat("@".concat(BelnelorConstants.JABBER_JID_SUFFIX));
				
				try {
					baseService.requestFriend(jid);
					Toast.makeText(mContext, "Request Sent", Toast.LENGTH_SHORT).show();
				} catch (RemoteException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "Request failed", Toast.LENGTH_SHORT).show();
				}
			}
		}
	
		
		/**
		 * Logs the event before opening the conversation screen.
		 */
		public void chat(String friend_jid, String friend_name) {
			
			//track event
			HashMap<String, String> params = new HashMap<String, String>();
            params.put("source", "Profile");
            BelnelorAnalytics.getInstance().trackEvent(
                "FriendsChat",
                params
			);
			
			initiateChat(friend_jid, friend_name);
		}


		
		/**
		 * The date dialog must be created on the UI thread, so the call is posted there.
		 */
		public void showCalender() {
			runOnUiThread(new Runnable() {
				public void run() {
					displayCalender();
				}
			});
		}
		
		public void showGender() {
			runOnUiThread(new Runnable() {
				public void run() {
					displayGender();
				}
			});
			
		}
		

		/**
		 * Shows the page's message in a modal alert; OK only closes it.
		 */
		public void validation_error(final String params) {
			runOnUiThread(new Runnable() {
				public void run() {

					AlertDialog alertDialog = new AlertDialog.Builder(ProfilesActivity.this).create();

					alertDialog.setTitle("Error!!!");

					alertDialog.setMessage(params);



					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

					      public void onClick(DialogInterface dialog, int which) {
					      }});

					alertDialog.show();
				}
			});

		}
		
		public void showToast(String message) {
			// Uses the application context, so the toast does not depend on this activity's
			// window.
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
		

		/* Called from JavaScript to save the user's password in shared preferences */
		public void setPassword(String password) {
		  // We need an Editor object to make preference changes.
		  SharedPreferences settings = mContext.getSharedPreferences("com.belnelor", Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		  editor.putString("prefPasswordKey", password);

		  // Commit the edits!
		  editor.commit();         
		}
		
	
		
		/**
		 * Each call replaces progressBox, so hideLoader can dismiss only the most recent dialog.
		 */
		public void showLoader(final String text) {
			runOnUiThread(new Runnable() {
				public void run() {
					progressBox = ProgressDialog.show(ProfilesActivity.this, "Please wait...", text);
				}
			});
		}
		
		public void hideLoader() {
			if (progressBox != null && progressBox.isShowing()) {
				progressBox.dismiss();
			}
		}
	}

	/**
	 * Returning true on every path means the WebView never follows a link on its own.
	 */
	private class ProfileWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			Uri target = Uri.parse(url);
			// Links to the profile origin reload inside the WebView; others go to whichever app
			// handles them, and are dropped with a log line if none does.
			if (isProfileOrigin(target)) {
				webview.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, target));
				} catch (android.content.ActivityNotFoundException anfe) {
					Log.i("Belnelor", TAG + " No handler for " + url);
				}
			}
			return true;
		}

		/**
		 * Scheme, host and port must all match PROFILE_URL's. A URL without an explicit port gives
		 * -1, so if PROFILE_URL has none, a link to the same host on port 8443 opens outside.
		 */
		private boolean isProfileOrigin(Uri target) {
			Uri profile = Uri.parse(BelnelorConstants.PROFILE_URL);
			return profile.getHost() != null && profile.getScheme() != null
					&& profile.getHost().equalsIgnoreCase(target.getHost())
					&& profile.getScheme().equalsIgnoreCase(target.getScheme())
					&& profile.getPort() == target.getPort();
		}
	}
	
    public void post_register() {
    	Intent intent = new Intent(this, ChatsActivity.class);
    	startActivity(intent);
    }
    
    /**
     * The conversation screen gets the friend through the "jid" and "name" extras.
     */
    public void initiateChat(String friend_jid, String friend_name) {
    	Intent intent = new Intent(this, FriendConversation.class);
    	intent.putExtra("jid", friend_jid);
    	intent.putExtra("name", friend_name);
    	startActivity(intent);
    }
    
    
    
    
	@Override
	protected void onStart(){
		// Runs each time the activity becomes visible, so the user-type and login checks run again
		// after returning from another screen.
		super.onStart();
		Log.i("Belnelor", "User coming in Profile " + Belnelor.getInstance().getUserType());
		if (Belnelor.getInstance().getUserType().equalsIgnoreCase(BelnelorConstants.USER_TYPE_GUEST)) {
			//create an intent passing register flag as true
			Intent login = new Intent(this, LoginActivity.class);
    		login.putExtra(BelnelorConstants.LOGIN_INTENT_EXTRA_REGISTER_FLAG, true);
    		startActivityForResult(login, 1);
    		// When hosted inside a parent activity, the parent is finished too, closing the whole
    		// container.
    		if (getParent() != null) {
    			getParent().finish();
    		} else {
    			finish();
    		}
		} else {
			if (!Belnelor.getInstance().isLoggedIn()) {
		    	Intent loadingIntent = new Intent(this, LoginActivity.class);
				loadingIntent.putExtra("loadtitle", getResources().getString(ph.getIdentifier("loading_title_profile", "string")));
				loadingIntent.putExtra("helptext", getResources().getString(ph.getIdentifier("loading_detail_profile", "string")));

		    	// Request code 1 is shared with the guest branch; onActivityResult handles both
		    	// the same way.
		    	startActivityForResult(loadingIntent, 1);
		    } else {
		    	
				bindToMessagingService(TAG);
		    	
		        // get the username by looking at the intent
		        // if intent is empty then load username corresponding to the user
		        String csUrlToLoad = BelnelorConstants.PROFILE_URL;
		        String csUsername = getIntent().getStringExtra("username");
		        if (csUsername != null && csUsername.length() > 0) {
		        	// Viewing someone else: profilename is the requested user and username is the
		        	// viewer, e.g. extra "x" gives PROFILE_URL + "?profilename=x&username=" + own
		        	// name.
		        	csUrlToLoad += "?profilename=" + csUsername + "&username=" + Belnelor.getInstance().getUsername();
		        } else {
		        	csUrlToLoad += "?profilename=" + Belnelor.getInstance().getUsername();
		        }
		        mWebView.loadUrl(csUrlToLoad);
		    }
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		if (mWebView != null) {
			// Stops any page load still running while the activity is in the background.
			mWebView.stopLoading();
		}	
	}

	@Override
	protected void onStop(){
		super.onStop();
		// Pairs with bindToMessagingService in onStart. It runs on every stop, including stops
		// where onStart took a branch without binding.
		unBindFromMessagingService();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);        
    	if (requestCode == 1) {
    		// Only result code 1 counts as a login; any other code, including a cancel, leaves the
    		// flag unchanged.
    		if (resultCode == 1) { 
    			Log.i("Belnelor", TAG + " Logged in Successfully!");
    			Belnelor.getInstance().setLoggedIn(true);
    		} else {
    			Log.i("Belnelor", TAG + " NOT Logged in Successfully!");
    		}
    	}
    }

}
