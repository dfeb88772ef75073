/*
 * Holds the SDK's preference keys, user-type and intent names, progress texts and every server
 * address. The static block calls configure once, when the class loads. Calling configure again
 * after changing the "belnelor.server" property rebuilds every address, but a string read from a
 * field earlier keeps its old value. The chat host, JID suffix and room service are derived from
 * the same address, so the HTTP and chat sides always point at one host.
 */
package com.belnelor;

/**
 * SDK settings. Every server address is built from one setting, the system property
 * "belnelor.server" (the XMPP server is its host); the fields are not final so that they are read at use.
 */
public class BelnelorConstants {
	public static boolean IS_BROWSER_APP = false;

	public static String DEFAULT_LATITUDE = "51.5074";
	public static String DEFAULT_LONGITUDE = "-0.1278";

	// Preference keys in the "com.belnelor" store (equal to the preference XML keys)
	public static String PREF_BELNELOR_ID = "prefBelnelorIdKey";
	public static String PREF_PASSWORD = "prefPasswordKey";
	public static String PREF_PLAYER_ID = "prefPlayerIdKey";
	public static String PREF_USER_TYPE = "prefUserTypeKey";
	public static String PREF_C2DM_REGISTERED = "prefC2dmRegisteredKey";

	public static String USER_TYPE_GUEST = "guest";
	public static String LOGIN_INTENT_EXTRA_REGISTER_FLAG = "com.belnelor.registerFlag";
	public static String INTENT_NOTIFICATION_UPDATE = "com.belnelor.NOTIFICATION_UPDATE";
	public static String PROGRESS_LOADING_WAIT = "Loading, please wait\u2026";
	public static String PROGRESS_VALIDATING_LOGIN = "Validating login\u2026";

	public static String SERVER;
	public static String INIT_GAME_URL, AUTHENTICATE_URL, SCORE_SUBMIT_URL, LEADERBOARD_URL, GAME_DATA_URL,
			NEIGHBOURS_URL, UPDATE_LOCATION_URL, INBOX_URL, DELETE_MESSAGE_URL, CHECK_LOGIN_URL,
			CHECK_FACEBOOK_USER_URL, LOGIN_URL, JABBER_URL_REG_STEP1, JABBER_URL_REG_STEP2, JABBER_URL_REG_STEP3,
			JABBER_URL_FBREG, PROFILE_URL, AVATAR_URL, GAME_PLACES_URL;
	public static String JABBER_HOST, JABBER_JID_SUFFIX, JABBER_ROOM_LIST;

	static {
		configure();
	}

	/** (Re)builds every address from the "belnelor.server" setting. */
	public static void configure() {
		SERVER = System.getProperty("belnelor.server", "http://localhost:8765");
		INIT_GAME_URL = SERVER + "/api/init_game";
		AUTHENTICATE_URL = SERVER + "/api/authenticate";
		SCORE_SUBMIT_URL = SERVER + "/api/score_submit";
		LEADERBOARD_URL = SERVER + "/api/leaderboard";
		GAME_DATA_URL = SERVER + "/api/game_data";
		NEIGHBOURS_URL = SERVER + "/api/neighbours";
		UPDATE_LOCATION_URL = SERVER + "/api/update_location";
		INBOX_URL = SERVER + "/api/inbox";
		DELETE_MESSAGE_URL = SERVER + "/api/delete_message";
		CHECK_LOGIN_URL = SERVER + "/api/check_login";
		CHECK_FACEBOOK_USER_URL = SERVER + "/api/check_facebook_user";
		LOGIN_URL = SERVER + "/login";
		JABBER_URL_REG_STEP1 = SERVER + "/register/step1";
		JABBER_URL_REG_STEP2 = SERVER + "/register/step2";
		JABBER_URL_REG_STEP3 = SERVER + "/register/step3";
		JABBER_URL_FBREG = SERVER + "/fbreg";
		PROFILE_URL = SERVER + "/profile";
		// Ends with a slash so an avatar name can be appended directly.
		AVATAR_URL = SERVER + "/avatar/";
		GAME_PLACES_URL = SERVER + "/places";
		// URI.create throws IllegalArgumentException on a malformed value. For the default, the
		// host is "localhost", which gives the JID suffix "localhost" and the room service
		// "conference.localhost".
		JABBER_HOST = java.net.URI.create(SERVER).getHost();
		JABBER_JID_SUFFIX = JABBER_HOST;
		JABBER_ROOM_LIST = "conference." + JABBER_HOST;
	}

	/**
	 * Rebuilds the addresses from the current property value.
	 */
	public static void setTestMode(Boolean isTesting) {
		configure();
	}

	public static void setBrowserMode(Boolean isBrowserApp) {
		// A null argument counts as false instead of failing on unboxing.
		IS_BROWSER_APP = isBrowserApp != null && isBrowserApp;
	}
}
