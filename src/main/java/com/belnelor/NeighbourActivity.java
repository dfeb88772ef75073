/*
 * Lists nearby users fetched through Belnelor.getNeighbours and opens a user's profile when a row
 * or its picture is tapped. A user who is not logged in is first sent to LoginActivity; result 1
 * triggers the fetch, and any other result closes the screen. A progress dialog covers the fetch
 * and is dismissed on success, on failure or on pause. A profile that returns result 2 sends the
 * user back to the main screen.
 */
package com.belnelor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnelor.adapter.NeighbourAdapter;
import com.belnelor.analytics.BelnelorAnalytics;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeighbourActivity extends BaseActivity {
	private String TAG="NeighbourActivity";
	private ListView mainListView;
	private NeighbourAdapter neighbourListAdapter;
	ProgressDialog progressBox;
	/**
	 * Appended to by each successful fetch. Every map holds the keys username, incognito_name, sex
	 * and online.
	 */
	ArrayList<HashMap<String, String>> neighbours = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(ph.getLayoutId("belnelor_neighbours"));
		mainListView = (ListView) findViewById(ph.getItemId("neighbour_list_view"));
		mainListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> neighbour = (HashMap<String, String>) mainListView.getItemAtPosition(position);
				// Rows are the maps from neighbours, which is why the cast holds.
				showProfile(neighbour.get("username"));
			}
		});

		LinearLayout emptyView = (LinearLayout) findViewById(ph.getItemId("empty_text_view"));
		// The empty view shows whenever the list has no rows, including before the first fetch
		// completes.
		mainListView.setEmptyView(emptyView);

		if (!Belnelor.getInstance().isLoggedIn()) {
			Intent i = new Intent(NeighbourActivity.this, LoginActivity.class);
			startActivityForResult(i, 1);
		} else {
			populateNeighbours();
		}
	}

	protected void showProfile(String username) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", "GreetPeopleNearby");
		BelnelorAnalytics.getInstance().trackEvent("ShowProfile", params);
		
		Intent i = new Intent(NeighbourActivity.this,ProfilesActivity.class);
		i.putExtra("username",username);
		startActivityForResult(i,2);
		return;
	}
	
	public void populateNeighbours() {
		progressBox = ProgressDialog.show(this,"Please wait...", "Retrieving places...");
		JsonHttpResponseHandler response = new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject jsonObj) {
				if (progressBox.isShowing()) {
					progressBox.dismiss();
				}
				try {
					// Each element of "results" is itself an array, and its first object holds one
					// user.
					JSONArray results = jsonObj.getJSONArray("results");
					for (int i = 0; i < results.length(); i++) {
						// An entry lacking a field is skipped; the entries after it are still listed.
						try {
							// For results
							// [[{"username":"ann","public_profile_name":"A","gender":"f","online":"1"}]]
							// this adds {username=ann, incognito_name=A, sex=f, online=1}.
							JSONObject obj = results.getJSONArray(i).getJSONObject(0);
							HashMap<String, String> neighbour = new HashMap<String, String>();
							neighbour.put("username", obj.getString("username"));
							neighbour.put("incognito_name", obj.getString("public_profile_name"));
							neighbour.put("sex", obj.getString("gender"));
							neighbour.put("online", obj.getString("online"));
							neighbours.add(neighbour);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Only username and online are bound to the two text views, but the adapter holds
				// the full maps, so image clicks can read the username.
				neighbourListAdapter = new NeighbourAdapter(getApplicationContext(),neighbours,
						ph.getLayoutId("belnelor_neighbour_list_item"), new String[] { "username","online" },
						new int[] { android.R.id.text1, android.R.id.text2 }) {
					public void imageClickListener(int position) {
						@SuppressWarnings("unchecked")
						HashMap<String, String> neighbour = (HashMap<String, String>) neighbourListAdapter.getItem(position);
						showProfile(neighbour.get("username"));
					}
				};
				mainListView.setAdapter(neighbourListAdapter);
			};

			// A failed request only closes the dialog, and the list keeps whatever it had.
			public void onFailure(Throwable throwable) {
				if (progressBox.isShowing()) {
					progressBox.dismiss();
				}
			}
		};
		// The reply comes back through the handler above, which fills the list.
		Belnelor.getInstance().getNeighbours(response);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 1) {
				Belnelor.getInstance().setLoggedIn(true);
				populateNeighbours();
			} else {
				finish();
			}
		}
		// Same return path as in the chat room: result 2 from a profile reorders Belnelor's
		// context activity to the front and closes this list.
		if (requestCode==2 && resultCode==2){
			Intent it = new Intent(NeighbourActivity.this,Belnelor.getInstance().getContext().getClass());
			it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			startActivity(it);
			finish();
		}
	}

	@Override
	protected void onStart() {
		bindToMessagingService(TAG);
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// progressBox stays null until the first fetch, hence the null check.
		if (progressBox!=null && progressBox.isShowing()){
			progressBox.dismiss();
		}
	}
}
