/*
 * Shows a map of scored places for one game mode and lets the player act on them. Scores are
 * fetched from the server for the current mode and turned into pins in two managed overlays, one
 * for captured places and one for uncaptured ones. The map is then centred on the player's last
 * submitted place or current location. Panning reports the visible bounds, and those bounds drive
 * an area fetch that merges new pins in. Tapping a balloon opens a capture, challenge or share
 * dialog, depending on whose pin it is. Lifecycle order matters: onStart checks login or the
 * network, and onResume starts the first load once per start.
 */
package com.belnelor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelor.analytics.BelnelorAnalytics;
import com.belnelor.data.ScoresController;
import com.belnelor.model.Score;
import com.belnelor.service.BelnelorConnectionService;
import com.belnelor.service.ConnectionServiceCall;
import com.belnelor.view.BalloonItemizedOverlay;
import com.belnelor.view.ProfileImage;
import com.belnelor.view.dialog.BelnelorDialog;
import com.commonsware.cwac.parcel.ParcelHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.image.SmartImage;
import com.loopj.android.image.SmartImageTask;

import de.android1.overlaymanager.ManagedOverlay;
import de.android1.overlaymanager.ManagedOverlayGestureDetector;
import de.android1.overlaymanager.ManagedOverlayItem;
import de.android1.overlaymanager.OverlayManager;
import de.android1.overlaymanager.ZoomEvent;
import de.android1.overlaymanager.lazyload.LazyLoadCallback;
import de.android1.overlaymanager.lazyload.LazyLoadException;
import de.android1.overlaymanager.lazyload.LazyLoadListener;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen hosted inside a parent activity: several dialogs and results close it by finishing
 * getParent(), not this activity.
 */
public class LeadersActivity extends MapActivity  {
	private static final String TAG = "[LeadersActivity] ";
	/**
	 * Owns both marker overlays and draws them on myMap; it is built in onCreate once the map
	 * exists.
	 */
	private OverlayManager overlayManager;
	
	private MapView myMap;
	/**
	 * Both are filled in onStart from the current best location.
	 */
	double playersLat = 0;
	double playersLong = 0;
	private MyLocationOverlay myLocationOverlay;

	/**
	 * Grey pin used as the default for captured markers; the blue one marks the current user's own
	 * places.
	 */
	private Drawable drawable;
	private Drawable drawable_blue;
	/**
	 * Same grey resource as drawable, loaded as a separate Drawable so each overlay bounds its own
	 * default marker.
	 */
	private Drawable drawable_uncaptured;
	
	private ProgressBar progressbar;
	private List<Overlay> mapOverlays;
	
	/**
	 * Both stay null until the first addScoresOnMap call creates and registers them.
	 */
	private ManagedOverlay scoremarkers;
	private ManagedOverlay uncapturedMarkers;
	/**
	 * The pin for the player's last submitted place in the current mode; resetMapPosition centres
	 * on it once and then clears it.
	 */
	private scoreOverlayItem currentPlayersItem;
	/**
	 * Mode id string sent with every score request; getScoresFromDB overwrites it when the player
	 * picks another mode.
	 */
	private String gameMode;
	/**
	 * Visible corners recorded by the lazy-load callback and later read by the lazy-load listener,
	 * which runs after it.
	 */
	private GeoPoint topLeftGP;
	private GeoPoint bottomRightGP;
	
	/**
	 * Set once pins have been added; until then resetMapPosition does nothing.
	 */
	private boolean markersLoaded;
	/**
	 * True while an area fetch is running, so pans during that time start no second fetch.
	 */
	private boolean lazyLoadInProgress = false;
	/**
	 * Cleared in each onStart, so the next onResume loads scores exactly once per start rather
	 * than on every resume.
	 */
	private boolean doLoadScores;
	
	private ScoresController scoresController;
	private ProgressDialog progressBox;
	
