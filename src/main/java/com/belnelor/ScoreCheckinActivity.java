/*
 * Lets a player attach a finished score to a nearby place and then shows the leaderboard outcome.
 * onStart either opens LoginActivity for result (request 1) or fetches nearby places for the list.
 * Tapping a place submits scoreValue and gameMode from the launching intent, together with that
 * place's fields. The reply picks the title, message and dialog kind passed to
 * Belnelor.showLeaderBoard. Both network calls share one progressBox, which their callbacks, the
 * cancel listener and onPause dismiss.
 */
package com.belnelor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.belnelor.adapter.PlacesAdapter;
import com.belnelor.analytics.BelnelorAnalytics;
import com.belnelor.model.BelnelorPlaces;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity Class for the Main Score Checkin screen
 */
public class ScoreCheckinActivity extends BaseActivity {
	private static final String TAG = "[ScoreCheckInActivity] ";
	private ImageView loadingMap;
	ProgressDialog progressBox;

	private String gameMode;
	private long scoreValue;
	
	BelnelorPlaces places = new BelnelorPlaces();

	private ListView mainListView;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(ph.getLayoutId("belnelor_scorecheckin"));
		
		// Defaults to 0 when the launching intent has no "score"; gameMode is null when "gameMode"
		// is absent.
		scoreValue = this.getIntent().getLongExtra("score", 0);
		gameMode = this.getIntent().getStringExtra("gameMode");
		
