/*
 * Gathers shared constants as interface fields, which makes each one implicitly public, static and
 * final. It holds the camera size, integer ids for texture regions, title images and menu entries,
 * a log tag, and string settings for outside services.
 */
package com.selvevel.android.turbocricketpro;

interface GameConstants {
		
	final int CAMERA_WIDTH = 800;
	final int CAMERA_HEIGHT = 480;
	
	//Texture region ids
	final int TR_LOADING 				= 1;
	/**
	 * Ids in the texture region group must stay distinct from one another; 35 is not assigned.
	 */
	final int TR_STADIUM 				= 2;
	final int TR_INTRO 					= 3;
	final int TR_PLAY_BUTTON 			= 4;
	final int TR_OVERS_BG 				= 5;
	final int TTR_W_1 					= 6;
	final int TTR_W_2 					= 7;
	final int TTR_W_3 					= 8;
	final int TR_STRIP 					= 9;
	final int TR_RUNS 					= 10;
		
	final int TTR_BATSMAN 				= 11;
	final int TTR_STUMP 				= 12;
	final int TR_BALL 					= 13;
	final int TTR_TAP 					= 14;
	final int TTR_RUN_1 				= 15;
	final int TTR_RUN_2 				= 16;
	final int TTR_RUN_3 				= 17;
	final int TTR_RUN_4 				= 18;
	final int TTR_RUN_6 				= 19;
	final int TR_DIALOG_BG 				= 20;
	final int TTR_LEADERBOARD 			= 21;
	final int TTR_PLAYAGAIN 			= 22;
	final int TTR_REVIEW 				= 23;
	final int TTR_CROWD 				= 24;
	final int TR_GOG 					= 25;
	final int TR_SB_RUNS 				= 26;
	final int TR_GO_TITLE 				= 27;
	final int TTR_FIREWORKS 			= 28;
	final int TR_NEW_HIGHSCORE 			= 29;
	final int TR_BOUNDARY_STRIP 		= 30;
	final int TTR_PAUSE_BUTTON 		 	= 31;
	final int TTR_VOLUME_BUTTON 		= 32;
	final int TR_HOWTOPLAY 				= 33;
	final int TR_STRIP_CHALLENGE 		= 34;
	final int TR_CHECKIN_BTN 		= 36;
	
	//Images
	final int TITLE_WHOOPS				= 1;
	/**
	 * The title and menu groups both restart at 1, so an id only has meaning within its own group.
	 */
	final int TITLE_WELLDONE			= 2;
	final int TITLE_NEWHIGHSCORE		= 3;
	final int TITLE_CMON				= 4;
	
	//Menu
	final int MENU_ONE_WICKET 			= 1;
	final int MENU_TWO_WICKET 			= 2;
	final int MENU_THREE_WICKET 		= 3;
	final int MENU_REVIEW 				= 4;
	final int MENU_PLAY_AGAIN 			= 5;
	final int MENU_LEADERBOARD 			= 6;

	String LOG_TAG = "TurboCricket";
	
	
	//Flurry
	String FLURRY_CODE 					= "YOUR_FLURRY_API_KEY";
	
	//Belnelor
	String gameID						= "YOUR_GAME_ID";
	String gameKey						= "YOUR_GAME_KEY";
	String gameSecret					= "YOUR_GAME_SECRET";
	String gameName						= "Turbo Cricket";
	
}
