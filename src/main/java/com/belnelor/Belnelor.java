/*
 * Holds the one shared state of an embedded social game layer and talks to its web backend through
 * one static HTTP client with persistent cookies. The host app calls getInstance and then initUI
 * (or init) once. That call stores the context, starts location updates, prepares the local
 * database, migrates old preferences, wires the optional in-game bar and posts an init-game
 * request whose reply fills in the user and the game modes. Later, updateScore records a score or
 * drives a running challenge, doScoreCheckin and submitScore send it, and the server replies open
 * the leaderboard tab with a result dialog through showLeaderBoard. Most methods read the context,
 * user id, user type and game id that init sets, so init must run first. The analytics parameter
 * map is shared, and every tracked event empties it.
 */
package com.belnelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.belnelor.analytics.BelnelorAnalytics;
import com.belnelor.data.JabberoidDbConnector;
import com.belnelor.model.Score;
import com.belnelor.utils.BelnelorUtils;
import com.commonsware.cwac.parcel.ParcelHelper;
import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Belnelor {
	/**
	 * Prefix for the inbox and delete-message log lines.
	 */
	private static String TAG = "[Belnelor]";
	protected static String CHALLENGE_ACTION = "com.belnelor.intent.action.CHALLENGE_RECEIVER";
	protected static String CHALLENGE_ACTION_LEGACY = "com.belnelor.intent.action.CHALLENGE_RECIEVER";
	/**
	 * Named values for the isTesting argument of init and initUI: true selects the test
	 * environment and false the live one.
	 */
	public static final Boolean APPMODE_TEST = true;
	public static final Boolean APPMODE_LIVE = false;
	/**
	 * Created lazily by getInstance.
	 */
	private static Belnelor instance;
	private static boolean isLoggedIn = false;
	private static boolean isOnline = false;
    /**
     * Static chat connection, stored and returned as-is by setChatConnection and
     * getChatConnection.
     */
    private static XMPPConnection con = null;
    /**
     * Static and defaulting to "1". initUI overwrites it, and updateGameModeData keys the mode map
     * differently when it is "1".
     */
    static String gameId = "1";
    static String gameName = "";
    /**
     * The bar view passed to addBelnelorBar, or null when the host uses no bar; showBelnelorBar
     * and hideBelnelorBar do nothing while it is null.
     */
    View uiBar;
    /**
     * Built on first use by getParcelManager and used to look up layout, id and string resources
     * by name.
     */
    ParcelHelper parcelHelper = null;
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    private Context mContext = null;    
    private BelnelorDelegate mDelegate;
    private String usertype = "";
    private String username= "";
    public String userId= "";
    private String MAP_API_KEY = "";
    private long mStartTime;
    /**
     * Last score passed to updateScore. submitScore sets it to -1 so that doScoreCheckin refuses a
     * second check-in, and 0 is also refused.
     */
    private long tempGameScore;
    public  String tempGameMode;
    /**
     * Best known position, seeded and updated by initLocationManager; getCurrentBestLocation
     * substitutes a default when it is still null.
     */
    private Location currentBestLocation;
    /**
     * Set by submitScore and consumed once by getScoresFromDB, which centers that one request on
     * it and then clears it.
     */
    private GeoPoint lastSubmittedLocation;
    /**
     * Score kept for a later resend by submitPendingScore; submitScore fills it for guests and
     * clears it for other user types.
     */
    private Score pendingScoreObj;
    private String lastSubmittedPlace;
    /**
     * getAllScoresFromDB sets this false for a single request; getScoresFromDB omits the nearby
     * flag when it is false and then sets it back to true.
     */
    public boolean doGetNearby = true;
    
    /**
     * Built once, with whatever context is set at its first call, and reused on every later call.
     */
    public ParcelHelper getParcelManager(){
    	if(parcelHelper ==null)
    		parcelHelper =  new ParcelHelper("",getContext()); 
    	return parcelHelper;
    }
    
    public LocationManager getLocationManager(){
    	return locationManager;
    }
    
    /**
     * With no known position yet, tracks NoKnownLocation and builds a Location at the default
     * coordinates from BelnelorConstants. The fallback is stored in the field, so the event fires
     * only once, and the fallback stays until the location listener or initLocationManager
     * replaces it.
     */
    public Location getCurrentBestLocation(){
    	if(currentBestLocation == null){
    		BelnelorAnalytics.getInstance().trackEvent("NoKnownLocation");
    		currentBestLocation = new Location("dummyprovider");
    		currentBestLocation.setLatitude(Double.valueOf(BelnelorConstants.DEFAULT_LATITUDE));
    		currentBestLocation.setLongitude(Double.valueOf(BelnelorConstants.DEFAULT_LONGITUDE));    		    		    		
    	}
    	return currentBestLocation;
    }
    
    public void setContext(Context context){
    	this.mContext = context;    	
    }
    
    public Context getContext(){
    	return this.mContext;
    }
    
    /**
     * Only a login (true) is tracked. The map is cleared first so that no stale source parameter
     * rides along, and trackFlurryEvent empties it again afterwards.
     */
    public void setLoggedIn(boolean pIsLoggedIn){    
    	isLoggedIn = pIsLoggedIn;  	
    	if(isLoggedIn){
    		flurryParams.clear();
    		flurryParams.put("utype", getUserType());
    		trackFlurryEvent("UserLoggedIn",flurryParams);    		
    	}
    }
    
    public boolean isLoggedIn(){
    	return isLoggedIn;
    }
    
    public void setIsOnline(boolean pIsOnline){
    	isOnline = pIsOnline;
    }
    
    public boolean isOnline(){
    	return isOnline;
    }
    
   public void setUserType(String userType){
    	this.usertype = userType;
    }
    
    public String getUserType(){
    	return this.usertype;
    }
    
    public void setUsername(String newusername){
    	this.username = newusername;
    }
    
    public String getUsername(){
    	return this.username;
    }
    
    public String getUserId(){
    	return this.userId;
    }
    
    public String getGameId(){
    	return this.gameId;
    }

    /**
     * gameId is static, so this changes the id seen by every caller and every later request.
     */
    public void setGameId(String gameId){
    	this.gameId = gameId;
    }
    
    public void setUserId(String userId){
    	this.userId = userId;
    }
    
    
    public static void  setChatConnection(XMPPConnection con){
         Belnelor.con = con;
    }
    
    public static XMPPConnection getChatConnection(){
    	return con;
    }
    
    public String getGameName(){
    	return gameName;
    }
    
    /**
     * gameName is static as well; initGame sets it from the server reply.
     */
    public void setGameName(String gameName){
    	this.gameName = gameName;
    }
    
    public void setMapAPIKey(String mapAPIKey){
    	this.MAP_API_KEY = mapAPIKey;
    }
    
    public String getMapAPIKey(){
    	return this.MAP_API_KEY;
    }
    /**
     * Stores the position as a GeoPoint in microdegrees, truncated by getGeoPointFromLatLon.
     */
    public void setLastSubmittedLocation(Double lat,Double lon){
    	this.lastSubmittedLocation = getGeoPointFromLatLon(lat,lon);
    }
    
    public GeoPoint getLastSubmittedLocation(){
    	return this.lastSubmittedLocation;
    }
    
    public Score getPendingScoreObj() {
		return pendingScoreObj;
	}

	public void setPendingScoreObj(Score pendingScoreObj) {
		this.pendingScoreObj = pendingScoreObj;
	}
    
    private String lastScoreSubmitPlace = null;
    
    public void setLastScoreSubmitPlace(String placeOfCheckin){
    	this.lastScoreSubmitPlace = placeOfCheckin;
    }
    
    public String getLastScoreSubmitPlace(){
    	return this.lastScoreSubmitPlace;
    }
   
    /**
     * Scales degrees by one million and truncates toward zero with intValue: 12.3456789 becomes
     * 12345678.9 and then 12345678, and -0.5000005 becomes -500000. Digits beyond microdegrees are
     * lost when getScoresFromDB divides back.
     */
    private GeoPoint getGeoPointFromLatLon(Double lat,Double lon){
    	Double lon_E6 = (lon * 1E6);
		Double lat_E6 = (lat * 1E6);
		
		return new GeoPoint(lat_E6.intValue(),lon_E6.intValue());		
    }
	
	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static Belnelor getInstance() {
		if (instance == null) {
			synchronized (Belnelor.class) {
				if (instance == null) {
					instance = new Belnelor();
				}
			}
		}
		return instance;
	}
	
	/*
	 * Set the com.belnelor.BelnelorDelegate that will receive message on challenges
	 * @param delegate The reference to the object that implements the com.belnelor.BelnelorDelegate interface
	 *                 To remove the callbacks pass null.  
	 */
	public void setDelegate(BelnelorDelegate delegate) {
		mDelegate = delegate;
	}
	
	/*
	 * Return the current set  instance of com.belnelor.BelnelorDelegate
	 * @return The current set instance of com.belnelor.BelnelorDelegate
	 */
	public BelnelorDelegate getDelegate()
	{
		return mDelegate;
	}
	
	/**
	 * To show the belnelor screen starting from a particular tab
	 * @param tabIndex 1 leads to chats, 2 leads to profile, 3 leads to leaderboard
	 */
	public void show(int tabIndex) {		
		show(tabIndex,null,null,0);		
	}
	
	/**
	 * To show the belnelor screen starting from a particular tab
	 * @param tabIndex 1 leads to chats, 2 leads to profile, 3 leads to leaderboard
	 * @param DialogIntent Kind of popup to show over the leaderboard; only used when title and message are given.
	 */	
	public void show(int tabIndex,String extraTitle,String extraMsg,int DialogIntent) {		
		Context context = getContext();
		// Callers such as the bar handler and showLeaderboard put a "source" into flurryParams
		// before calling, and tracking sends that value and then clears the map.
		trackFlurryEvent("BelnelorStart",flurryParams);	
		
		Intent belnelor = new Intent(context, afkag.class);
		belnelor.putExtra("tabIndex", tabIndex );
		// The dialog extras are added only when both title and message are non-null, so show(int)
		// opens the tab with no popup.
		if(extraTitle!=null && extraMsg!=null){
			belnelor.putExtra("title", extraTitle );
			belnelor.putExtra("message", extraMsg );					
			belnelor.putExtra("dialogIntent", DialogIntent );
		}
		// REORDER_TO_FRONT brings an already running screen to the front instead of stacking a
		// second copy.
		belnelor.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(belnelor);
	}
	
	public void setTestMode(Boolean isTesting){
		BelnelorConstants.setTestMode(isTesting);
	}

	/**
	 * Browser mode makes addBelnelorBar inflate the layout without a leaderboard button and makes
	 * the logo open chats instead of the leaderboard.
	 */
	public void setIsBrowserApp(Boolean isBrowserApp,String baseUrl){
		BelnelorConstants.setBrowserMode(isBrowserApp);		
	}
	
	/**
	 * @param context Context of the calling activity from which the belnelor UI is to be used.
	 * @param isTesting True if in testing environment , false if in LIVE environment
	 */
	public void init(String DevGameID,Context context,Boolean isTesting){
			// Passes a null view, so no in-game bar is attached.
			initUI(DevGameID,null,context,isTesting);
	}
	
	
	/**
	 * @param view Optional, pass the view if you want the game bar to popup once the belnelor game comes to foreground. Pass null as value if you don't want to use a appbar . 
	 * @param context Context of the calling activity from which the belnelor UI is to be used.
	 * @param isTesting True if in testing environment , false if in LIVE environment
	 */
	public void initUI(View view,Context context,Boolean isTesting){	
		// Uses game id "1" for hosts that do not pass their own.
		initUI("1",view,context,isTesting);
	}
	
	/**
	 * Copies only when the old store holds the player-id key. Boolean, float, int, long and string
	 * values are copied, and other value types are skipped. An old value overwrites a key of the
	 * same name already in the new store. The old store is cleared only after the new commit
	 * succeeds, so a failed write leaves the data in place for the next init to retry.
	 */
	private void checkLegacyPreferences(){
		// Move preferences from the legacy store to the current one
		SharedPreferences oldsettings = getContext().getSharedPreferences("com.selvevel.afkag", Context.MODE_PRIVATE);
		SharedPreferences newsettings = getContext().getSharedPreferences("com.belnelor", Context.MODE_PRIVATE);
		if(oldsettings.contains(BelnelorConstants.PREF_BELNELOR_ID)){			
			SharedPreferences.Editor oldEditor = oldsettings.edit();			
			SharedPreferences.Editor newEditor = newsettings.edit();
			Map<String,?> keys = oldsettings.getAll();
			for(Map.Entry<String,?> entry : keys.entrySet()){
			     Object v = entry.getValue();
			     String key = entry.getKey();
			     if(v instanceof Boolean)
			          newEditor.putBoolean(key, ((Boolean)v).booleanValue());
			     else if(v instanceof Float)
			    	  newEditor.putFloat(key, ((Float)v).floatValue());
			     else if(v instanceof Integer)
			    	  newEditor.putInt(key, ((Integer)v).intValue());
			     else if(v instanceof Long)
			    	  newEditor.putLong(key, ((Long)v).longValue());
			     else if(v instanceof String)
			    	  newEditor.putString(key, ((String)v));
			     else
			    	 continue;
			}
			if(newEditor.commit()){
				oldEditor.clear();
				oldEditor.commit();
			}
		}
	}
	
	/**
	 * @param view Optional, pass the view if you want the game bar to popup once the belnelor game comes to foreground. Pass null as value if you don't want to use a appbar . 
	 * @param context Context of the calling activity from which the belnelor UI is to be used.
	 * @param isTesting True if in testing environment , false if in LIVE environment
	 */
	public void initUI(String DevGameID,View view,Context context,Boolean isTesting){	
		Log.i("Belnelor", "Called initUI ");
		// Test mode is set first so that every request built below targets the chosen environment.
		BelnelorConstants.setTestMode(isTesting);
		// gameId and the context must be set before initLocationManager, which reads mContext, and
		// before initGame, which sends gameId and reads preferences.
		gameId = DevGameID;
		this.setContext(context);
		initLocationManager();			
		//To make sure database is initialized
		SQLiteDatabase db = new JabberoidDbConnector(getContext()).getWritableDatabase();		
		db.close();
		// The context is cast to Activity here, so initUI must be given an Activity.
		BelnelorAnalytics.getInstance().startSession((Activity) context);
		trackFlurryEvent("GameStart");
		checkLegacyPreferences();
		// The cookie store is attached before initGame posts, so the init reply and later
		// authenticateUser calls store their cookies in it; the client is static, so all requests
		// share these cookies.
		myCookieStore = new PersistentCookieStore(context.getApplicationContext());
		httpClient.setCookieStore(myCookieStore);		
		addBelnelorBar(view);
		initGame();
	}
	
	
	/**
	 * The view is inflated into as a ViewGroup, so it must be one. One handler serves every
	 * button, sets a source for analytics and opens the matching tab. The bar starts hidden until
	 * showBelnelorBar. uiBar is assigned even when view is null, so a call with null detaches any
	 * earlier bar.
	 */
	public void addBelnelorBar(View view){
		if(view != null) {
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			if(BelnelorConstants.IS_BROWSER_APP)
				mInflater.inflate(getParcelManager().getIdentifier("belnelor_ingame_noleaderboard", "layout", false),(ViewGroup)view);
			else
				mInflater.inflate(getParcelManager().getIdentifier("belnelor_ingame", "layout", false),(ViewGroup)view);
			
			View.OnClickListener handler = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cleared first so that a source left from an earlier event is not sent with
					// this one.
					flurryParams.clear();
					if(v.getId()==getParcelManager().getItemId("button1")){
						flurryParams.put("source","GameTab-Chat");
						show(1);
					}
					else if(v.getId()==getParcelManager().getItemId("button2")){
						flurryParams.put("source","GameTab-Profile");
						show(2);
					}else if(v.getId()==getParcelManager().getItemId("button3")){
						flurryParams.put("source","GameTab-Leaders");
						show(3);
					}else{
						flurryParams.put("source","GameTab-Logo");
						if(BelnelorConstants.IS_BROWSER_APP)
							show(1);
						else
							show(3);
					}
				}
			};
			view.findViewById(getParcelManager().getItemId("button1")).setOnClickListener(handler);
			view.findViewById(getParcelManager().getItemId("button2")).setOnClickListener(handler);		
			view.findViewById(getParcelManager().getItemId("belnelorCup")).setOnClickListener(handler);
			// button3 is wired only outside browser mode, matching the layout inflated above.
			if(!BelnelorConstants.IS_BROWSER_APP)
				view.findViewById(getParcelManager().getItemId("button3")).setOnClickListener(handler);
			
			view.setVisibility(View.GONE);

		}
		this.uiBar = view;
	}
	
	/**
	 * Static, and assigned only by initUI; updateUser clears it, so initUI must run before
	 * updateUser.
	 */
	static PersistentCookieStore myCookieStore;
	static AsyncHttpClient httpClient = new AsyncHttpClient();
		
	/**
	 * Sends the same init-game fields as initGame but with blank credentials and type member, as a
	 * GET, and leaves the reply to the caller's handler.
	 */
	public void reInitUser(JsonHttpResponseHandler responseHandler){
		RequestParams request = new RequestParams();
		request.put("game_id", gameId );
		request.put("device_id",getDeviceId());
		request.put("username", "");
		request.put("password", "");
		request.put("user_id", "");
		request.put("utype", "member");
		
		Log.i("Belnelor", "Calling INIT GAME" + BelnelorConstants.INIT_GAME_URL + request.toString());
		
		httpClient.get(BelnelorConstants.INIT_GAME_URL, request, responseHandler);							
	}	
	
	/**
	 * Reads the stored credentials, with empty defaults and type member, and posts them with the
	 * device id. The reply then updates the game name, the game modes and the stored user, in that
	 * order.
	 */
	public void initGame(){
		final SharedPreferences settings = getContext().getSharedPreferences("com.belnelor", Context.MODE_PRIVATE);		
		String username = settings.getString(BelnelorConstants.PREF_BELNELOR_ID, "");
		String password = settings.getString(BelnelorConstants.PREF_PASSWORD, "");
		String playerId = settings.getString(BelnelorConstants.PREF_PLAYER_ID, "");
		String userType = settings.getString(BelnelorConstants.PREF_USER_TYPE, "member");
		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject resultObj) {								
				Log.i("Belnelor", "INIT Game Result");
				try {										
					// Every getString throws on a missing key, and the catch below then skips all
					// later steps; a missing "game_modes", for example, leaves the stored user
					// unchanged.
					JSONObject jsonObj = resultObj.getJSONObject("result");
					String username = jsonObj.getString("username");
					String password = jsonObj.getString("password");
					String user_id = jsonObj.getString("id");
					String userType = jsonObj.getString("utype");
					String gameName = jsonObj.getString("game_name");
					if(gameName!=null)
						setGameName(gameName);					
					updateGameModeData(jsonObj.getJSONArray("game_modes"));
					// Persists the server's user. That call may authenticate, and authentication
					// fills the analytics age and gender.
					updateUser(Belnelor.this.getContext(),user_id,username,password,userType);
					// Only hideIntro sets this flag, so until it runs every successful init opens
					// the login screen; the cast requires the context to be an Activity.
					boolean shown = Belnelor.this.getContext().getSharedPreferences("com.belnelor", Context.MODE_PRIVATE).getBoolean("prefAllowBelnelorKey", false);
					if(!shown){
						Intent login = new Intent(Belnelor.this.getContext(), LoginActivity.class);						
		 				 ((Activity)Belnelor.this.getContext()).startActivityForResult(login, 1);
					}
				} catch (JSONException e) {															
					e.printStackTrace();
				}									
			}
			
			@Override			
			public void onFailure(Throwable error) {										
				Log.i("Belnelor", "INIT Game Result Failed");
			}
			
			@Override
			public void onFinish() {
				Log.i("Belnelor", "INIT Game Result Finished");						
				super.onFinish();
			}
		};
		
		RequestParams request = new RequestParams();
		request.put("game_id", gameId );
		request.put("device_id",getDeviceId());
		request.put("username", username);
		request.put("password", password);
		request.put("user_id", playerId);
		request.put("utype", userType);
		
		Log.i("Belnelor", "Calling INIT GAME");
		
		httpClient.post(BelnelorConstants.INIT_GAME_URL, request, responseHandler);					
	}
	
	/**
	 * Keyed by mode id for game "1" and by mode name for any other game; the map is never cleared.
	 */
	public HashMap<String, String> availableGameModes = new HashMap<String, String>();
	
	/**
	 * Each array element is itself an array whose first object describes a mode. For example,
	 * [[{"id":"3","mode_name":"Classic","mode_display_name":"Classic Mode"}]] adds "3"→"Classic"
	 * for game "1" and "Classic"→"Classic Mode" otherwise. A repeated key overwrites the earlier
	 * entry.
	 */
	protected void updateGameModeData(JSONArray modeArray) throws JSONException {
		Log.i("Belnelor", modeArray.toString());		
		int length = modeArray.length();
		for(int index = 0; index <length; index++){
			JSONArray array = modeArray.getJSONArray(index);
			JSONObject modeData = array.getJSONObject(0);
			if(getGameId().equalsIgnoreCase("1"))
				availableGameModes.put(modeData.getString("id"), modeData.getString("mode_name"));
			else
				availableGameModes.put(modeData.getString("mode_name"),modeData.getString("mode_display_name") );
		}
	}
	
	
	public void initLocationManager() {
		// The listener of an earlier call stops, so that listeners don't pile up
		if(locationListener != null)
			locationManager.removeUpdates(locationListener);
		// Acquire reference to the LocationManager				
		locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        // Define a listener that responds to location updates
		locationListener = new LocationListener() {		
	        public void onLocationChanged(Location location) {
	          // Called when a new location is found by one of the registered providers.	          
	          Log.i("Belnelor", "[Belnelor] Location has changed to :" + location);
	          // Only a reading that BelnelorUtils.isBetterLocation prefers over the current one
	          // replaces it.
	          if(BelnelorUtils.isBetterLocation(location, currentBestLocation))
	        	  currentBestLocation = location;	          	    	  
	        }
	
	        public void onStatusChanged(String provider, int status, Bundle extras) {
	        	Log.i("Belnelor", "[Belnelor] Location status changed :" + provider);
	        }
	
	        public void onProviderEnabled(String provider) {}
	
	        public void onProviderDisabled(String provider) {}
	      };
	      
	      // Register the listener with the Location Manager to receive location updates
	      locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 50, locationListener);
	      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 50, locationListener);
	      locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 20000, 50, locationListener);	      	      	  	      
	      
	      //Finding the last best location
	      List<String> providers = locationManager.getProviders(true);
	      // The scan runs from the last enabled provider to the first and takes the first non-null
	      // reading, so the list order decides which one wins, not accuracy or age. If all are
	      // null, the earlier value stays.
	      for(int i=providers.size()-1; i>=0; i--){
	    	  Location lastKnown = locationManager.getLastKnownLocation(providers.get(i));
	    	  if(lastKnown != null){
	    		  currentBestLocation = lastKnown;
	    		  break;
	    	  }
	      }
	}
	
	/**
	 * Acts only when the bar is not already visible, so repeated calls neither replay the
	 * animation nor track the event again. The animation starts the bar 60 pixels below its place
	 * and slides it up over 500 ms.
	 */
	public void showBelnelorBar(){
		if(uiBar!=null && uiBar.getVisibility() != View.VISIBLE){
			trackFlurryEvent("Show GameBar");
			uiBar.setVisibility(View.VISIBLE);
			TranslateAnimation a = new TranslateAnimation(0,0,60.0f,0.0f);
			a.setDuration(500);
			uiBar.startAnimation(a);
		}		 
	}

	/**
	 * Unlike showBelnelorBar, this tracks the event even when the bar is already hidden.
	 */
	public void hideBelnelorBar(){
		if(uiBar!=null){
			trackFlurryEvent("Hide GameBar");
			uiBar.setVisibility(View.GONE);
		}
	}
	
	public void showLeadersMap(){
		show(3);		
	}
	
	/**
	 * Tags the opening as coming from score submission before showing the leaderboard tab.
	 */
	public void showLeaderboard(){
		flurryParams.clear();
		flurryParams.put("source","ScoreSubmission");
		show(3);		
	}
	
	/**
	 * Outside challenge mode it only records the score and mode for doScoreCheckin. In challenge
	 * mode the challenge's mode replaces gameMode, and the challenge username picks the path. With
	 * an empty username, a score of 0 shows the uncaptured-loss dialog (intent 2) and a positive
	 * score is copied into the challenge object and resent through submitPendingScore. A non-empty
	 * or null username, or a negative score, goes to submitChallengeScore.
	 */
	public void updateScore(long scoreValue, String gameMode){           		
		if(isChallengeModeActive() && challengeObj!=null){
			tempGameScore = scoreValue;
			tempGameMode = challengeObj.mode_id;
			if(tempGameScore==0 && challengeObj.username!=null && challengeObj.username.equalsIgnoreCase("")){
				Resources res = getContext().getResources();
				String title = res.getString(getParcelManager().getIdentifier("challengeLostTitleUncaptured", "string"));
				String message = res.getString(getParcelManager().getIdentifier("challengeLostMessageUncaptured", "string"),challengeObj.place_name);
				String placeOfCheckin = challengeObj.place_name;				
				Belnelor.getInstance().showLeaderBoard(title, message,placeOfCheckin,true,2);
			}else if(tempGameScore > 0 && challengeObj.username!=null && challengeObj.username.equalsIgnoreCase("")){				
				challengeObj.score = Long.toString(tempGameScore);				
				setPendingScoreObj(challengeObj);
				submitPendingScore(getContext());
			}else{
				submitChallengeScore(scoreValue);
			}
		}else{			
			tempGameScore = scoreValue;
			tempGameMode = gameMode;
		}
	}
	
	/**
	 * -1 means submitScore has already sent this score. A positive score opens the check-in screen
	 * with the score and mode. Negative values other than -1 do nothing.
	 */
	public void doScoreCheckin(){
		if (tempGameScore == -1)
			showErrorDialog("Oops!", "You have already checked in this score.");
		else if (tempGameScore == 0)
			showErrorDialog("Oops!", "You cannot checkin this score.");
		else if (tempGameScore > 0) {
			Intent i = new Intent(getContext(),ScoreCheckinActivity.class);
			// NEW_TASK lets the screen start even when the stored context is not an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("score", tempGameScore);
			i.putExtra("gameMode", tempGameMode);
			getContext().startActivity(i);
		}
	}
	
	/**
	 * Posts the credentials with the current user type. On success, reads the age and gender
	 * cookies the persistent store holds, each defaulting to "unknown", and passes them to
	 * updateFlurryDetails only when the store has any cookies. A failure is ignored.
	 */
	public void authenticateUser(final String username, final String password, final String userId){

		RequestParams request = new RequestParams();
		request.put("player_id", userId);
		request.put("username", username);
		request.put("password", password);
		request.put("utype", getUserType());
		
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){			
			
			@Override
			public void onSuccess(String arg0) {
				//if login is successfull update flurry parameters
				String age = "unknown";
				String gender = "unknown";
				if(myCookieStore!=null && !myCookieStore.getCookies().isEmpty()){
					for(Cookie c:myCookieStore.getCookies()){											
						Log.i("Belnelor","cookie name " + c.getName());
						if(c.getName().equalsIgnoreCase("age"))
							age = c.getValue();
						else if(c.getName().equalsIgnoreCase("gender"))
							gender = c.getValue();
					}
					updateFlurryDetails(age,gender);
				}
			}
			
			@Override
			public void onFailure(Throwable arg0) {}						
		};
		
		httpClient.post(BelnelorConstants.AUTHENTICATE_URL, request, responseHandler);		
	}
	
	public void submitScore(long scoreValue,String gameMode,String lat,String lon,String place_id,String place_ref,String place_name,AsyncHttpResponseHandler responseHandler){
		submitScore(scoreValue, gameMode, lat, lon, place_id, place_ref,place_name, responseHandler, null);
	}
	
	/**
	 * Sets tempGameScore to -1 first, so doScoreCheckin treats this score as already checked in.
	 * The request's place_ref field carries the place_id argument; the place_ref argument only
	 * decides whether doGoogleCheckin runs.
	 */
	public void submitScore(long scoreValue,String gameMode,String lat,String lon,String place_id,String place_ref,String place_name,AsyncHttpResponseHandler responseHandler, Context context){				
		tempGameScore = -1;	
		RequestParams request = new RequestParams();
		request.put("score", Long.toString(scoreValue));
		request.put("mode_id",gameMode);
		request.put("player_id",userId);
		request.put("latitude",lat);
		request.put("longitude", lon);
		request.put("place_ref", place_id);
		request.put("place_name", place_name);
		request.put("game_id", gameId);
		request.put("utype", getUserType());
				
		// The challenge fields are added only for a running challenge that has a non-empty
		// username; challenges with an empty username are sent as plain scores.
		if(challengeObj!=null && isChallengeMode 
				&& challengeObj.username!=null && !challengeObj.username.equalsIgnoreCase("")){
			request.put("challenge", "true");
			request.put("challenge_id", challengeObj.id);
		}
		
		// Guests get a copy of the score kept as pendingScoreObj with an empty username, so it can
		// be resent later. Any other user type clears a pending score.
		if(usertype.equalsIgnoreCase(BelnelorConstants.USER_TYPE_GUEST)){
			this.pendingScoreObj = new Score();
			pendingScoreObj.distance = "";
			pendingScoreObj.id = "";
			pendingScoreObj.latitude = lat;
			pendingScoreObj.location = "";
			pendingScoreObj.longitude = lon;
			pendingScoreObj.mode_id = gameMode;
			pendingScoreObj.place_name = place_name;
			pendingScoreObj.place_ref = place_id;
			pendingScoreObj.score = Long.toString(scoreValue);
			pendingScoreObj.user_id = userId;
			pendingScoreObj.username = "";
		}else{
			this.pendingScoreObj = null;
		}
		
		Log.i("Belnelor","[ScoreActivity] Score Submission " + request.toString());		
		httpClient.post(BelnelorConstants.SCORE_SUBMIT_URL, request, responseHandler);				
		// The coordinates go through parseDouble after the request is already sent, so a
		// non-numeric value throws here without stopping the upload.
		if(lat!=null && lon!=null){
			setLastSubmittedLocation(Double.parseDouble(lat), Double.parseDouble(lon));
			setLastSubmittedPlace(place_id);
		}
				
		if(place_ref!=null)
			doGoogleCheckin(place_ref);
	}
	
	public void doGoogleCheckin(String ref){
				
	}

	/**
	 * Needs pendingScoreObj to be set. It resends that score with a null place_ref, so no Google
	 * check-in runs again. submitScore then keeps a fresh pending copy for guests and clears it
	 * for other user types.
	 */
	public void submitPendingScore(final Context context){
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(){
    		@Override
    		public void onSuccess(JSONObject jsonObj) {
    			Log.i("Belnelor", "Pending Submission Success");
    			Resources res = context.getResources();
    			try {
    				JSONObject resultObj = jsonObj.getJSONObject("result");
    				Log.i("Belnelor", "Pending Submission Success" + resultObj.toString());
    				String title,message,placeOfCheckin;
    				title = res.getString(getParcelManager().getIdentifier("flagLostTitle", "string"));
    				placeOfCheckin = resultObj.getString("place_name");
    				message = res.getString(getParcelManager().getIdentifier("flagLostMessage", "string"),placeOfCheckin);
    				// The dialog starts as flag lost (intent 0). A guest whose submission failed
    				// gets a sign-up prompt (intent 4), and a new leader gets the flag-won dialog
    				// (intent 3).
    				int dialogintent = 0;
    				if(Belnelor.getInstance().getUserType().equalsIgnoreCase(BelnelorConstants.USER_TYPE_GUEST) 
    						&& resultObj.getString("success").equalsIgnoreCase("false")){    					
    					dialogintent = 4;
    					title = "Sign up!";
    					message = "You failed to hoist flag @ " + placeOfCheckin + " .Sign up to get more Flags";
    				}else if(resultObj.getString("leader").equals("true")){    						
    					dialogintent = 3;
    					title = res.getString(getParcelManager().getIdentifier("flagWonTitle", "string"));
    					message = res.getString(getParcelManager().getIdentifier("flagWonMessage", "string"),placeOfCheckin);
    				}
    				Belnelor.getInstance().showLeaderBoard(title, message,placeOfCheckin,true,dialogintent);
    			} catch (JSONException e) {
    				Belnelor.getInstance().showLeaderboard();
    				e.printStackTrace();						
    			}
    		}
    		@Override
    		public void onFailure(Throwable error) {
    			error.printStackTrace();
    			Belnelor.getInstance().showLeaderboard();
    		}
    	};
    	
		submitScore(Long.parseLong(pendingScoreObj.score),pendingScoreObj.mode_id, pendingScoreObj.latitude, pendingScoreObj.longitude,pendingScoreObj.place_ref,null,pendingScoreObj.place_name,responseHandler);	
	}
	
	/**
	 * Sends the score against the challenge's mode, coordinates and place, so challengeObj must be
	 * set. The reply picks the dialog: challenge lost (intent 2) by default, a sign-up prompt for
	 * a guest whose submission failed (intent 4), or challenge won (intent 1) when the player is
	 * now leader.
	 */
	public void submitChallengeScore(long scoreValue){
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(){
    		@Override
    		public void onSuccess(JSONObject resultObj) {    			
    			String isLeader = "false";
    			try {
    				JSONObject jsonObj = resultObj.getJSONObject("result"); 
    				Resources res = Belnelor.this.getContext().getResources();
    				String title = res.getString(getParcelManager().getIdentifier("challengeLostTitle", "string"));
    				String message = res.getString(getParcelManager().getIdentifier("challengeLostMessage", "string"), jsonObj.getString("old_leader"));
    				String placeOfCheckin = jsonObj.getString("place_name");    				    				
    				int dialogintent = 2;
    				if(jsonObj.getString("success").equalsIgnoreCase("false") 
    						&& usertype.equalsIgnoreCase(BelnelorConstants.USER_TYPE_GUEST)){
    					dialogintent = 4;
    					title = "Sign up!";
    					message = res.getString(getParcelManager().getIdentifier("guest_warning_leader", "string"),placeOfCheckin);
    				}else{					
	    				isLeader = jsonObj.getString("leader");						
						if(isLeader.equals("true")){    						
							dialogintent = 1;
	    					title = Belnelor.this.getContext().getResources().getString(getParcelManager().getIdentifier("challengeWonTitle", "string"));
	    					message = Belnelor.this.getContext().getResources().getString(getParcelManager().getIdentifier("challengeWonMessage", "string"), jsonObj.getString("old_leader"));
	    				}
    				}
    				Belnelor.getInstance().showLeaderBoard(title, message,placeOfCheckin,true,dialogintent);
    			} catch (JSONException e) {
    				Belnelor.getInstance().showLeaderboard();
    				e.printStackTrace();						
    			}    			
    			// The challenge is cleared only on a win. After a loss or a parse error it stays
    			// active, and the next updateScore submits against it again.
    			if(isLeader.equals("true")){
    				isChallengeMode = false;
    				challengeObj = null;
    			}
    		}
    		@Override
    		public void onFailure(Throwable error) {
    			error.printStackTrace();
    			Belnelor.getInstance().showLeaderboard();
    		}
    	};
    	
    	submitScore(scoreValue, challengeObj.mode_id, challengeObj.latitude, challengeObj.longitude, challengeObj.place_ref, null, challengeObj.place_name, responseHandler);
	}
	
	/**
	 * Drops the nearby flag for this one request; getScoresFromDB restores it afterwards.
	 */
	public void getAllScoresFromDB(String mode_id,AsyncHttpResponseHandler responseHandler) {
		doGetNearby = false;
		getScoresFromDB(mode_id, responseHandler);
	}
	
	/**
	 * Asks for the scores inside the viewport given by the top-left and bottom-right strings at
	 * the given zoom, always with nearby set, centered on the current best location.
	 */
	public void updateScoresFromDB(String mode_id,String tl,String br,int zoom_level,AsyncHttpResponseHandler responseHandler) {									
		RequestParams request = new RequestParams();
		request.put("player_id", userId);
		request.put("game_id",gameId);
		request.put("mode_id",mode_id);
		request.put("utype",getUserType());
		request.put("latitude", Double.toString(getCurrentBestLocation().getLatitude()));
		request.put("longitude", Double.toString(getCurrentBestLocation().getLongitude()));
		request.put("top_left", tl);
	    request.put("bottom_right", br);
	    request.put("nearby", "true");
	    request.put("show_avatar", "true");
	    request.put("zoom",Integer.toString(zoom_level));		
	    Log.i("Belnelor" , "[Belnelor] Leaderboard Request " + request.toString());							
		httpClient.post(BelnelorConstants.LEADERBOARD_URL, request, responseHandler);		
	}
	
	/**
	 * Centers the request on the last submitted score once, then on the current best location. A
	 * stored point of 12345678 microdegrees is sent as 12.345678.
	 */
	public void getScoresFromDB(String mode_id,AsyncHttpResponseHandler responseHandler) {
		RequestParams request = new RequestParams();
		request.put("player_id", userId);
		request.put("utype", getUserType());
		request.put("game_id", gameId);
		request.put("mode_id",mode_id);
		request.put("show_avatar", "true");
		if(lastSubmittedLocation != null) {
			request.put("latitude",Double.toString(lastSubmittedLocation.getLatitudeE6() / 1E6));
			request.put("longitude", Double.toString(lastSubmittedLocation.getLongitudeE6() / 1E6));
			lastSubmittedLocation = null;
		}else{				
			request.put("latitude", Double.toString(getCurrentBestLocation().getLatitude()));
			request.put("longitude", Double.toString(getCurrentBestLocation().getLongitude()));	
		}
		if(!doGetNearby){
			doGetNearby = true;
		}else{
			request.put("nearby", "true");
		}
		
		request.put("show_uncaptured", "true");
								
		Log.i("Belnelor" , "[Belnelor] Leaderboard Request " + request.toString());							
		httpClient.post(BelnelorConstants.LEADERBOARD_URL, request, responseHandler);		
	}
	
	/**
	 * Sends a GET with the current best location, game id and mode; the reply goes to the caller's
	 * handler.
	 */
	public void getNearbyPlaces(String gameMode,AsyncHttpResponseHandler responseHandler,Context context) {
		RequestParams request = new RequestParams();
		request.put("latitude", Double.toString(getCurrentBestLocation().getLatitude()));
		request.put("longitude", Double.toString(getCurrentBestLocation().getLongitude()));
		request.put("game_id", gameId);
		request.put("mode_id", gameMode);								
		httpClient.get(BelnelorConstants.GAME_DATA_URL, request, responseHandler);				
	}
	
	public void onSubmitScoreSuccess(){
		Toast.makeText(getContext(), "Score Submitted",Toast.LENGTH_SHORT).show();	
	}
	
	/**
	 * Returns {latitude, longitude} from the first non-null last-known reading, scanning providers
	 * from last to first, or {0.0, 0.0} when none has a reading.
	 */
	private double[] getGPS() {	    
	    LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE); 
	    List<String> providers = lm.getProviders(true);
	    Location l = null;
	 
	    for (int i=providers.size()-1; i>=0; i--) {
	            l = lm.getLastKnownLocation(providers.get(i));
	            if (l != null) break;
	    }

	    double[] gps = new double[2];
	    if (l != null) {
	            gps[0] = l.getLatitude();
	            gps[1] = l.getLongitude();
	    }
	    return gps;
	}
	   
	/**
	 * Reads "playerId" from the default preferences, not from the "com.belnelor" file that
	 * updateUser writes. NEW_TASK is needed because it starts the login screen from the
	 * application context.
	 */
	public void checkUser(){
		Context context = getContext().getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String username = prefs.getString("playerId", "");
		if("".equals(username)){
			Intent i = new Intent(context, LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);			
		}			
	}
	
	/**
	 * Older signature; the user type defaults to member.
	 */
	public void updateUser(Context c, String newUserId, String newusername,String password){
		Log.i("Belnelor", "Leagcy UpdateUser called");
		updateUser(c, newUserId, newusername, password, "member");
	}
	
	/**
	 * Persists the user before updating the in-memory fields. Authentication runs only when
	 * username, password and id are all non-empty; otherwise the shared cookies are cleared, so a
	 * guest with an empty password, for example, keeps no session cookies.
	 */
	public void updateUser(Context c, String newUserId, String newusername,String password,String userType){
		SharedPreferences prefs = c.getSharedPreferences("com.belnelor", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(BelnelorConstants.PREF_BELNELOR_ID, newusername);
		editor.putString(BelnelorConstants.PREF_PASSWORD, password);
		editor.putString(BelnelorConstants.PREF_PLAYER_ID, newUserId);
		editor.putString(BelnelorConstants.PREF_USER_TYPE, userType);
		editor.commit();
		
		userId = newUserId;
		this.username = newusername;
		setUserType(userType);
		if(newusername.length() > 0 && password.length() > 0 && userId.length() >0){			
			Belnelor.getInstance().authenticateUser(newusername, password, userId);
		}else{           			
			myCookieStore.clear();	
		}
	}
	
	public void cancelAllRequests(Context applicationContext){
		
	}

	/**
	 * Records the place so the leaderboard screen can read it through getLastScoreSubmitPlace.
	 * dialogintent is passed through to the screen's dialogIntent extra.
	 */
	public void showLeaderBoard(String title,String message,String placeOfCheckin,boolean fromScoreCheckin,int dialogintent){
		Belnelor.getInstance().setLastScoreSubmitPlace(placeOfCheckin);	
		flurryParams.clear();
		flurryParams.put("source","ScoreSubmission");
		show(3,title,message,dialogintent);
	}
	
	/**
	 * Set by initChallenge and setChallengeObject. It is cleared by resetChallenge,
	 * clearChallenge, a won challenge and the No thanks choice of promptSignup.
	 */
	private boolean isChallengeMode = false;
	private Score challengeObj = null;
		
	
	/**
	 * Keeps the caller's Score object itself and rewrites its place name with HTML markup
	 * stripped. Challenge mode is switched on before the score is parsed, so a non-numeric score
	 * throws with the mode already active. The delegate, if set, is asked to start a game at that
	 * score and mode.
	 */
	public void initChallenge(Score score){
		isChallengeMode = true;
		challengeObj = score;
		challengeObj.place_name = Html.fromHtml(score.place_name).toString();
		long scoreValue = Long.parseLong(score.score);
		String mode_id = score.mode_id;
		if(mDelegate!=null)
			mDelegate.startChallenge(scoreValue, mode_id);
	}
	
	public Score getChallengeScoreObject(){
		return challengeObj;
	}

	public boolean isChallengeModeActive(){				
		return isChallengeMode;
	}
	
	public void resetChallenge(){
		isChallengeMode = false;
		challengeObj = null;		
	}
	
	public void getNeighbours(AsyncHttpResponseHandler responseHandler){
		RequestParams request = new RequestParams();
		request.put("player_id", getUserId());
		request.put("utype", getUserType());
		request.put("latitude",Double.toString(getCurrentBestLocation().getLatitude()));
		request.put("longitude", Double.toString(getCurrentBestLocation().getLongitude()));					
		Log.i("Belnelor","[Belnelor - getNeighbours] URL:"+ BelnelorConstants.NEIGHBOURS_URL);
		Log.i("Belnelor","[Belnelor - getNeighbours] request:"+ request);
		httpClient.get(BelnelorConstants.NEIGHBOURS_URL, request, responseHandler);
	}
	
	/**
	 * Checks the field rather than calling getCurrentBestLocation, so nothing is sent before a
	 * reading arrives or the default fallback has been created.
	 */
	public void updateLocation(AsyncHttpResponseHandler responseHandler) {		
		if(currentBestLocation!=null){
			RequestParams request = new RequestParams();
			request.put("player_id", getUserId());							
			request.put("latitude",Double.toString(getCurrentBestLocation().getLatitude()));
			request.put("longitude", Double.toString(getCurrentBestLocation().getLongitude()));
			//We send only player id , latitude , longitude and the utype of the user .
			request.put("utype", getUserType());					
			
			Log.i("Belnelor","[Belnelor - updateLocationAtServer URL:"+ BelnelorConstants.UPDATE_LOCATION_URL);
			Log.i("Belnelor","[Belnelor - updateLocationAtServer request:"+ request);
			httpClient.get(BelnelorConstants.UPDATE_LOCATION_URL, request, responseHandler);				
		}else{
			Log.i("Belnelor","[Belnelor - updateLocation has no data to send.");
		}
	}
	
	/**
	 * Runs on the UI thread so it can be called from any thread; the context must be an Activity.
	 */
	private void showErrorDialog(final String title, final String message){
		((Activity)getContext()).runOnUiThread(new Runnable() {
			public void run() {				
				com.belnelor.view.dialog.BelnelorDialog.Builder customBuilder = new com.belnelor.view.dialog.BelnelorDialog.Builder(getContext());
				customBuilder.setTitle(title)
						.setMessage(message)
						.setPositiveButton("Okay",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int which) {
										dialog.dismiss();
									}
								});
				Dialog dialog = customBuilder.create();
				dialog.setCancelable(true);
				dialog.show();
			}
		});
	}
	
	/**
	 * Public and shared: callers put a "source" here before show, and each tracked event empties
	 * it.
	 */
	public Map<String, String> flurryParams = new HashMap<String,String>();
	private void trackFlurryEvent(String eventName) {
		trackFlurryEvent(eventName,null);
	}	
	
	
	/**
	 * Age is parsed as an int, so a non-numeric value throws. Gender maps male or boy to 1 and
	 * female or girl to 0, and any other known value is sent as -1. The user id is set every time.
	 */
	private void updateFlurryDetails(String str_age,String str_gender){
		byte gender = -1;
		if(!str_age.equalsIgnoreCase("unknown")) FlurryAgent.setAge(Integer.parseInt(str_age));
		if(!str_gender.equalsIgnoreCase("unknown")) { 
			if(str_gender.equalsIgnoreCase("male") || str_gender.equalsIgnoreCase("boy")) gender = 1; 
			else if(str_gender.equalsIgnoreCase("female") || str_gender.equalsIgnoreCase("girl")) gender = 0;			
			FlurryAgent.setGender(gender);
		}
		FlurryAgent.setUserId(getUserId());
	}
	
	/**
	 * @param eventName name of the event that is to be sent to flurry
	 * @param args extra parameters describing the event
	 */
	private void trackFlurryEvent(String eventName,Map<String, String> args){			
		BelnelorAnalytics.getInstance().trackEvent(eventName,args);		
		flurryParams.clear();
	}
	
	public String getDeviceId(){	
		// Sent as device_id in both init requests.
		final TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE); 		 
		return tm.getDeviceId();
	}
	
	public void clearChallenge(){
		setChallengeObject(false,null);
	}
	
	/**
	 * Unlike initChallenge, this neither strips HTML from the place name nor notifies the
	 * delegate.
	 */
	public void setChallengeObject(boolean isChallenge,Score challengeObject){
		isChallengeMode = isChallenge;
		challengeObj = challengeObject;
	}
	
	/**
	 * Sign up opens the login screen in register mode with request code 1. No thanks drops the
	 * pending score and the challenge state, so neither is resent.
	 */
	public void promptSignup(final String message, final Activity callingActivity){		
		callingActivity.runOnUiThread(new Runnable() {
			public void run() {				
				com.belnelor.view.dialog.BelnelorDialog.Builder customBuilder;
				customBuilder = new com.belnelor.view.dialog.BelnelorDialog.Builder(callingActivity);
				customBuilder.setTitle("Sign up!")
						.setMessage(message)
						.setPositiveButton("Sign up",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int which) {
									Intent login = new Intent(callingActivity, LoginActivity.class);
									login.putExtra(BelnelorConstants.LOGIN_INTENT_EXTRA_REGISTER_FLAG, true);
					 				 callingActivity.startActivityForResult(login, 1);									
									dialog.dismiss();
								}
							})
				        .setNegativeButton("No thanks",
				            new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                	Belnelor.getInstance().setPendingScoreObj(null);
				                	isChallengeMode = false;
				        			challengeObj = null;
				                	dialog.dismiss();
				                }
				            });				
				Dialog dialog = customBuilder.create();
				dialog.setCancelable(true);
				dialog.show();
							
			}
		});
	}
	
	public void setLastSubmittedPlace(String lastSubmittedPlace) {
		this.lastSubmittedPlace = lastSubmittedPlace;		
	}
	
	public String getLastSubmittedPlace() {
		return this.lastSubmittedPlace;		
	}
	
	/**
	 * Sends the given username as player_id together with the caller's timestamp as last_ts, as a
	 * GET.
	 */
	public void getInboxFromBackend(String sUsername, String sLastTimeStamp, JsonHttpResponseHandler responseHandler){
		
		RequestParams request = new RequestParams();
		
		request.put("player_id",sUsername);
		request.put("last_ts",sLastTimeStamp);
				
		Log.i("Belnelor",TAG + " Inbox Request " + request.toString());				
		httpClient.get(BelnelorConstants.INBOX_URL, request, responseHandler);
	}
	
	/**
	 * Posts player, sender and timestamp; the reply goes to the caller's handler.
	 */
	public void deleteMessage(String sUsername, String fromUser,String timestamp, JsonHttpResponseHandler responseHandler){
		
		RequestParams request = new RequestParams();
		
		request.put("player_id",sUsername);
		request.put("from",fromUser);
		request.put("ts",timestamp);
				
		Log.i("Belnelor",TAG + " Delete Message Request " + request.toString());				
		httpClient.post(BelnelorConstants.DELETE_MESSAGE_URL, request, responseHandler);
		
	}
	
	/**
	 * initGame checks this flag, so after this call the login screen no longer opens on each
	 * successful init.
	 */
	public void hideIntro(){
		SharedPreferences prefs = this.getContext().getSharedPreferences("com.belnelor", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("prefAllowBelnelorKey", true);
		editor.commit();				
	}
}