		// Get ListView object from xml
		mainListView = (ListView) findViewById( ph.getItemId("places_list_view") );
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// On selecting a place, submit the score there
				HashMap<String, String> place = (HashMap<String, String>)mainListView.getItemAtPosition(position);
				submitScore(place);
		  }
		});  

		LinearLayout emptyView = (LinearLayout) findViewById(ph.getItemId("empty_text_view"));    
		mainListView.setEmptyView(emptyView);
	}

	public void populatePlaces() {
		JsonHttpResponseHandler response = new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject jsonObj) {
				
				// progressBox is assigned just after the request is issued in populatePlaces, and
				// this callback reads it.
				if (progressBox.isShowing()) {
					progressBox.dismiss();
				}
				
				JSONArray nearbyPlaces;
				// Each start fetches the places again: they replace the ones listed before.
				places.clear();
				try {
					// Entries are added one by one, so a JSONException keeps the places parsed so
					// far. If the third result lacks "score", the first two are still listed.
					nearbyPlaces = jsonObj.getJSONArray("results");

					for(int i = 0; i < nearbyPlaces.length() ; i++) {
						JSONObject obj=nearbyPlaces.getJSONObject(i);
						HashMap<String, String> place = new HashMap<String, String>();
						place.put("place_name", obj.getString("name"));
						place.put("area", obj.getString("vicinity"));
						place.put("score", obj.getString("score"));				
						// ref is always empty for these places, and submitScore still sends it.
						place.put("ref", "");	
						place.put("id", obj.getString("place_ref"));
						place.put("lat", obj.getString("latitude"));				
						place.put("lon", obj.getString("longitude"));
						
						places.add(place);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Log.i("Belnelor", "[ScoreCheckinActivity] Finished parsing places");
				
			    // Only place_name and area are bound to the two text views; the adapter also
			    // receives scoreValue.
			    PlacesAdapter sa = new PlacesAdapter(
					getApplicationContext(),
					places, 
					ph.getLayoutId("belnelor_place_list_item"), 
					new String[] { "place_name", "area" }, 
					new int[] {android.R.id.text1, android.R.id.text2},scoreValue 
					) {};

			// Assign adapter to ListView
			mainListView.setAdapter(sa); 
			Log.i("Belnelor", "[ScoreCheckinActivity] Updated List View");
			}
			
			public void onFailure(Throwable arg0) {
				if (progressBox.isShowing()) {
					progressBox.dismiss();
				}
			}
		};
		Belnelor.getInstance().getNearbyPlaces(gameMode, response,this.getApplicationContext());
		// The dialog can be cancelled, and cancelling aborts every pending request through the
		// singleton, not only this one.
		progressBox = ProgressDialog.show(this, "Zooming In...","Finding locations for you to capture\u2026", true, true, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface progressbox) {
				Log.i("Belnelor","Canceled Request");
				Belnelor.getInstance().cancelAllRequests(getApplicationContext());
			}
		});		
	}


	private void submitScore(HashMap<String, String> place) {
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject jsonObj) {
				
				if (progressBox.isShowing()) {
					progressBox.dismiss();
				}
				
				Log.i("Belnelor", "[ScoreCheckinActivity] Result : " + jsonObj.toString());
				try {
					JSONObject resultObj = jsonObj.getJSONObject("result");
					// If the reply has no "result" object, the plain leaderboard is shown instead.
					gotoLeaderBoard(resultObj);
				} catch (JSONException e) {
					Belnelor.getInstance().showLeaderboard();
					e.printStackTrace();
			}
			}
			
			public void onFailure(Throwable arg0) {
				if (progressBox.isShowing()) {
					progressBox.dismiss();
				}
				Toast.makeText(getApplicationContext(), "Score Submission Failed!", Toast.LENGTH_LONG).show();
			}
		};
		// Sends the place's lat, lon, id, ref and name as strings, exactly as stored in the map.
		Belnelor.getInstance().submitScore(scoreValue, gameMode, place.get("lat"),place.get("lon"),place.get("id"),place.get("ref"),place.get("place_name"),responseHandler,this.getApplicationContext());
		
		progressBox = ProgressDialog.show(this, "Please wait...","Checking in your score...", true, true, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface progressbox) {
				Log.i("Belnelor","Canceled Request");
				Belnelor.getInstance().cancelAllRequests(getApplicationContext());
			}
		});
	}

	/**
	 * Starts from the "flag lost" texts. A guest whose reply has success "false" (any case) gets
	 * dialog kind 4 and a sign-up prompt. Otherwise, leader exactly "true" gets kind 3 and the
	 * "flag won" texts, and everything else keeps kind 0. A missing key falls back to the plain
	 * leaderboard.
	 */
	private void gotoLeaderBoard(JSONObject jsonObj)
	{
		Resources res = this.getResources();
		
		String title;
		String message;
		String placeOfCheckin;
		
		try {
			title = res.getString(ph.getIdentifier("flagLostTitle", "string"));
			placeOfCheckin = jsonObj.getString("place_name");
			message = res.getString(ph.getIdentifier("flagLostMessage", "string"),placeOfCheckin);
			int dialogintent = 0;
			// For a guest with success "true", and for any non-guest, the leader check below
			// decides the outcome.
			if(Belnelor.getInstance().getUserType().equalsIgnoreCase(BelnelorConstants.USER_TYPE_GUEST) &&
					jsonObj.getString("success").equalsIgnoreCase("false")) {
				dialogintent = 4;
				title = "Sign up!";
				message = getResources().getString(ph.getIdentifier("guest_warning_leader", "string"),placeOfCheckin);
			}
			else if(jsonObj.getString("leader").equals("true")) {
				dialogintent = 3;
				title = res.getString(ph.getIdentifier("flagWonTitle", "string"));
				message = res.getString(ph.getIdentifier("flagWonMessage", "string"),placeOfCheckin);
			}
			Belnelor.getInstance().showLeaderBoard(title,message,placeOfCheckin,true,dialogintent);

		} catch (JSONException e) {
			Belnelor.getInstance().showLeaderboard();
			e.printStackTrace();
		}
		// Runs in both the normal and the fallback case, so this screen always closes after a
		// submission reply.
		finish();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the login started in onStart. Result 1 marks the user logged in, and any
		// other result, including a cancel, closes this screen.
		if(requestCode==1){
			if(resultCode==1){
				Belnelor.getInstance().setLoggedIn(true);
			}
			else{
				finish();
			}
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		
		bindToMessagingService(TAG);
		BelnelorAnalytics.getInstance().trackEvent("ScoreCheckinScreen");
		
		// Without a login, places are not fetched here; the user is sent to LoginActivity first,
		// with the submit-specific title and help text.
		if(!Belnelor.getInstance().isLoggedIn())
		{
			Intent i = new Intent(this,LoginActivity.class);
			i.putExtra("loadtitle",this.getResources().getString(ph.getIdentifier("loading_title_submit","string")));
			i.putExtra("helptext", this.getResources().getString(ph.getIdentifier("loading_detail_submit","string")));
			startActivityForResult(i,1);
		}
		else {
			populatePlaces();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		// progressBox is null until a request has been made, hence the check before dismissing.
		if(progressBox!=null){
			if (progressBox.isShowing()) {
				progressBox.dismiss();
			}
		}
		super.onPause();
	}

}
