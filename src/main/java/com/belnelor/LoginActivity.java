/*
 * Runs a sign-in flow for the Belnelor layer of a host game: on first use it shows an opt-in intro
 * screen and stores the choice, then shows a WebView login page whose scripts call back into the
 * activity through the "Android" bridge. A login succeeds through a form check posted to the
 * server (validateLogin), a result from RegisterActivity, or a bridge callback, and each of these
 * ends in endLoginProcess. That method records the user, may request a C2DM push registration,
 * reports location, binds the connection service and finishes once the service reports a login.
 * onStart reloads stored credentials into the fields proceedLogin reads, and progressBox and
 * mWebView are shared by the bridge callbacks and the UI flow.
 */
package com.belnelor;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.analytics.BelnelorAnalytics;
import com.belnelor.service.ConnectionServiceCall;
import com.belnelor.view.BelnelorWebClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields ph, baseService, baseCallConnectService, baseAimConServ and isRegisteredReceivers are
 * not declared here and are inherited from BaseActivity.
 */
public class LoginActivity extends BaseActivity {
	
	private Context context = null;
	private String TAG = "LoginActivity";
	private BroadcastReceiver loggedInReceiver;
	private Handler mHandler = new Handler();
	private String username;
    private String playerId;
    /**
     * Set true when a guest must see the login page; proceedLogin clears it after loading that
     * page once.
     */
    private boolean doShowLogin;
    /**
     * Read once in onCreate and never updated by the allow button, so the allow handler calls
     * proceedLogin itself instead of relying on onStart.
     */
    private boolean bAllowBelnelor = false;
	
	
    /**
     * Holds whichever progress dialog was shown last (validateLogin, showLoader or
     * endLoginProcess); later dismiss calls and onPause act on that one only.
     */
    ProgressDialog progressBox;
    private WebView mWebView;
    private AsyncHttpClient httpClient;
    private String password;
    /**
     * Stays null until onStart loads it from preferences, defaulting to "guest".
     */
    private String usertype = null;
    /**
     * Title and detail texts for the dialog shown by endLoginProcess.
     */
    private String sHelpText;
    private String sHelpTitle = null;
        
    /**
     * Intent extra saying the caller wants registration straight away; it changes both
     * proceedLogin and how a back result from RegisterActivity is handled.
     */
    private boolean doStartRegister;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        httpClient = new AsyncHttpClient();
        doShowLogin = false;
        BelnelorAnalytics.getInstance().startSession(this);
        doStartRegister = getIntent().getBooleanExtra(BelnelorConstants.LOGIN_INTENT_EXTRA_REGISTER_FLAG, false);
        
        // A missing or empty extra falls back to a default string resource looked up by name
        // through ph; the same applies to the help text below.
        String sTemp = getIntent().getStringExtra("loadtitle");
        if ((sTemp != null) && (sTemp.length() > 0)) {
        	sHelpTitle = sTemp;
        } else {
        	sHelpTitle = getResources().getString(ph.getIdentifier("loading_title_default", "string"));
        }
        
        sTemp = getIntent().getStringExtra("helptext");
        if ((sTemp != null) && (sTemp.length() > 0)) {
        	sHelpText = sTemp;
        } else {
        	sHelpText = getResources().getString(ph.getIdentifier("loading_detail_default", "string"));
        }
        