	/**
	 * Bounding box of the pins, in microdegrees, rebuilt on each add or update. Starting min at
	 * Integer.MAX_VALUE and max at MIN_VALUE makes the first pin set both. For example, one pin at
	 * 12500000 gives minLat = maxLat = 12500000.
	 */
	private int maxLat;
	private int minLat;
	private int maxLon;
	private int minLon;
	/**
	 * LOADING_THREADS is a compile-time constant, so its value 4 is inlined here even though it is
	 * declared on the next line. Being static, the pool is shared by every instance of this
	 * activity.
	 */
	private static final ExecutorService threadPool = Executors.newFixedThreadPool(LeadersActivity.LOADING_THREADS);
	private static final int LOADING_THREADS = 4;
    /**
     * The intent, binder and connection below are used only by the logout path to reach the chat
     * connection service.
     */
    protected Intent baseAimConServ=null;
	protected ConnectionServiceCall baseService=null;
	protected ServiceConnection baseCallConnectService=null;
	/**
	 * Maps a mode id to its display name; the name is appended to pin snippets and left out when
	 * the mode is unknown.
	 */
	private HashMap<String, String> availableGameModes = new HashMap<String, String>();
	/**
	 * Looks up resource ids by name. It must be set first in onCreate, because every later layout,
	 * view and drawable lookup goes through it.
	 */
	private ParcelHelper ph = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Order matters here: ph is needed by setContentView, the layout must exist before initMap
        // finds its container, and myMap must exist before its overlays and the OverlayManager are
        // taken.
        super.onCreate(savedInstanceState);
        ph = Belnelor.getInstance().getParcelManager();
        setContentView(ph.getLayoutId("belnelor_map"));
        availableGameModes = Belnelor.getInstance().availableGameModes;
        baseAimConServ = new Intent(this.getApplicationContext(), BelnelorConnectionService.class);
        this.initMap();
        this.progressbar = (ProgressBar) this.findViewById(ph.getItemId("mapProgessBar"));
        this.markersLoaded = false;
        this.mapOverlays = this.myMap.getOverlays();
        this.scoresController = new ScoresController();
        this.overlayManager = new OverlayManager(getApplication(),this.myMap);
        this.drawable = this.getResources().getDrawable(ph.getDrawableId("marker_turbocricket_grey_blank"));
        this.drawable_blue = this.getResources().getDrawable(ph.getDrawableId("marker_turbocricket_blue_blank"));
        this.drawable_uncaptured = this.getResources().getDrawable(ph.getDrawableId("marker_turbocricket_grey_blank"));
        this.gameMode = Belnelor.getInstance().tempGameMode;
	}
	
	/**
	 * Builds the MapView in code with the API key and places it in the layout's container.
	 */
	private void initMap(){
		myMap = new MapView(this, Belnelor.getInstance().getMapAPIKey());
		RelativeLayout mapContainer = (RelativeLayout)findViewById(ph.getItemId("mapContainer"));
		// The map fills its container.
		mapContainer.addView(myMap, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View mapProgessBar = findViewById(ph.getItemId("mapProgessBar"));
        myMap.setClickable(true);
        myMap.setBuiltInZoomControls(true);
        myMap.displayZoomControls(true);
        // The map was added after the progress bar, so without this it would cover the bar.
        mapProgessBar.bringToFront();
	}
	
	
	/**
	 * Offered when the current mode has no scores. Play closes the hosting activity. No thanks
	 * loads the other score list for the same mode.
	 */
	private void showEmptyDialog(final String mode_id){
    	
        BelnelorDialog.Builder customBuilder = new BelnelorDialog.Builder(LeadersActivity.this);
        customBuilder.setTitle("Wow")
        .setMessage("No Flags in your locality. Play and claim your flag!!!")
        .setPositiveButton("Play!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) 
			{
				dialog.dismiss();
				LeadersActivity.this.getParent().finish();
			}
		})
		.setNegativeButton("No thanks",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) 
			{
				dialog.dismiss();
				getAllScoresFromDB(mode_id);
			}
		});

        final Dialog dialog = customBuilder.create();
        dialog.show();
	}
	
	private void getAllScoresFromDB(final String mode_id) {
		// This dialog is dismissed in both callbacks, and onPause also dismisses it if the screen
		// leaves first.
		progressBox = ProgressDialog.show(LeadersActivity.this,
				"Please wait...", BelnelorConstants.PROGRESS_LOADING_WAIT);
		
		// Make the HTTP call

		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				if (progressBox != null && progressBox.isShowing())
					progressBox.dismiss();
				
				// A fresh controller each time, so no score from an earlier response survives into
				// the rebuild.
				scoresController = null;
				scoresController = new ScoresController();
				scoresController.init(result);

				addScoresOnMap();

			}

			@Override
			public void onFailure(Throwable arg0) {
				if (progressBox != null && progressBox.isShowing())
					progressBox.dismiss();
			}

		};

		Belnelor.getInstance().getAllScoresFromDB(mode_id, responseHandler);

	}
	
	private void getScoresFromDB(final String mode_id) {
		// Recorded before the request, so the success callback, the empty dialog and later area
		// fetches all use the newly chosen mode.
		gameMode = mode_id;
		// Dismisses any box still open from an earlier load, so a quick mode change does not stack
		// two boxes.
		if (progressBox != null && progressBox.isShowing())
			progressBox.dismiss();
		
		progressBox = ProgressDialog.show(LeadersActivity.this,
        			null, BelnelorConstants.PROGRESS_LOADING_WAIT);
		
		// Make the HTTP call

		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				Log.i("Belnelor", TAG + "Got scores from DB");
				if (progressBox != null && progressBox.isShowing())
					progressBox.dismiss();
				
				scoresController = null;
				scoresController = new ScoresController();
				if(result != null) {
					scoresController.init(result);
					
					// An empty list shows the dialog but still falls through to addScoresOnMap,
					// which clears the previous mode's pins from the map.
					if(scoresController.findAll() != null && scoresController.findAll().isEmpty()){
						showEmptyDialog(gameMode);
					}
					Log.i("Belnelor", TAG + " Adding Scores from DB" + scoresController.findAll().size());
					addScoresOnMap();
				}
				
			}

			@Override
			public void onFailure(Throwable arg0) {
				if (progressBox != null && progressBox.isShowing())
					progressBox.dismiss();
			}

		};

		Belnelor.getInstance().getScoresFromDB(mode_id, responseHandler);

	}
	
	/**
	 * Fetches scores only for the visible area. GeoPoint stores microdegrees, so each corner
	 * becomes "lat|lon" in degrees: a top-left of (12971600, 77594600) is sent as
	 * "12.9716|77.5946". The zoom level goes along with the corners.
	 */
	private synchronized void getNewScoresFromDB(final GeoPoint tl, final GeoPoint br) {
		
		// Make the HTTP call
		
		lazyLoadInProgress = true;
		String mode_id = gameMode;
	    String top_left = String.valueOf(tl.getLatitudeE6() / 1E6) + "|" + String.valueOf(tl.getLongitudeE6() / 1E6);
	    String bottom_right = String.valueOf(br.getLatitudeE6() / 1E6) + "|" + String.valueOf(br.getLongitudeE6() / 1E6);
	    int zoom_level = myMap.getZoomLevel();
	    
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				// Done 
				lazyLoadInProgress = false;
				
				scoresController = null;
				scoresController = new ScoresController();
				scoresController.init(result);
				
				// The area's places replace their markers in scoremarkers and new ones are
				// appended. Only the bounding values are reset, not the overlay.
				updateMarkersOnMap();
				
			}

			@Override
			public void onFailure(Throwable arg0) {
				lazyLoadInProgress = false;
			}

		};

		Belnelor.getInstance().updateScoresFromDB(mode_id, top_left, bottom_right, zoom_level, responseHandler);
		
	}
	
	/**
	 * Merges an area fetch into scoremarkers without clearing the overlay. It assumes
	 * addScoresOnMap has already created scoremarkers, which holds because only the listener
	 * registered there calls it.
	 */
	private void updateMarkersOnMap() {
		List<ManagedOverlayItem> items = new LinkedList<ManagedOverlayItem>();
		minLat = Integer.MAX_VALUE;
		maxLat = Integer.MIN_VALUE;
		minLon = Integer.MAX_VALUE;
		maxLon = Integer.MIN_VALUE;
		
			try{
			// findAll yields one list per place, and only its first Score is drawn.
			for (ArrayList<Score> score : scoresController.findAll()) {
				
				// The float degree value is scaled to microdegrees and truncated toward zero by
				// the int cast; "-0.5" gives -500000.
				int latitude = (int) (Float.parseFloat(score.get(0).latitude) * 1E6);
				int longitude = (int) (Float
						.parseFloat(score.get(0).longitude) * 1E6);
	
				GeoPoint point = new GeoPoint(latitude, longitude);
	
				// Place names may carry HTML entities or markup; fromHtml turns them into plain
				// balloon text.
				String balloonTitle = Html.fromHtml(score.get(0).place_name).toString();
				
				// Reads like "user1 scored 42 3 wickets" when the mode id is known, and ends in a
				// trailing space when it is not.
				String snippet = score.get(0).username + " scored "
							+ score.get(0).score +" "+(availableGameModes.get(score.get(0).mode_id) != null ? availableGameModes.get(score.get(0).mode_id) : "");

				ManagedOverlayItem overlayitem = new scoreOverlayItem(point, balloonTitle,
						snippet,score.get(0));
				maxLat = Math.max(latitude, maxLat);
				minLat = Math.min(latitude, minLat);
				maxLon = Math.max(longitude, maxLon);
				minLon = Math.min(longitude, minLon);
				
				if(score.get(0).username.equalsIgnoreCase(Belnelor.getInstance().getUsername())){
					overlayitem.setMarker(drawable_blue);
				}
				((scoreOverlayItem)overlayitem).setImage(new ProfileImage(score.get(0).avatar_url));
				// A place already on the map gives up its old marker, so a reload adds no duplicate.
				for (ManagedOverlayItem shown : new ArrayList<ManagedOverlayItem>(scoremarkers.getOverlayItems()))
					if (((scoreOverlayItem) shown).scoreObject.place_ref.equals(score.get(0).place_ref))
						scoremarkers.getOverlayItems().remove(shown);
				items.add(overlayitem);
	
			}

			// New pins are added only after the loop. Any null met earlier jumps to the catch, so
			// none of this batch is added.
			scoremarkers.addAll(items);
		    
		}catch(NullPointerException ne){
			ne.printStackTrace();
		}
		
		// Runs after the catch as well, so the bar shown by the lazy-load listener is hidden even
		// when the merge stops partway.
		progressbar.setVisibility(View.GONE);
		// postInvalidate queues a redraw and may be called from any thread.
		myMap.postInvalidate();
	}
	
	/**
	 * Full rebuild of both overlays from the current scoresController. It also installs the
	 * gesture and lazy-load hooks on scoremarkers and then repositions the map.
	 */
	private void addScoresOnMap() {
		minLat = Integer.MAX_VALUE;
		maxLat = Integer.MIN_VALUE;
		minLon = Integer.MAX_VALUE;
		maxLon = Integer.MIN_VALUE;
		
		List<ManagedOverlayItem> items = new LinkedList<ManagedOverlayItem>();
		List<ManagedOverlayItem> uncaptured_items = new LinkedList<ManagedOverlayItem>();
		
		// Both overlays are created and registered only once. Later reloads reuse them, emptied
		// first, so a new mode's markers replace the old mode's.
		if(uncapturedMarkers == null){
			uncapturedMarkers = new ScoreMarkers<scoreOverlayItem>(drawable_uncaptured, overlayManager);
		    overlayManager.addOverlay(uncapturedMarkers);
		}
		
		if(scoremarkers == null){
			scoremarkers = new ScoreMarkers<scoreOverlayItem>(drawable, overlayManager);
		    overlayManager.addOverlay(scoremarkers);
		}
	    ((BalloonItemizedOverlay) scoremarkers).hideAllBalloons(this.myMap.getOverlays());
	    scoremarkers.getOverlayItems().clear();
	    uncapturedMarkers.getOverlayItems().clear();
       // The place the player last submitted; a matching pin in the current mode becomes
       // currentPlayersItem.
       String usersPlace = Belnelor.getInstance().getLastSubmittedPlace();
		
		for (ArrayList<Score> score : scoresController.findAll()) {
			
			int latitude = (int) (Float.parseFloat(score.get(0).latitude) * 1E6);
			int longitude = (int) (Float
					.parseFloat(score.get(0).longitude) * 1E6);

			GeoPoint point = new GeoPoint(latitude, longitude);

			String balloonTitle = Html.fromHtml(score.get(0).place_name).toString();
			
			String snippet;
			// A null or empty username means nobody holds the place, and its snippet says so.
			if(score.get(0).username != null && !score.get(0).username.equalsIgnoreCase("")){
				snippet = score.get(0).username + " scored "
				+ score.get(0).score +" "+(availableGameModes.get(score.get(0).mode_id) != null ? availableGameModes.get(score.get(0).mode_id) : "");
			}
			else{
				snippet = "Uncaptured!";
			}
			
			ManagedOverlayItem overlayitem = new scoreOverlayItem(point, balloonTitle,
					snippet,score.get(0));
			
			Log.i("Belnelor", TAG + " Adding Overlay "  + score.get(0) + ", distance: " + score.get(0).latitude);
			maxLat = Math.max(latitude, maxLat);
			minLat = Math.min(latitude, minLat);
			maxLon = Math.max(longitude, maxLon);
			minLon = Math.min(longitude, minLon);
			
			// The current user's own markers get the blue pin. A null username is checked first, as
			// for the snippet above.
			if(score.get(0).username != null && score.get(0).username.equalsIgnoreCase(Belnelor.getInstance().getUsername())){
				overlayitem.setMarker(drawable_blue);
			}
			
			// The username must be non-empty, the place_ref must match the last submitted place
			// (ignoring case), and the mode must equal gameMode. Only the last matching place in
			// the loop is kept.
			if(score.get(0).username != null && !score.get(0).username.equalsIgnoreCase("") 
					&& score.get(0).place_ref.equalsIgnoreCase(usersPlace) && score.get(0).mode_id.equals(gameMode)){
			    Log.i("Belnelor", TAG + " Found user's place  " + score.get(0).place_name);
				currentPlayersItem = (scoreOverlayItem)overlayitem;
			}
			
			// Only an empty, non-null username routes a pin to the uncaptured overlay, where its
			// stored score is set to "1". A null username falls to the else branch and lands among
			// the captured pins.
			if(score.get(0).username != null && score.get(0).username.equalsIgnoreCase("")){
				((scoreOverlayItem)overlayitem).setImage(new ProfileImage(score.get(0).avatar_url));
				((scoreOverlayItem)overlayitem).scoreObject.score = "1";
				uncaptured_items.add(overlayitem);
			}
			else{
				
				((scoreOverlayItem)overlayitem).setImage(new ProfileImage(score.get(0).avatar_url));
				items.add(overlayitem);
			}
		}

		// Set before resetMapPosition runs at the end, since that method does nothing while this
		// is false.
		markersLoaded = true;
		scoremarkers.addAll(items);
	    uncapturedMarkers.addAll(uncaptured_items);
	    
	    // show() taps the item by its index, which opens this pin's balloon straight away.
	    if(currentPlayersItem != null){
	         ((ScoreMarkers)scoremarkers).show(currentPlayersItem);
	    }
	    
	    // Re-set on every rebuild. Only a double tap is handled, recentring on the tapped point
	    // and zooming in one level; the other handlers return false and leave the event to the
	    // map.
	    scoremarkers.setOnOverlayGestureListener(new ManagedOverlayGestureDetector.OnOverlayGestureListener() {
			
			@Override
			public void onLongPressFinished(MotionEvent e, ManagedOverlay overlay,
					GeoPoint point, ManagedOverlayItem item) {
			}
			
			@Override
			public void onLongPress(MotionEvent e, ManagedOverlay overlay) {
				
			}
			
			@Override
			public boolean onSingleTap(MotionEvent e, ManagedOverlay overlay,
					GeoPoint point, ManagedOverlayItem item) {
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e, ManagedOverlay overlay, GeoPoint p,
					ManagedOverlayItem item) {
				LeadersActivity.this.myMap.getController().animateTo(p);
				LeadersActivity.this.myMap.getController().zoomIn();
				return true;
			}
			
			@Override
			public boolean onScrolled(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY, ManagedOverlay overlay) {

				return false;
			}
			
			@Override
			public boolean onZoom(ZoomEvent e, ManagedOverlay overlay) {
				return false;
			}
		});
	    
	    // Returning null adds no items through the library; the fetch happens in the listener
	    // below, once the bounds are stored.
	    scoremarkers.setLazyLoadCallback(new LazyLoadCallback() {
			
			@Override
			public List<ManagedOverlayItem> lazyload(GeoPoint topLeft, GeoPoint bottomRight,
					ManagedOverlay forOverlay) throws LazyLoadException {
				
				// Only remember the visible bounds; the listener fetches the scores
				LeadersActivity.this.topLeftGP = topLeft;
				LeadersActivity.this.bottomRightGP = bottomRight;
				return null;
			}

			
		});
			
	    
	    // onSuccess runs after the callback above has stored the bounds. A fetch starts only if
	    // none is running, and updateMarkersOnMap hides the bar again.
	    scoremarkers.setLazyLoadListener(new LazyLoadListener() {
			
			@Override
			public void onSuccess(ManagedOverlay overlay) {
				if(!lazyLoadInProgress) {
					getNewScoresFromDB(topLeftGP, bottomRightGP);
					progressbar.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onError(LazyLoadException e, ManagedOverlay overlay) {
				
			}
			
			@Override
			public void onBegin(ManagedOverlay overlay) {
				
			}
		});
	    
	    // Draws the registered overlays with their new items before the camera moves.
	    overlayManager.populate();
		resetMapPosition();
	}
	
	/**
	 * Moves the camera to street-level zoom 18. It centres on the player's own pin when one was
	 * found, otherwise on the current best location. The pin is cleared afterwards, so a later
	 * rebuild centres on it only if it is matched again.
	 */
	public void resetMapPosition() {
		if (markersLoaded == true) {

			myMap.getController().setZoom(18);
			
			if(currentPlayersItem == null)
				myMap.getController().setCenter(getGeoPointFromLocation(Belnelor.getInstance().getCurrentBestLocation()));
			else{
				myMap.getController().setCenter(currentPlayersItem.getPoint());
				currentPlayersItem = null;
			}

		}
	}
	
	/**
	 * Returns null for a null location; otherwise converts the degrees to a GeoPoint.
	 */
	private GeoPoint getGeoPointFromLocation(Location location) {
	    if (location == null) return null;
	    return(getGeoPointFromLatLon(location.getLatitude(), location.getLongitude()));
	}
	
	/**
	 * Degrees are scaled to microdegrees and truncated by intValue: 51.5 and -0.12 give (51500000,
	 * -120000).
	 */
	private GeoPoint getGeoPointFromLatLon(Double lat,Double lon){
		Double lon_E6 = lon*1E6;
		Double lat_E6 = lat*1E6;
		return new GeoPoint(lat_E6.intValue(), lon_E6.intValue());
	}
	
	
	/**
	 * A map pin that keeps its Score and replaces its marker with a pin-plus-avatar image once the
	 * avatar has loaded.
	 */
	public class scoreOverlayItem extends ManagedOverlayItem {
	    private String itemUsername;
	    private String itemPlacename;
	    private String itemScore;
	    public Score scoreObject;
	    private SmartImageTask currentTask;
		    // constructors
		    public scoreOverlayItem(GeoPoint point, String place, String name, Score score) {
		        // The place becomes the balloon title; the second string, named name here, is
		        // really the snippet text built by the caller.
		        super(point, place, name);
		        this.itemUsername = score.username;
		        this.itemPlacename = place;
		        this.itemScore = score.score;
		        this.scoreObject = score;
		    }
		 
		    // getters and setters
		    public String getItemUsername() {
		        return itemUsername;
		    }
		    public String getItemPlacename() {
		        return itemPlacename;
		    }
		    public String getItemScore() {
		        return itemScore;
		    }
		    
		    /**
		     * Composes the avatar onto a copy of the pin. The avatar is scaled to 36x36 and drawn
		     * at the map_avatar_left and map_avatar_top offsets. The result is anchored at bottom
		     * centre and set as this item's marker. Both pins are cast to BitmapDrawable, so those
		     * resources must be bitmaps. If memory runs out, the plain marker stays.
		     */
		    public void setBitmapMarker(Bitmap bitmap){
		    	if( bitmap != null && scoreObject != null && scoreObject.username != null) {
		    		if (drawable != null) {
		    			 
		    			BitmapDrawable layers;
		    			// The current user's pins keep the blue base, and all others use the grey
		    			// one, uncaptured pins included, since their username is "" rather than
		    			// null.
		    			if(scoreObject.username.equalsIgnoreCase(Belnelor.getInstance().getUsername())){
		    				layers = (BitmapDrawable)drawable_blue;	
		    			}
		    			else{
		    				layers = (BitmapDrawable)drawable;
		    			}
		    		
		    			BitmapDrawable bd;
		    			try {
		    				Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 36, 36, true);
		    				// Marking it high density means drawing on the canvas scales it
		    				// against the density of the pin copy.
		    				bitmap1.setDensity(DisplayMetrics.DENSITY_HIGH); 
		    			
		    				//Mutate from image resource
		    				Bitmap copy = layers.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		    				Canvas c1 = new Canvas(copy);
		    					
		    				c1.drawBitmap(bitmap1, LeadersActivity.this.getResources().getDimension(Belnelor.getInstance().getParcelManager().getIdentifier("map_avatar_left", "dimen")), LeadersActivity.this.getResources().getDimension(Belnelor.getInstance().getParcelManager().getIdentifier("map_avatar_top", "dimen")), null);
		    				    	
		    				bd = new BitmapDrawable(LeadersActivity.this.getResources(), copy);
		    				 
		    				// Puts the pin's tip on the GeoPoint rather than its corner.
		    				ManagedOverlay.boundToCenterBottom(bd);
		    				setMarker(bd);
		    				
		    				try{
		    					getMapView().invalidate();
		    				}catch(NullPointerException ne){
		    					//May not have been created yet.
		    				}
		    							    		
		    			} catch (OutOfMemoryError e) {
		    				Log.i("Belnelor", "Bitmap Not Loading " );
		    			}
		    		}
		    	}
		    }
		 
		    /**
		     * Cancels any earlier download for this item first, so a slow older image cannot
		     * overwrite a newer one. The task then runs on the shared four-thread pool, and its
		     * completion handler composes the marker.
		     */
		    public void setImage(SmartImage image) {

		    	 if(currentTask != null) {
			    		currentTask.cancel();
			    		currentTask = null;
			    	}
			    	
			    
				 currentTask = new SmartImageTask(LeadersActivity.this.getApplicationContext(), image);
				 currentTask.setOnCompleteHandler( new SmartImageTask.OnCompleteHandler() {
					    @Override
					    public void onComplete(Bitmap bitmap) {
					    	if( bitmap != null && getItemUsername() != null) {
					    		if (drawable != null) {
					    			
					    			setBitmapMarker(bitmap);	
					    		}

					    	}
					    }
				});
			    threadPool.execute(currentTask);
			  }
	}
	
	/**
	 * Balloon overlay for the pins; it decides what a balloon tap does from the tapped pin's
	 * username.
	 */
	public class ScoreMarkers<Item> extends BalloonItemizedOverlay {
	    
        private Resources res; 
	 
	    public ScoreMarkers(Drawable defaultMarker, OverlayManager overlayManager) {
	        // Both pins get bottom-centre bounds. The blue one is set on items directly and would
	        // otherwise have no bounds. The balloon sits 40 units above the point.
	        super(overlayManager, "scoreMarkers", boundCenterBottom(defaultMarker));
	        boundCenterBottom(drawable_blue);
	        setBalloonBottomOffset(40);
	    }
	 
	    // addOverlay method
	    public void addOverlay(ManagedOverlayItem overlayitem) {
	        add(overlayitem);
	    }
	    
	    public boolean show(ManagedOverlayItem item) {
	    	// Opens the balloon as if the item had been tapped, found by its position in this
	    	// overlay.
	    	return onTap(getOverlayItems().indexOf(item));
		}
	    
	    @Override
	    protected boolean onBalloonTap(int index, ManagedOverlayItem item) {
	        
	    	res = LeadersActivity.this.getResources(); 
	    	final scoreOverlayItem scoreItem = (scoreOverlayItem)item;
        	final Score scoreObj = scoreItem.scoreObject;
        	
        	// A guest tapping their own marker is sent to registration instead. Request code 3 is
        	// not the login of onStart: backing out of it leaves the map open.
        	if(Belnelor.getInstance().getUserType().equalsIgnoreCase(BelnelorConstants.USER_TYPE_GUEST) && scoreObj.username.equalsIgnoreCase(Belnelor.getInstance().getUsername())){
        		Intent i = new Intent(LeadersActivity.this, LoginActivity.class);
        		i.putExtra(BelnelorConstants.LOGIN_INTENT_EXTRA_REGISTER_FLAG, true);
	    		startActivityForResult(i, 3);
	    		return true;	
        	}
	    	
	    	BelnelorDialog.Builder customBuilder = new BelnelorDialog.Builder(LeadersActivity.this);	

	    	if(scoreObj.username.equalsIgnoreCase("")){
				// Capture and Challenge both hand the Score to initChallenge and close the hosting
				// activity, so play starts from the parent.
				customBuilder.setTitle(res.getString(Belnelor.getInstance().getParcelManager().getIdentifier("challengeViewTitleUncaptured", "string"), scoreItem.getItemPlacename()))
				.setMessage(res.getString(Belnelor.getInstance().getParcelManager().getIdentifier("challengeViewMessageUncaptured", "string"), scoreItem.getItemPlacename()))
				.setPositiveButton("Capture", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) 
					{
						BelnelorAnalytics.getInstance().trackEvent("Uncaptured Marker");
						Belnelor.getInstance().initChallenge(scoreObj);
						LeadersActivity.this.getParent().finish();
						dialog.dismiss();
					}
				});
			}
	    	else if(!scoreObj.username.equals(Belnelor.getInstance().getUsername())) {
				// Another player's pin: the avatar comes from AVATAR_URL plus the username plus
				// "/small", and the message shows their score.
				customBuilder.setTitle(res.getString(Belnelor.getInstance().getParcelManager().getIdentifier("challengeViewTitle", "string"), scoreItem.getItemUsername()))
				.setImage(new ProfileImage(BelnelorConstants.AVATAR_URL+scoreObj.username+"/small"))
				.setMessage(res.getString(Belnelor.getInstance().getParcelManager().getIdentifier("challengeViewMessage", "string"), scoreObj.score))
				.setPositiveButton("Challenge", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) 
					{
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("source", "Leaders");
						BelnelorAnalytics.getInstance().trackEvent("Start Challenge", params);
						Belnelor.getInstance().initChallenge(scoreObj);
						LeadersActivity.this.getParent().finish();
						dialog.dismiss();
					}
				})
				.setNegativeButton("View Profile",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) 
					{
						LeadersActivity.this.showProfile(scoreObj.username);
						dialog.dismiss();
					}
				});
			}
			else {
				// The player's own pin: Tell the World opens the share chooser with this place and
				// mode.
				customBuilder.setTitle(res.getString(Belnelor.getInstance().getParcelManager().getIdentifier("challengeViewTitleSelf", "string")))
					.setImage(new ProfileImage(BelnelorConstants.AVATAR_URL+scoreObj.username+"/small"))
					.setMessage(res.getString(Belnelor.getInstance().getParcelManager().getIdentifier("challengeViewMessageSelf", "string"), scoreObj.score))
					.setPositiveButton("Tell the World",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) 
						{
							LeadersActivity.this.showShareDialog(Belnelor.getInstance().getUsername(), scoreObj.place_name, scoreObj.place_ref, scoreObj.mode_id);	
							dialog.dismiss();
						}
					})
					.setNegativeButton("No Thanks",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) 
						{
							dialog.dismiss();
						}
					});
			}
	    	
			BelnelorDialog dialog = customBuilder.create();
			dialog.show();
			
	        return true;
	    }
	}
	
	/**
	 * Opens the profile with request code 2; onActivityResult closes the host when the profile
	 * returns result 2.
	 */
	public void showProfile(String username){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", "Leaders");
		BelnelorAnalytics.getInstance().trackEvent("ShowProfile", params);
		Intent i = new Intent(LeadersActivity.this, ProfilesActivity.class);
		i.putExtra("username", username);
		startActivityForResult(i, 2);
	}
	
	/**
	 * A one-button dialog telling the player the chosen opponent is too far away.
	 */
	public void showChallengeError(){
		BelnelorDialog.Builder customBuilder = new BelnelorDialog.Builder(LeadersActivity.this);
		customBuilder.setTitle("Oops!")
		.setMessage("This player is too far away.  Challenge someone closer to you.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) 
			{
				dialog.dismiss();
			}
		});
	
		final Dialog dialog = customBuilder.create();
		dialog.show();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}	
	
	protected void onStart() {
	    // playersLat and playersLong are read from the current best location on each start.
	    super.onStart();
		playersLat = Belnelor.getInstance().getCurrentBestLocation().getLatitude();
		playersLong = Belnelor.getInstance().getCurrentBestLocation().getLongitude();
		
	    Log.i("Belnelor", TAG + " Start");
	    // Reset here so the following onResume loads scores afresh.
	    doLoadScores = false;
	    BelnelorAnalytics.getInstance().startSession(this);
	    // Without a login, LoginActivity opens with request code 1 and a leaders-specific title
	    // and help text. Otherwise only the network is checked, with no restart.
	    if(!Belnelor.getInstance().isLoggedIn()) {
	    	Intent i = new Intent(LeadersActivity.this, LoginActivity.class);
	    	i.putExtra("loadtitle", this.getResources().getString(ph.getIdentifier("loading_title_leaders", "string")));   
	    	i.putExtra("helptext", this.getResources().getString(ph.getIdentifier("loading_detail_leaders", "string")));
			startActivityForResult(i, 1);
		}
		else {
			this.checkIsConnected(false);
		}

	}
	
	protected void onResume() {
	    super.onResume();
	    
	    Log.i("Belnelor", TAG + " Resume");
	    BelnelorAnalytics.getInstance().trackEvent(TAG);
	    
	    // Loads at most once per start, so returning from a dialog or a child screen does not
	    // reload the map.
	    if(doLoadScores == false) {
	    	doLoadScores = true;
	    	this.getScoresFromDB(gameMode);
    	}
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    
	    // Dismissing here keeps the dialog from outliving the window. Setting it to null makes the
	    // callbacks' null checks skip a later dismiss.
	    if(progressBox != null){
    		progressBox.dismiss();
    		progressBox = null;
    	}

	}
	
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();

	    // Guests get only the generic menu; the logout entry is added only for other user types.
	    inflater.inflate(ph.getIdentifier("belnelor_generic", "menu", false), menu);
	    if(!Belnelor.getInstance().getUserType().equalsIgnoreCase(BelnelorConstants.USER_TYPE_GUEST)){
	    	//Means that he's not a guest user.  So allow logout.
	    	inflater.inflate(ph.getIdentifier("belnelor_generic_loggedin", "menu", false), menu);
	    }
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    // The game-modes branch does not return, so it falls through to the super call's result.
	    if (item.getItemId() == ph.getItemId("belnelor_gamemodes")) {
	    	this.showModeSelection();
	    }
	    else if (item.getItemId() == ph.getItemId("belnelor_menuGenericPreferences")) {
	    	Intent newActivity = new Intent().setClass(this, Settings.class);
	    	startActivity(newActivity);
	    	return true;
	    }
	    else if (item.getItemId() == ph.getItemId("belnelor_menuGenericFeedback")) {
	    	// Opens a chooser for an email send with a fixed recipient, subject and body.
	    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    	emailIntent.setType("plain/text");
	    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
	    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My Feedback on Belnelor");
	    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Tell us what you think....");
	    				
	    	startActivity(Intent.createChooser(emailIntent, "Send email..."));
	    	return true;
	    }
	    else if (item.getItemId() == ph.getItemId("belnelor_menuGenericLogout")) {
	    	// Only Yes starts the logout chain; No just closes the dialog.
	    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    	        switch (which){
	    	        case DialogInterface.BUTTON_POSITIVE:
	    	        	//Also should Logout from the ChatServer
	    	        	LeadersActivity.this.logoutFromChatServer();
	    	            break;

	    	        case DialogInterface.BUTTON_NEGATIVE:
	    	            break;
	    	        }
	    	    }
	    	};

	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("Are you sure you want to logout?").setPositiveButton("Yes", dialogClickListener)
	    	    .setNegativeButton("No", dialogClickListener).show();
	    	return true;
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Clears all WebView cookies and asks the server to reinitialise the user. On success it
	 * stores the returned user fields, marks the player logged out, opens LoginActivity and
	 * finishes this screen. A JSON error skips only the stored update. onFinish closes the
	 * progress box whether the call succeeded or failed.
	 */
	protected void logoutUser(){
	    progressBox = ProgressDialog.show(LeadersActivity.this,
				"Please wait...", BelnelorConstants.PROGRESS_LOADING_WAIT);
	    
	    CookieSyncManager.createInstance(this);
	    CookieManager cookieManager = CookieManager.getInstance();
	    cookieManager.removeAllCookie();
		
		// Make the HTTP call
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject resultObj) {
				// Done
				Log.i("Belnelor", "INIT Game Result");
				try {
					JSONObject jsonObj = resultObj.getJSONObject("result");
					final String username = jsonObj.getString("username");
					final String password = jsonObj.getString("password");
					final String user_id = jsonObj.getString("id");
					final String userType = jsonObj.getString("utype");
					
					Belnelor.getInstance().updateUser(LeadersActivity.this.getApplicationContext(), user_id, username, password, userType);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Belnelor.getInstance().setLoggedIn(false);
				
				Intent newActivity = new Intent(LeadersActivity.this, LoginActivity.class);
				startActivity(newActivity);
				LeadersActivity.this.finish();

			}

			@Override
			public void onFailure(Throwable arg0) {
				Log.i("Belnelor", "INIT Game Result Failed");
			}

			@Override
			public void onFinish() {
				Log.i("Belnelor", "INIT Game Result Finished");
				if(progressBox != null && progressBox.isShowing())
					progressBox.dismiss();
				super.onFinish();
			}
		};

		Belnelor.getInstance().reInitUser(responseHandler);
}	
	
	/**
	 * The first call binds to the connection service and performs the user logout once it
	 * connects. Later calls, when the service is already held, disconnect from the chat server
	 * and perform the user logout again (the first one may have failed on the network).
	 */
	private void logoutFromChatServer() {
		// The ServiceConnection is made once and reused. Binding goes through the application
		// context, and onDestroy unbinds it.
		if(baseService == null ){
			if(baseCallConnectService == null ){
				baseCallConnectService = new ServiceConnection() {
					public void onServiceConnected(ComponentName className, IBinder rawBinder) {
						Log.i("Belnelor", "[BaseActivity-LogoutFromChatServer] Connected to service");
						baseService = ConnectionServiceCall.Stub.asInterface(rawBinder);
						try {
							if(baseService != null){
								Log.i("Belnelor", "[BaseActivity-LogoutFromChatServer] Was logged in ; attempting to disconnect");
								baseService.disconnect();
								
								LeadersActivity.this.logoutUser();
							}						
						} catch (RemoteException e) {
							Log.e("Belnelor", "[BaseActivity-LogoutFromChatServer] Unable to communicate with service");
							e.printStackTrace();
						}

					}

					public void onServiceDisconnected(ComponentName className) {

					}
				};
			}
			// BIND_AUTO_CREATE starts the service if it is not running; the disconnect and logout
			// then happen in onServiceConnected.
			boolean baseBound = getApplicationContext().bindService(baseAimConServ, baseCallConnectService, Context.BIND_AUTO_CREATE);
			Log.i("Belnelor", TAG + "Bound to service : "+ baseBound +", from" +this.getClass());
		}
		else{
			try {
				baseService.disconnect();
				LeadersActivity.this.logoutUser();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * With no active or connecting network, the player is prompted. When the network is back and a
	 * restart was asked for, the activity is relaunched: the parent's intent is used when there is
	 * a parent, otherwise its own. The current instance is finished first.
	 */
	void checkIsConnected(final boolean restartIfBackOn){
		
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
		final boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		if(!isConnected){
			promptGoOnline();
		}
		else if(restartIfBackOn){
			Intent intent = null;
			if (getParent() != null) {
				intent = getParent().getIntent();
				intent.putExtras(getParent().getIntent().getExtras());
			}
			else{
				intent = getIntent();
				intent.putExtras(getIntent().getExtras());
				
			}
			finish();
			startActivity(intent);
		}
	}
	
    /**
     * Yes re-checks with a restart, so while still offline the same prompt appears again; No
     * leaves the screen as it is.
     */
    private void promptGoOnline(){
        BelnelorDialog.Builder customBuilder = new BelnelorDialog.Builder(this);
        customBuilder.setTitle("No Network")
        .setMessage("This feature needs you to be online.  Please change your Settings. Try again?")
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog,int which) 
        	{
        		
        		dialog.dismiss();
        	}
        })
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog,int which) 
        	{
        		dialog.dismiss();
        		checkIsConnected(true);
        	}
        });

		BelnelorDialog dialog = customBuilder.create();
		dialog.show();
	}
    
    /**
     * Balloons are closed before the new mode loads. A list position maps to mode id position + 1:
     * picking "3 wickets" at position 1 loads mode "2".
     */
    private void showModeSelection(){
    	final CharSequence[] items = {"1 wicket", "3 wickets", "5 wickets"};
    	
    	ScoreMarkers sm = (ScoreMarkers)scoremarkers;
    	// There are no markers, nor balloons, until a score load has succeeded.
    	if (sm != null)
    		sm.hideAllBalloons(myMap.getOverlays());
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(LeadersActivity.this);
        builder.setTitle("Select Game Mode");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	HashMap<String, String> params = new HashMap<String, String>();
        		params.put("mode", Integer.toString(item+1));
        		BelnelorAnalytics.getInstance().trackEvent("Change Game Mode - Leaders",params);
        		getScoresFromDB(Integer.toString(item+1));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    	
    }
    
    /**
     * Request 1 is the login. Result 1 marks the player logged in, and any other result closes the
     * host. Request 2 is a profile, and result 2 closes the host. Other request codes, including
     * 3, leave the screen unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode == 1) {
    		if(resultCode == 1 ){
    			//Login Intent
    			Belnelor.getInstance().setLoggedIn(true);
    		}
    		else {
    			//No Login
    			this.getParent().finish();
    		}
    	}
        else if (requestCode == 2 ) {
        	if(resultCode == 2 ){
        		this.getParent().finish();
    		}
        	
        }
    }

	@Override
	protected void onStop() {
	    // Ends the analytics session begun in onStart.
	    super.onStop();
	    BelnelorAnalytics.getInstance().endSession(this);
	}

	@Override
	protected void onDestroy() {
	    // The logout's binding to the chat service, made on the application context, ends here.
	    if (baseCallConnectService != null)
	    	getApplicationContext().unbindService(baseCallConnectService);
	    super.onDestroy();
	}
	
	/**
	 * Lists every activity that accepts plain-text sends, sorted by display name, in a custom
	 * chooser. The loop before the sort only logs each activity's name.
	 */
	public void showShareDialog(final String username, final String place_name, final String place_ref, final String mode_id) {
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		final PackageManager pkgManager = getPackageManager();
		List<ResolveInfo> activities = pkgManager.queryIntentActivities(sendIntent, 0);

		for (int i = 0; i < activities.size(); i++) {
			ResolveInfo app = activities.get(i);
			Drawable d = app.loadIcon(pkgManager);
			String label = app.loadLabel(pkgManager).toString();
			Log.d("Belnelor", "[ShareChooser] Name: "+app.activityInfo.name);
		}
		Collections.sort(activities, new ResolveInfo.DisplayNameComparator(pkgManager));
		
		final AppsAdapter adapter = new AppsAdapter(pkgManager, activities);

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Share via");
	    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	    	// The picked app is targeted explicitly by package and class name. Apps whose activity
	    	// name contains the checked word receive only a timestamped place link. Every other
	    	// app gets a sentence with the username, place and app name, followed by the link.
	    	public void onClick(DialogInterface dialog, int item ) {
	    		ResolveInfo launchable = adapter.getItem(item);
	    		ActivityInfo activity = launchable.activityInfo;
	    		HashMap<String, String> params = new HashMap<String, String>();
				params.put("source", activity.name);
				BelnelorAnalytics.getInstance().trackEvent("Tell the world", params);
	    		ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);

	    		Intent i = new Intent(android.content.Intent.ACTION_SEND);
	    		i.setType("text/plain");
	    		
	    		if(activity.name.contains("facebook")){
	    			Date today = new Date();
	    			Timestamp ts = new Timestamp(today.getTime());
	    			i.putExtra(android.content.Intent.EXTRA_TEXT, BelnelorConstants.GAME_PLACES_URL + "?place_ref=" + place_ref + "&game_id=" + Belnelor.gameId + "&mode_id=" + mode_id + "&ts=" + ts);
	    		}
	    		else{
	    			i.putExtra(android.content.Intent.EXTRA_TEXT, username + " just captured " + place_name + " in "+Belnelor.getInstance().getContext().getString(Belnelor.getInstance().getParcelManager().getIdentifier("app_name", "string"))+". "+BelnelorConstants.GAME_PLACES_URL + "?place_ref=" + place_ref + "&game_id=" + Belnelor.gameId + "&mode_id=" + mode_id);
	    		}
	    		i.setComponent(name);

	    		startActivity(i);
	    		dialog.dismiss();
	    	}

	    });
	    AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Adapter for the share chooser; each row shows an app's label and icon from the
	 * PackageManager.
	 */
	class AppsAdapter
			extends ArrayAdapter<ResolveInfo> {
	    private PackageManager pm = null;

	    public AppsAdapter(PackageManager pm, List<ResolveInfo> apps) {
	      super(LeadersActivity.this, Belnelor.getInstance().getParcelManager().getLayoutId("belnelor_share_list_item"), apps);
	      this.pm = pm;
	    }

	    @Override
	    public View getView(int position, View convertView,
	                        ViewGroup parent) {
	      // A recycled row is reused; a new one is inflated only when none is given.
	      if (convertView == null) {
	        convertView = newView(parent);
	      }

	      bindView(position, convertView);

	      return(convertView);
	    }

	    private View newView(ViewGroup parent) {
	      return(getLayoutInflater().inflate(Belnelor.getInstance().getParcelManager().getLayoutId("belnelor_share_list_item"),
	                                         parent, false));
	    }

	    /**
	     * The label and icon are loaded from the PackageManager again on every bind; nothing is
	     * cached.
	     */
	    private void bindView(int position, View row) {
	      TextView label = (TextView) row.findViewById(Belnelor.getInstance().getParcelManager().getItemId("friend_name"));
	      label.setText(getItem(position).loadLabel(pm));

	      ImageView icon = (ImageView) row.findViewById(Belnelor.getInstance().getParcelManager().getItemId("imageView1"));
	      icon.setImageDrawable(getItem(position).loadIcon(pm));
	      
	    }
	  }
}
