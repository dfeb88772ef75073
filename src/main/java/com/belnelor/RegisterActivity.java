/*
 * Runs a multi-step sign-up form inside a WebView and feeds the user's answers back into the page.
 * Pages call the "Android" bridge (JavaScriptInterface). The bridge hops to the UI thread to open
 * native date, gender and chat pickers. Each picker pushes its choice back through javascript:
 * URLs such as setDOB or setGender. The bridge also loads later step URLs (register2,
 * fb_register2) and finishes the sign-up through post_register or endLoginProcess. Those store the
 * user on the Belnelor singleton and close the activity with result 1; show_login closes it with
 * result 3.
 */
package com.belnelor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.Toast;

import com.belnelor.analytics.BelnelorAnalytics;
import com.belnelor.view.BelnelorWebClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

public class RegisterActivity extends BaseActivity {
	/**
	 * The id passed to showDialog by displayCalender and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	ProgressDialog progressBox;
	private WebView mWebView;
	private Handler mHandler = new Handler();
	/**
	 * Static, so one client is shared by every instance of this activity.
	 */
	static AsyncHttpClient httpClient = new AsyncHttpClient();

	private String username;
	private String password;
	private String playerId;

	private int mYear;
	private int mMonth;
	private int mDay;
	
	private static final String TAG = "[RegisterActivity]";

	/** Called when the activity is first created. */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(ph.getLayoutId("belnelor_register"));

		// The bridge is added before the first loadUrl so the step-one page can call Android.*
		// while it loads.
		final WebView webView = (WebView) findViewById(ph.getItemId("webview"));
		webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");