        SharedPreferences settings = getSharedPreferences("com.belnelor", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install shows the intro screen first.
        bAllowBelnelor = settings.getBoolean("prefAllowBelnelorKey", false);
        
        if (!bAllowBelnelor) {
        	// getCallingActivity is non-null only when started for a result, so the analytics
        	// source parameter is added only then.
        	if (getCallingActivity() != null) {
    			HashMap<String,String> paramsEventMap = new HashMap<String,String>();
    			paramsEventMap.put("source", getCallingActivity().getClassName());
    			BelnelorAnalytics.getInstance().trackEvent("IntroScreen", paramsEventMap);
    		} else {
    			BelnelorAnalytics.getInstance().trackEvent("IntroScreen");
    		}
        	// initally set screen to landscape
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        	// The intro layout is shown in landscape; layoutLogin later switches back to sensor
        	// orientation.
        	setContentView(ph.getLayoutId("belnelor_intro"));
        	TextView introTitle = (TextView)findViewById(ph.getItemId("introTitle")); 
        	introTitle.setText(Belnelor.gameName + " is Belnelor enabled");
        	Button allow =  (Button)findViewById(ph.getItemId("belnelor_yes"));
        	allow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	// commit writes the opt-in before the login flow starts, so the next onCreate
                	// skips the intro.
                	SharedPreferences settings = view.getContext().getSharedPreferences("com.belnelor", Context.MODE_PRIVATE);
                	android.content.SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("prefAllowBelnelorKey", true);
					editor.commit();
					if (getCallingActivity() != null) {
						// Only the package-name check picks the event suffix: names containing
						// "afkag" log the "-later" event, all others "-start".
						if (getCallingActivity().getPackageName().contains("afkag")) {
							BelnelorAnalytics.getInstance().trackEvent("AcceptBelnelor-later");
						} else {
							BelnelorAnalytics.getInstance().trackEvent("AcceptBelnelor-start");
						}
					}
					// Order matters: layoutLogin creates mWebView before proceedLogin loads into
					// it, and doShowLogin forces a guest into the login-page branch;
					// RegisterActivity is then opened on top.
					layoutLogin();
					doShowLogin = true;
					proceedLogin();
					callRegister();
				}
			});
        	
        	Button disallow =  (Button)findViewById(ph.getItemId("belnelor_no"));
        	disallow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	SharedPreferences settings = view.getContext().getSharedPreferences("com.belnelor", Context.MODE_PRIVATE);
                	android.content.SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("prefAllowBelnelorKey", false);
					editor.commit();
				
					// RESULT_OK tells the caller the user declined, distinct from the result 1
					// that endLoginProcess sets on success.
					setResult(RESULT_OK);
					if (getCallingActivity() != null) {
						if (getCallingActivity().getPackageName().contains("afkag")) {
							BelnelorAnalytics.getInstance().trackEvent("RejectBelnelor-later");
						} else {
							BelnelorAnalytics.getInstance().trackEvent("RejectBelnelor-start");
						}
					}
					finish();
				}
			});
        } else {
            // Already opted in, so onStart will run proceedLogin after this.
            layoutLogin();
            if (doStartRegister)
            	callRegister();
        }
	}

	private void layoutLogin() {
		if (getCallingActivity() != null) {
			HashMap<String,String> paramsEventMap = new HashMap<String,String>();
			paramsEventMap.put("source", getCallingActivity().getClassName());
			BelnelorAnalytics.getInstance().trackEvent("LoginScreen", paramsEventMap);
		} else {
			BelnelorAnalytics.getInstance().trackEvent("LoginScreen");
		}
		setContentView(ph.getLayoutId("belnelor_login"));
        // Undoes the landscape lock from the intro screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        
        
		
        final WebView view = (WebView)findViewById(ph.getItemId("webview"));
     
        view.requestFocus(View.FOCUS_DOWN);
        // Regains focus on touch so form fields in the page receive keyboard input; returning
        // false still lets the WebView handle the touch itself.
        view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
        });
        
        // Page scripts reach JavaScriptInterface methods through the name "Android".
        view.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        // Same widget as view; mWebView is the field the rest of the activity loads into.
        mWebView = (WebView) findViewById(ph.getItemId("webview"));

        
        WebSettings webSettings = mWebView.getSettings();
        // Keeps the WebView from storing entered passwords and form data.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        
        mWebView.setWebChromeClient(new BelnelorWebClient());    
        // Keeps links to the configured server inside the view and sends others to an external
        // app.
        mWebView.setWebViewClient(new FacebookProWebViewClient());
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");

	}
	
	/**
	 * With usertype "guest" and either flag set, loads the login page with utype, player_id and
	 * game_id; a non-guest without doStartRegister is logged in at once from stored credentials; a
	 * non-guest with doStartRegister does nothing here.
	 */
	private void proceedLogin() {
		if (usertype.equalsIgnoreCase(BelnelorConstants.USER_TYPE_GUEST) && 
				(doStartRegister || doShowLogin )) {
			// show login screen			
			doShowLogin = false;
			// The logged URL omits the game_id parameter that the loaded URL carries.
			Log.i("Belnelor",BelnelorConstants.LOGIN_URL + "?utype=" + usertype + "&player_id=" + playerId);
			mWebView.loadUrl(BelnelorConstants.LOGIN_URL + "?utype=" + usertype + 
					"&player_id=" + playerId + "&game_id=" + Belnelor.getInstance().getGameId());
		} else if (!doStartRegister) {
			// log them in first
			endLoginProcess(true, playerId, username, password, usertype);
		}
	}
	
	public void validateLogin(String username, String password, String utype, String guest_id) {	
		
		// The progress dialog is dismissed by whichever response callback runs.
		progressBox = ProgressDialog.show(this, "Please wait...", BelnelorConstants.PROGRESS_VALIDATING_LOGIN);
		Log.i("Belnelor", "[LoginActivity] Validating Login");
		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			
			
			@Override
			public void onSuccess(JSONObject jsonObj) {
			Log.i("Belnelor", "[LoginActivity] Validating Login");
			if (progressBox.isShowing()) {
				progressBox.dismiss();
			}
			JSONObject result;
			String success;
			try {
				// Expects {"result":{"success":...}}; only the string "false" in any case counts
				// as a failed login. Example:
				// {"result":{"success":"true","username":"a","user_id":"7","password":"p"}} leads
				// to endLoginProcess(true, "7", "a", "p", "member").
				result = jsonObj.getJSONObject("result");
				success = result.getString("success");
				if (success.equalsIgnoreCase("false")) {
					Toast.makeText(getApplicationContext(), "INVALID LOGIN", Toast.LENGTH_LONG).show();
					
				} else {
					Toast.makeText(getApplicationContext(), "Sign In Successful!", Toast.LENGTH_LONG).show();
					String username = result.getString("username");
					String player_id = result.getString("user_id");
					String password = result.getString("password");
					endLoginProcess(true, player_id,username,  password, "member");
				}
				
			} catch (JSONException e) {
				// Malformed JSON is only printed; the dialog is already gone and no toast is
				// shown.
				e.printStackTrace();	
				}
			
			}
		
			
			@Override
			public void onFailure(Throwable throwable){
				// Network or HTTP errors land here rather than in onSuccess.
				Log.i("Belnelor", "[LoginActivity] Check login failed : " + throwable);
				if (progressBox.isShowing()) {
					progressBox.dismiss();
				}
				Toast.makeText(getApplicationContext(), "Login failed", Toast.LENGTH_LONG).show();
			}
		
		};
		

		// The guest id travels as player_id, alongside the entered username, password and user
		// type.
		RequestParams request = new RequestParams();
		request.put("username", username);
		request.put("password", password);
		request.put("utype", utype);
		request.put("player_id", guest_id);
		
		// the request holds the password, so only non-secret fields are logged
		Log.i("Belnelor", "LOGIN Request username=" + username + " utype=" + utype + " player_id=" + guest_id);
		httpClient.post(BelnelorConstants.CHECK_LOGIN_URL, request, responseHandler);
		
	}
	
	/**
	 * Re-exposes the bridge and loads JABBER_URL_FBREG followed by the given query string as is,
	 * so the caller must pass it already encoded; the WebViewClient is not replaced, so link
	 * handling stays as set earlier.
	 */
	public void facebook_register(String params) {
		WebView view = (WebView)findViewById(ph.getItemId("webview"));
        view.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        mWebView = (WebView) findViewById(ph.getItemId("webview"));

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        
        mWebView.setWebChromeClient(new BelnelorWebClient());
     
        String url = BelnelorConstants.JABBER_URL_FBREG+"?"+params;
        
        mWebView.loadUrl(url);
		
		
	}
	
	/**
	 * Builds JABBER_URL_FBREG + "2?..." from its arguments; for fb_id "10" and player_id "7" the
	 * query is fb_id=10&player_id=7&game_id= followed by the current game id.
	 */
	public void fb_register2(String fb_id, String player_id) {
		WebView view = (WebView)findViewById(ph.getItemId("webview"));
        view.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        mWebView = (WebView) findViewById(ph.getItemId("webview"));

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        
        mWebView.setWebChromeClient(new BelnelorWebClient());
     
        String url = BelnelorConstants.JABBER_URL_FBREG+"2?fb_id="+fb_id+"&player_id="+player_id+"&game_id="+Belnelor.getInstance().getGameId();
        
        mWebView.loadUrl(url);
		
		
	}
	
	/**
	 * Methods are invoked from page script off the UI thread, so most of them hop to it with
	 * runOnUiThread before touching views.
	 */
	public class JavaScriptInterface {        
        Context mContext;    
        /** Instantiate the interface and set the context */    
        JavaScriptInterface(Context c) {        
        	mContext = c;    
        }        
        
        /**
         * The page's message argument is not shown; the toast text is fixed.
         */
        public void loginFailure(String toast) {   
        	Toast.makeText(mContext, "Login failed", Toast.LENGTH_SHORT).show();   
        }
        
        /**
         * validateLogin opens a dialog, so it must run on the UI thread.
         */
        public void checkLogin(final String username, final String password, final String utype, final String guest) {
        	runOnUiThread( new Runnable() {
				public void run() {
		        	validateLogin(username, password, utype, guest);
				}
			});
        	
        }
        
        public void join() {
        	runOnUiThread( new Runnable() {
				public void run() {
					callRegister();
				}
			});
        }
        
        /**
         * Dismisses progressBox on the calling thread before hopping, so it expects a dialog to
         * have been shown already, for example by showLoader.
         */
        public void facebook_join(final String player_id, final String username, String password, final String fb_id) {
        	if (progressBox.isShowing()) {
				progressBox.dismiss();
			}
			runOnUiThread( new Runnable() {
				public void run() {
			        fb_register2(fb_id, player_id);
				}
			});
        	
        }
        
        /**
         * Final step of the external sign-up path; the user gets the "member" role.
         */
        public void facebook_join_complete(final String player_id, final String username, final String password) {
        	if (progressBox.isShowing()) {
				progressBox.dismiss();
			}
			runOnUiThread( new Runnable() {
				public void run() {
					endLoginProcess(true, player_id, username, password, "member");
				}
			});
			
        }
        
        public void showLoader(final String text) {
        	runOnUiThread( new Runnable() {
				public void run() {
		        	// The new dialog becomes the one later bridge calls and onPause dismiss.
		        	progressBox = ProgressDialog.show(LoginActivity.this, "Please wait...", text);
				}
			});
		}
		
		/**
		 * Shows the page's error text in a modal alert; OK only closes it.
		 */
		public void validation_error(final String error) {
			runOnUiThread( new Runnable() {
				public void run() {
					AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
					alertDialog.setTitle("Error!!!");
					alertDialog.setMessage(error);
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
							return;   
						} 
					}); 
					alertDialog.show();
				}
			});
        	
        }
		
		public void showChatWish() {
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					displayChatWish();
				}
			});
		}
		
		/**
		 * Same finish as a successful form check, with the role fixed to "member".
		 */
		public void fblogin_complete(final String userid, final String username, final String password) {
			runOnUiThread( new Runnable() {
				public void run() {
					endLoginProcess(true, userid, username, password, "member");
				}
			});
		}
    }
    
    /**
     * Chosen index 1 sends "No" and index 0 sends "Yes" to the page as soon as an item is tapped;
     * Ok and Cancel only close the dialog, so Cancel does not undo a choice already sent.
     */
    private void displayChatWish() {
    	final CharSequence[] items = {"Yes", "No"};
		
    	AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("Allow others to chat");
		ab.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	String chat_wish;
		    	if(whichButton == 1) {
		    		chat_wish = "No";
		    	} else {
		    		chat_wish = "Yes";
		    	}
		    	
		    	// A javascript: URL runs setChatWish inside the currently loaded page.
		    	mWebView.loadUrl("javascript:setChatWish(\""+chat_wish+"\")");
		        
		    }
		});
		ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	
		    }
		});
		ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {}
		});
		ab.show();
	}
    
    final class DemoJavaScriptInterface {

        DemoJavaScriptInterface() {
        }

        /**
         * This is not called on the UI thread. Post a runnable to invoke
         * loadUrl on the UI thread.
         */
        public void clickOnAndroid() {
            // mHandler was created with the activity on the main thread, so this runnable runs on
            // the UI thread where loadUrl is allowed.
            mHandler.post(new Runnable() {
                public void run() {
                    mWebView.loadUrl("javascript:wave()");
                }
            });
        }
    }
    
    /**
     * Returning true in both branches means the WebView never navigates by itself; this code
     * decides every link.
     */
    private class FacebookProWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            Uri target = Uri.parse(url);
            Uri server = Uri.parse(BelnelorConstants.SERVER);
            if (server.getHost() != null && server.getHost().equalsIgnoreCase(target.getHost())
                    && server.getScheme().equalsIgnoreCase(target.getScheme()) && server.getPort() == target.getPort()) {
                webview.loadUrl(url);
            } else {
                // other sites open in the browser, away from this page's bridge
                try {
                    // A link no installed app can open is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (android.content.ActivityNotFoundException anfe) {
                    Log.i("Belnelor", TAG + " No handler for " + url);
                }
            }
            return true;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("Belnelor", "LoginActivityResult");
		// Request code 3 is RegisterActivity, started by callRegister; result 1 means registration
		// finished and its credentials are read from preferences.
		if (requestCode == 3) {
			if (resultCode == 1) {
				// login returned, login
				SharedPreferences settings = getSharedPreferences("com.belnelor", Context.MODE_PRIVATE);
				
				String username = settings.getString(BelnelorConstants.PREF_BELNELOR_ID, "");
				String password = settings.getString(BelnelorConstants.PREF_PASSWORD, "");
				String userid = settings.getString(BelnelorConstants.PREF_PLAYER_ID, "");
				
				endLoginProcess(true,userid,username, password, "member");
			} else if (resultCode == 3) {
				// show login
				doShowLogin = true;
			} else {
				// if API call, this is a back click
				if (doStartRegister) {
					finish();
				}
			
			}
		}
	}
	
	/**
	 * Every caller passes true. A cancelled dialog returns RESULT_OK and finishes; otherwise
	 * result 1 is set and the activity finishes when the service reports a login.
	 */
	private void endLoginProcess(boolean bForceServerRegistration, String userid, String username, String password, String user_role) {
		
		if (bForceServerRegistration) {
			Log.i("Belnelor", "[LoginActivity] EndLoginProcess Start");
			progressBox = ProgressDialog.show(this, sHelpTitle, sHelpText, false, true, 
            		new DialogInterface.OnCancelListener() {
            	public void onCancel(DialogInterface dialog) {
            		setResult(RESULT_OK);
            		finish();
            	}
            });

			
			// Records the new identity before the service is bound and asked to connect below.
			Belnelor.getInstance().updateUser(getApplicationContext(), userid, username, password, user_role);

			SharedPreferences settings = getSharedPreferences("com.belnelor", Context.MODE_PRIVATE);
			// Register with C2DM if no registration id is stored yet
			String c2DMRegistered = settings.getString(BelnelorConstants.PREF_C2DM_REGISTERED, "");
			Log.d("Belnelor", "Last Reg Id:"+c2DMRegistered);
			// An empty stored id, the default, means no push registration has been recorded, so a
			// request is sent.
			if (c2DMRegistered.length() == 0) {
				Log.w("C2DM","start registration process");
				Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
				intent.setPackage("com.google.android.gsf");
				// The PendingIntent identifies this app to the registration service.
				intent.putExtra("app", PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(), 0));
				intent.putExtra("sender", "android@sender.example");
				getApplicationContext().startService(intent);
			}
			
			Log.d("Belnelor", "Proceeding to UpdateLocation ");
			// Fire-and-forget: its handlers ignore the outcome.
			updateLocationAtServer();
			bindToService();
			// Binding is asynchronous, so baseService is often still null here and the broadcast
			// path is the usual one.
			registerReceivers();
			Belnelor.getInstance().setLoggedIn(true);
			// Result 1 tells the caller login succeeded; the cancel handler above overrides it
			// with RESULT_OK.
			setResult(1);
		}
	}

 

	public void callRegister() {
		Intent i = new Intent(this, RegisterActivity.class);
		// Request code 3 is the one onActivityResult checks.
		startActivityForResult(i, 3);
	}


	private void logOutPreviousUser() {
	}
	
	private void registerReceivers() {
		try {
			// isLoggedIn is a remote call and may throw the RemoteException caught below.
			if (baseService != null && baseService.isLoggedIn()) {
				if (progressBox.isShowing()) {
					progressBox.dismiss();
				}				
				finish();
			} else {
				//Register receivers
				loggedInReceiver = new BroadcastReceiver() {
					public void onReceive(Context context, Intent intent) {
						Log.i("Belnelor", TAG + "Received a Logged in Message from Jabber");
						if (progressBox.isShowing()) {
							progressBox.dismiss();
						}
						finish();					
					}
				};

				// The action must match the broadcast the connection service sends on login.
				IntentFilter progressFilter = new IntentFilter("com.belnelor.androidim.LOGGED_IN");
				registerReceiver(loggedInReceiver, progressFilter);
				// Lets unRegisterReceivers skip unregistering a receiver that was never
				// registered, which Android rejects with an exception.
				isRegisteredReceivers = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void unRegisterReceivers() {
		if (isRegisteredReceivers) {
			unregisterReceiver(loggedInReceiver);
		}
		isRegisteredReceivers = false;
	}

	/**
	 * The connection object is created once and reused; on connect a logged-in guest is logged off
	 * before the service connects with the given status strings.
	 */
	private void bindToService() {
		if (baseCallConnectService == null) {
			baseCallConnectService = new ServiceConnection() {
				public void onServiceConnected(ComponentName className, IBinder service) {
					baseService = ConnectionServiceCall.Stub.asInterface(service);
					try {
						if(baseService != null) {
							if(baseService.isGuestLoggedIn()) {
								//Log out Guest 
								Log.i("Belnelor", TAG + "Guest logged in - logging them out first");
								baseService.logOff();
							}
							//Connect to the service
							Log.i("Belnelor", TAG + "Attempting to login to service");
							baseService.connect("", "available", "available");
						}
						Log.i("Belnelor", TAG + "Joining the room");				
					} catch (RemoteException e) {
						Log.e("Belnelor", TAG + "Unable to communicate with service");
						e.printStackTrace();
					}

				}
				public void onServiceDisconnected(ComponentName className) {
					Log.i("Belnelor", TAG + "Disconnected from service");
					baseService = null;
				}
			};
		}
		// Bound through the application context with auto-create; onStop undoes it through
		// unBindFromMessagingService.
		boolean bound = getApplicationContext().bindService(baseAimConServ, baseCallConnectService, Context.BIND_AUTO_CREATE);
		Log.i("Belnelor", TAG + "Bounded to service : " + bound);
	}
	
	/**
	 * Reports location through Belnelor with empty handlers, so success and failure have no effect
	 * here.
	 */
	private void updateLocationAtServer() {
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
			}

			@Override
			public void onFailure(Throwable throwable) {
			}
			};
			Belnelor.getInstance().updateLocation(responseHandler);
	}
    
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Activity Life Cycle
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("Belnelor",TAG + "onStart" + getCallingActivity());
		// Reloading on every start picks up credentials stored while RegisterActivity was on top.
		context = getApplicationContext();
		SharedPreferences settings = context.getSharedPreferences("com.belnelor", Context.MODE_PRIVATE);
		username = settings.getString(BelnelorConstants.PREF_BELNELOR_ID, "");
		password = settings.getString(BelnelorConstants.PREF_PASSWORD, "");
		playerId = settings.getString(BelnelorConstants.PREF_PLAYER_ID, "");
		usertype = settings.getString(BelnelorConstants.PREF_USER_TYPE, "guest");
		

		Log.i("Belnelor",TAG+ " USERNAME"+username);
		// The password is never written to the log.
		Log.i("Belnelor", TAG + " PASSWORD" + "****");
		Log.i("Belnelor", TAG + " PLAYER ID"+playerId);
		// Not yet opted in means the intro screen stays until the user chooses.
		if (bAllowBelnelor) {
			proceedLogin();
		}
	}
	
	@Override
	protected void onPause() {
		Log.i("Belnelor", "[LoginAtivity] onPause, progressBox is " + progressBox);
		// No dialog may have been shown yet, hence the null check; dismissing here keeps the
		// dialog from outliving a paused activity.
		if (progressBox != null && progressBox.isShowing()) {
			progressBox.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Once stopped, the service is unbound and the receiver removed, so a login broadcast sent
		// while stopped is not received.
		unBindFromMessagingService();
		unRegisterReceivers();
		super.onStop();
	}
}