		mWebView = (WebView) findViewById(ph.getItemId("webview"));


		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);

		mWebView.setWebChromeClient(new BelnelorWebClient());
		// the server's own pages stay in this view; links to other sites open in the browser
		mWebView.setWebViewClient(new FacebookProWebViewClient());		
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		// Player, user type and game id come from the Belnelor singleton and are appended as they
		// are, without URL encoding.
		mWebView.loadUrl(BelnelorConstants.JABBER_URL_REG_STEP1 + "?utype=" + Belnelor.getInstance().getUserType() + "&player_id=" + Belnelor.getInstance().getUserId() + "&game_id=" + Belnelor.getInstance().getGameId());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		BelnelorAnalytics.getInstance().trackEvent("RegisterScreen");
	}
	

	/**
	 * The fields must be set before showDialog, because onCreateDialog seeds the picker from
	 * mYear, mMonth and mDay. A managed dialog is built only once per id, so later calls reopen
	 * that first picker.
	 */
	private void displayCalender() {
		// default to the current date, 15 years back
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR)-15;
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// display the date
		updateDisplay();
		showDialog(DATE_DIALOG_ID);	
	}
	
	private void displayGender() {
		final String[] items = {"Boy", "Girl"};
		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		ab.setTitle("Gender");
		// No item is preselected (-1), and a tap picks and closes in one step. Index 1 maps to
		// "Girl" and any other index to "Boy".
		ab.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {           
			public void onClick(DialogInterface dialog, int whichButton) {
				String item = (whichButton == 1) ? "Girl" : "Boy";
				mWebView.loadUrl("javascript:setGender(\""+item+"\")");
				dialog.dismiss();
			}
		});
		ab.show();
	}
	
	private void displayChatWish() {
		final String[] items = {"Yes", "No"};
		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		ab.setTitle("Allow others to chat");
		ab.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {           
			public void onClick(DialogInterface dialog, int whichButton) {
				// Index 1 sends "No" and any other index sends "Yes", matching the order of items.
				String item = (whichButton == 1) ? "No" : "Yes";
				mWebView.loadUrl("javascript:setChatWish(\""+item+"\")");
				dialog.dismiss();
			}
		});
		ab.show();
	}
	
	// passes the date of birth to the web page
	private void updateDisplay() {
		// Calendar months start at 0, so one is added. Year Y, month index 0 and day 5 give "Y-1-5
		// ", with a trailing space.
		mWebView.loadUrl("javascript:setDOB(\""+ (mYear + "-" +(mMonth + 1) + "-" + mDay + " ")+"\")");
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {

		// Receives the month zero-based from the picker and keeps it that way; updateDisplay does
		// the +1.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	/**
	 * Exposed to the page as "demo". The call is posted to mHandler because bridge methods run off
	 * the UI thread and the WebView must be touched on it.
	 */
	final class DemoJavaScriptInterface {
		public void clickOnAndroid() {
			mHandler.post(new Runnable() {
				public void run() {
					mWebView.loadUrl("javascript:wave()");
				}
			});
		}
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DATE_DIALOG_ID:
            dialog = new DatePickerDialog(this,
                        mDateSetListener, 
                        mYear, mMonth, mDay);
            break;
        }
        return dialog;
    }
	
	/**
	 * Exposed to page JavaScript as "Android". Most methods wrap their work in runOnUiThread
	 * because the page calls them from a non-UI thread.
	 */
	public class JavaScriptInterface {
		Context mContext;
		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}


		public void step2(final String query) {
			runOnUiThread(new Runnable() {
				public void run() {
					register2(query);
				}
			});
		}

		/**
		 * Runs post_register directly on the calling thread, without the runOnUiThread hop the
		 * other methods use.
		 */
		public void step3(final String response) {
			post_register(response);
		}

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

		public void showChatWish() {
			runOnUiThread(new Runnable() {
				public void run() {
					displayChatWish();
				}
			});	
			
		}
		
		/**
		 * Stores the dialog in progressBox. The facebook_join methods and onPause dismiss it
		 * later.
		 */
		public void showLoader(final String text){
			runOnUiThread(new Runnable() {
				public void run() {
					progressBox = ProgressDialog.show(RegisterActivity.this, "Please wait...", text);
				}
			});
			
		}

		public void validation_error(final String params) {
			runOnUiThread(new Runnable() {
				public void run() {
		    		AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();

		    		alertDialog.setTitle("Error!!!");
		    		alertDialog.setMessage(params);
		    		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    			}
		    		});

		    		alertDialog.show();
				}
			});
			
		}
		
		/**
		 * Reads progressBox without a null check, so the page must have called showLoader before
		 * this.
		 */
		public void facebook_join(final String player_id,final String username,final String password,final String fb_id) {
			if (progressBox.isShowing()) {
				progressBox.dismiss();
			}
			runOnUiThread(new Runnable() {
				public void run() {
					fb_register2(fb_id,player_id);
				}
			});						
		}
		
		public void facebook_join_complete(final String player_id,final String username,final String password) {
			if (progressBox.isShowing()) {
				progressBox.dismiss();
			}
			runOnUiThread(new Runnable() {
				public void run() {
					endLoginProcess(true,player_id,username,password);
				}
			});						
			
		}
		
		public void fblogin_complete(final String userid,final String username, final String password) {
			runOnUiThread(new Runnable() {
				public void run() {
					endLoginProcess(true,userid,username,password);
				}
			});						
		}
		
		/**
		 * Result 3 tells the caller to show the login screen instead of registering.
		 */
		public void show_login(){
			runOnUiThread(new Runnable() {
				public void run() {
					setResult(3);
					finish();
					
				}
			});						
		}
		
	}
	
	/**
	 * Results from any activity started here are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Sends the six profile fields as query parameters of a GET on the shared static client. The
	 * caller's handler receives the reply.
	 */
	public void checkFacebookUser(String fb_id, String first_name, String name, String gender, String email, String birthday, AsyncHttpResponseHandler responseHandler) {
		RequestParams request = new RequestParams();
		request.put("fb_id", fb_id);
		request.put("first_name", first_name);
		request.put("name", name);
		request.put("gender", gender);
		request.put("email", email);
		request.put("birthday", birthday);
		httpClient.get(BelnelorConstants.CHECK_FACEBOOK_USER_URL, request, responseHandler);
	}


	/**
	 * Like the other step loaders, this re-registers the bridge and reapplies the settings. It
	 * does not replace the WebViewClient from onCreate. fb_id and player_id are concatenated into
	 * the URL unencoded.
	 */
	public void fb_register2(String fb_id, String player_id) {
		final WebView webView = (WebView) findViewById(ph.getItemId("webview"));
		webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");

		mWebView = (WebView) findViewById(ph.getItemId("webview"));


		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);

		mWebView.setWebChromeClient(new BelnelorWebClient());
		
		mWebView.loadUrl(BelnelorConstants.JABBER_URL_FBREG + "2?fb_id="+fb_id+"&player_id="+player_id);
	}
	
	public void register2(final String query) {

		final WebView webView = (WebView) findViewById(ph.getItemId("webview"));
		webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");

		mWebView = (WebView) findViewById(ph.getItemId("webview"));


		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);

		mWebView.setWebChromeClient(new BelnelorWebClient());
		// query is appended as given, so it must carry its own "?" and any encoding.
		mWebView.loadUrl(BelnelorConstants.JABBER_URL_REG_STEP2 + query);
	}

	public void register3() {
		mWebView = (WebView) findViewById(ph.getItemId("webview"));
		mWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);

		mWebView.setWebChromeClient(new BelnelorWebClient());
		mWebView.loadUrl(BelnelorConstants.JABBER_URL_REG_STEP3);
	}

	public void facebook_register(String params) {

		final WebView webView = (WebView) findViewById(ph.getItemId("webview"));
		webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");

		mWebView = (WebView) findViewById(ph.getItemId("webview"));


		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);

		mWebView.setWebChromeClient(new BelnelorWebClient());
		mWebView.loadUrl(BelnelorConstants.JABBER_URL_FBREG + "?" + params);
	}
	
	
	// response format: "...&playerId,username,password"
	public void post_register(String sServerRegisterResponse)
	{
    	
    	// If there is no '&', indexOf gives -1 and the whole string is parsed. The part after the
    	// first '&' must hold at least three comma-separated values. For example, "ok&42,bob,pw"
    	// gives playerId "42", username "bob" and password "pw".
    	String detailsText = sServerRegisterResponse.substring(sServerRegisterResponse.indexOf('&')+1);
		String delims = ",";
		String[] tokens = detailsText.split(delims);
		Log.i("Belnelor", TAG +"playerId=" +tokens[0]);
		Log.i("Belnelor", TAG + "username=" + tokens[1]);
		Log.i("Belnelor", TAG + "password=***");
		endLoginProcess(true,tokens[0],tokens[1],tokens[2]);
		Toast.makeText(getApplicationContext(), "Thank you for registering!!", Toast.LENGTH_SHORT).show();		
	}
	

	/**
	 * Only a true flag has an effect: the user is saved as type "member" on the singleton, and the
	 * activity closes with result 1.
	 */
	private void endLoginProcess(boolean bSuccess, String userid, String username, String password) {
		if (bSuccess) {
			Belnelor.getInstance().updateUser(getApplicationContext(), userid, username, password, "member");
			setResult(1);
			finish();
		}
	}	
	
	
	protected void onPause() {
		super.onPause();
		// progressBox stays null until the page calls showLoader, hence the check; dismissing here
		// keeps the dialog from outliving the window.
		if(progressBox!=null){
			if (progressBox.isShowing()) {
				progressBox.dismiss();
			}
		}
	}
	
    private class FacebookProWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        	Uri target = Uri.parse(url);
        	Uri server = Uri.parse(BelnelorConstants.SERVER);
        	if (server.getHost() != null && server.getHost().equalsIgnoreCase(target.getHost())
        			&& server.getScheme().equalsIgnoreCase(target.getScheme()) && server.getPort() == target.getPort()) {
        		webview.loadUrl(url);
        	} else {
        		try {
        			// With no app to handle the link, it is only logged and the WebView stays
        			// where it is.
        			startActivity(new Intent(Intent.ACTION_VIEW, target));
        		} catch (android.content.ActivityNotFoundException anfe) {
        			Log.i("Belnelor", TAG + " No handler for " + url);
        		}
        	}
            return true;
        }
    }

}
