package org.anddev.andengine;

public final class R {

	public static final class anim {
		public static final int fadein = 2130968576;
		public static final int scaleup = 2130968577;
	}

	public static final class array {
		public static final int fillerData = 2131099651;
		public static final int resourcePriority = 2131099649;
		public static final int resourcePriorityName = 2131099648;
		public static final int statusSpinner = 2131099650;
		public static final int test = 2131099652;
	}

	public static final class attr {
		public static final int title = 2130771968;
	}

	public static final class color {
		public static final int actionbar_background_end = 2131165191;
		public static final int actionbar_background_item_pressed_end = 2131165193;
		public static final int actionbar_background_item_pressed_start = 2131165192;
		public static final int actionbar_background_start = 2131165190;
		public static final int actionbar_separator = 2131165188;
		public static final int actionbar_title = 2131165189;
		public static final int divider_grey = 2131165186;
		public static final int gray_background = 2131165184;
		public static final int greentext = 2131165187;
		public static final int list_item_bg_selector = 2131165194;
		public static final int tab_text_color = 2131165195;
		public static final int white_background = 2131165185;
	}

	public static final class dimen {
		public static final int actionbar_height = 2131230720;
		public static final int actionbar_item_width = 2131230721;
		public static final int map_avatar_left = 2131230723;
		public static final int map_avatar_top = 2131230722;
	}

	public static final class drawable {
		public static final int actionbar_back_indicator = 2130837504;
		public static final int actionbar_background = 2130837505;
		public static final int actionbar_btn = 2130837506;
		public static final int actionbar_btn_normal = 2130837507;
		public static final int actionbar_btn_pressed = 2130837508;
		public static final int appucinobar = 2130837509;
		public static final int appucinologo = 2130837510;
		public static final int appucinoseperator = 2130837511;
		public static final int arrow = 2130837512;
		public static final int arrow_green = 2130837513;
		public static final int balloon_overlay_bg_selector = 2130837514;
		public static final int balloon_overlay_close = 2130837515;
		public static final int balloon_overlay_focused = 2130837516;
		public static final int balloon_overlay_unfocused = 2130837517;
		public static final int bg_statusbar_blue = 2130837518;
		public static final int bg_tab_blue = 2130837519;
		public static final int blue = 2130837520;
		public static final int blue2 = 2130837521;
		public static final int bt_black_normal = 2130837522;
		public static final int bt_black_overstate = 2130837523;
		public static final int bt_green_normal = 2130837524;
		public static final int bt_green_overstate = 2130837525;
		public static final int btn_black = 2130837526;
		public static final int btn_green = 2130837527;
		public static final int chat_bg_repeat = 2130837528;
		public static final int chatbackground = 2130837529;
		public static final int friend_icon = 2130837530;
		public static final int greybutton = 2130837531;
		public static final int ic_close = 2130837532;
		public static final int ic_close_selected = 2130837533;
		public static final int ic_close_unselected = 2130837534;
		public static final int ic_contact_picture = 2130837535;
		public static final int ic_logo_statusbar = 2130837536;
		public static final int ic_menu_logout = 2130837537;
		public static final int ic_menu_preferences = 2130837538;
		public static final int ic_menu_revert = 2130837539;
		public static final int ic_notify_capture = 2130837540;
		public static final int ic_notify_info = 2130837541;
		public static final int ic_notify_invite = 2130837542;
		public static final int ic_room_type_friends = 2130837543;
		public static final int ic_room_type_inbox = 2130837544;
		public static final int ic_room_type_nearby = 2130837545;
		public static final int ic_room_type_public = 2130837546;
		public static final int ic_stat_notify = 2130837547;
		public static final int ic_status = 2130837548;
		public static final int ic_status_active = 2130837549;
		public static final int ic_status_inactive = 2130837550;
		public static final int ic_status_selected = 2130837551;
		public static final int ic_tab_chat = 2130837552;
		public static final int ic_tab_chat_selected = 2130837553;
		public static final int ic_tab_chat_unselected = 2130837554;
		public static final int ic_tab_game_grey = 2130837555;
		public static final int ic_tab_game_white = 2130837556;
		public static final int ic_tab_games = 2130837557;
		public static final int ic_tab_leader = 2130837558;
		public static final int ic_tab_leaders_selected = 2130837559;
		public static final int ic_tab_leaders_unselected = 2130837560;
		public static final int ic_tab_more = 2130837561;
		public static final int ic_tab_more_grey = 2130837562;
		public static final int ic_tab_more_white = 2130837563;
		public static final int ic_tab_pref_grey = 2130837564;
		public static final int ic_tab_pref_white = 2130837565;
		public static final int ic_tab_prefs = 2130837566;
		public static final int ic_tab_profile_selected = 2130837567;
		public static final int ic_tab_profile_unselected = 2130837568;
		public static final int ic_tab_profiles = 2130837569;
		public static final int ic_tab_tastes = 2130837570;
		public static final int ic_tab_tastes_grey = 2130837571;
		public static final int ic_tab_tastes_white = 2130837572;
		public static final int icon = 2130837573;
		public static final int intro_body_bg = 2130837574;
		public static final int intro_body_logo = 2130837575;
		public static final int intro_body_message = 2130837576;
		public static final int intro_footer_tile = 2130837577;
		public static final int intro_header_logo = 2130837578;
		public static final int intro_header_tile = 2130837579;
		public static final int login = 2130837580;
		public static final int login_button = 2130837581;
		public static final int login_down = 2130837582;
		public static final int logout = 2130837583;
		public static final int logout_button = 2130837584;
		public static final int logout_down = 2130837585;
		public static final int marker_turbocricket_blue = 2130837586;
		public static final int marker_turbocricket_blue_blank = 2130837587;
		public static final int marker_turbocricket_grey = 2130837588;
		public static final int marker_turbocricket_grey_blank = 2130837589;
		public static final int neighbour_icon = 2130837590;
		public static final int place_icon = 2130837591;
		public static final int place_icon_green = 2130837592;
		public static final int place_icon_red = 2130837593;
		public static final int popup_bottom = 2130837594;
		public static final int popup_center = 2130837595;
		public static final int popup_top = 2130837596;
		public static final int shape_blue = 2130837597;
		public static final int shape_white = 2130837598;
		public static final int tab_bg_selector = 2130837599;
		public static final int white2 = 2130837600;
	}

	public static final class id {
		public static final int actionbar = 2131492880;
		public static final int actionbar_actions = 2131492872;
		public static final int actionbar_home = 2131492867;
		public static final int actionbar_home_bg = 2131492869;
		public static final int actionbar_home_btn = 2131492870;
		public static final int actionbar_home_is_back = 2131492871;
		public static final int actionbar_home_logo = 2131492868;
		public static final int actionbar_item = 2131492875;
		public static final int actionbar_item_layout = 2131492876;
		public static final int actionbar_item_text = 2131492877;
		public static final int actionbar_progress = 2131492873;
		public static final int actionbar_title = 2131492874;
		public static final int adscreenlayout_rendersurfaceview = 2131492928;
		public static final int belnelorBar = 2131492930;
		public static final int belnelorCup = 2131492905;
		public static final int belnelor_gamemodes = 2131492934;
		public static final int belnelor_menuGenericFeedback = 2131492932;
		public static final int belnelor_menuGenericLogout = 2131492933;
		public static final int belnelor_menuGenericPreferences = 2131492931;
		public static final int belnelor_no = 2131492911;
		public static final int belnelor_yes = 2131492910;
		public static final int balloon_inner_layout = 2131492882;
		public static final int balloon_item_cfa = 2131492885;
		public static final int balloon_item_snippet = 2131492884;
		public static final int balloon_item_title = 2131492883;
		public static final int balloon_main_layout = 2131492881;
		public static final int button1 = 2131492906;
		public static final int button2 = 2131492907;
		public static final int button3 = 2131492908;
		public static final int chatContainer = 2131492891;
		public static final int checkin = 2131492888;
		public static final int close_img_button = 2131492886;
		public static final int content = 2131492894;
		public static final int empty_text_view = 2131492903;
		public static final int friend_name = 2131492899;
		public static final int friend_status = 2131492900;
		public static final int friends_list_view = 2131492902;
		public static final int icon = 2131492878;
		public static final int imageView1 = 2131492890;
		public static final int inbox_list_view = 2131492904;
		public static final int ingame_ad = 2131492929;
		public static final int introTitle = 2131492909;
		public static final int listMucMessages = 2131492914;
		public static final int mapContainer = 2131492912;
		public static final int mapProgessBar = 2131492913;
		public static final int message = 2131492896;
		public static final int mucchattext = 2131492893;
		public static final int negativeButton = 2131492897;
		public static final int neighbour_list_view = 2131492919;
		public static final int neighbour_name = 2131492917;
		public static final int neighbour_status = 2131492918;
		public static final int places_list_view = 2131492925;
		public static final int places_title = 2131492924;
		public static final int positiveButton = 2131492898;
		public static final int preroll_rendersurfaceview = 2131492864;
		public static final int prerollad = 2131492865;
		public static final int presence_arrow = 2131492901;
		public static final int roomList = 2131492889;
		public static final int roomlist_item = 2131492921;
		public static final int roomlist_name = 2131492923;
		public static final int roomlist_pic = 2131492922;
		public static final int screen = 2131492866;
		public static final int send = 2131492916;
		public static final int sendText = 2131492915;
		public static final int smartImage = 2131492895;
		public static final int text3 = 2131492920;
		public static final int title = 2131492879;
		public static final int toast_layout_root = 2131492926;
		public static final int toast_text = 2131492927;
		public static final int username = 2131492892;
		public static final int webview = 2131492887;
	}

	public static final class layout {
		public static final int adscreenlayout = 2130903040;
		public static final int belnelor_actionbar = 2130903041;
		public static final int belnelor_actionbar_item = 2130903042;
		public static final int belnelor_actionbar_layout = 2130903043;
		public static final int belnelor_afkag_tab_indicator = 2130903044;
		public static final int belnelor_belnelor = 2130903045;
		public static final int belnelor_balloon_overlay = 2130903046;
		public static final int belnelor_browse = 2130903047;
		public static final int belnelor_chat = 2130903048;
		public static final int belnelor_chat_converstion_item = 2130903049;
		public static final int belnelor_chat_converstion_item_me = 2130903050;
		public static final int belnelor_dialog = 2130903051;
		public static final int belnelor_friend_list_item = 2130903052;
		public static final int belnelor_friends = 2130903053;
		public static final int belnelor_inbox = 2130903054;
		public static final int belnelor_inbox_list_item = 2130903055;
		public static final int belnelor_ingame = 2130903056;
		public static final int belnelor_ingame_noleaderboard = 2130903057;
		public static final int belnelor_intro = 2130903058;
		public static final int belnelor_login = 2130903059;
		public static final int belnelor_map = 2130903060;
		public static final int belnelor_mucconversationlist = 2130903061;
		public static final int belnelor_neighbour_list_item = 2130903062;
		public static final int belnelor_neighbours = 2130903063;
		public static final int belnelor_place_list_item = 2130903064;
		public static final int belnelor_register = 2130903065;
		public static final int belnelor_roomlist = 2130903066;
		public static final int belnelor_roomlist_item = 2130903067;
		public static final int belnelor_scorecheckin = 2130903068;
		public static final int belnelor_share_list_item = 2130903069;
		public static final int belnelor_toast_layout = 2130903070;
		public static final int game = 2130903071;
	}

	public static final class menu {
		public static final int belnelor_generic = 2131427328;
		public static final int belnelor_generic_loggedin = 2131427329;
		public static final int belnelor_leader_menu = 2131427330;
	}

	public static final class string {
		public static final int actionbar_activity_not_found = 2131296303;
		public static final int app_name = 2131296260;
		public static final int customize_leaderboard_name = 2131296261;
		public static final int friend_default_message = 2131296325;
		public static final int muc_chat_warning = 2131296309;
		public static final int flagWonTitle = 2131296279;
		public static final int flagWonMessage = 2131296280;
		public static final int flagLostTitle = 2131296281;
		public static final int flagLostMessage = 2131296282;
		public static final int checkinActivityTitle = 2131296278;
		public static final int challengeViewTitle = 2131296283;
		public static final int challengeViewMessage = 2131296284;
		public static final int challengeViewTitleUncaptured = 2131296285;
		public static final int challengeViewMessageUncaptured = 2131296286;
		public static final int challengeViewTitleSelf = 2131296287;
		public static final int challengeViewMessageSelf = 2131296288;
		public static final int challengeWonMessage = 2131296290;
		public static final int challengeWonTitle = 2131296289;
		public static final int challengeLostTitleUncaptured = 2131296291;
		public static final int challengeLostMessageUncaptured = 2131296292;
		public static final int challengeLostTitle = 2131296293;
		public static final int challengeLostMessage = 2131296294;
		public static final int friendSelectTitle = 2131296295;
		public static final int no_friends_title = 2131296296;
		public static final int no_friends_detail = 2131296297;
		public static final int no_neighbours_title = 2131296298;
		public static final int no_neighbours_detail = 2131296299;
		public static final int no_inbox_title = 2131296300;
		public static final int no_inbox_detail = 2131296301;
		public static final int no_places_detail = 2131296302;
		public static final int challengeLostNotification = 2131296305;
		public static final int challengeWonNotification = 2131296304;
		public static final int inboxFriendConfirmMessage = 2131296306;
		public static final int inboxFriendRequestMessage = 2131296307;
		public static final int inboxMessageFromFriend = 2131296308;
		public static final int menuGenericFeedback = 2131296263;
		public static final int menuGenericLogout = 2131296264;
		public static final int menuGenericPreferences = 2131296262;
		public static final int prefAllowBelnelorKey = 2131296259;
		public static final int prefBelnelorIdKey = 2131296256;
		public static final int prefBelnelorPwdKey = 2131296257;
		public static final int prefAutoStartKey = 2131296258;
		public static final int prefBelnelorId = 2131296265;
		public static final int prefBelnelorIdSummary = 2131296266;
		public static final int prefBelnelorPwd = 2131296267;
		public static final int prefBelnelorPwdSummary = 2131296268;
		public static final int prefPasswordDialog = 2131296269;
		public static final int prefAutoStart = 2131296270;
		public static final int prefAutoStartSummary = 2131296271;
		public static final int prefCheckMsgFreq = 2131296272;
		public static final int prefCheckMsgFreqSummary = 2131296273;
		public static final int prefNotifications = 2131296274;
		public static final int prefNotificationsSummary = 2131296275;
		public static final int prefAllowBelnelor = 2131296276;
		public static final int prefAllowBelnelorSummary = 2131296277;
		public static final int loading_title_chat = 2131296312;
		public static final int loading_title_default = 2131296316;
		public static final int loading_title_leaders = 2131296314;
		public static final int loading_title_profile = 2131296313;
		public static final int loading_title_submit = 2131296315;
		public static final int loading_detail_chat = 2131296317;
		public static final int loading_detail_default = 2131296321;
		public static final int loading_detail_leaders = 2131296319;
		public static final int loading_detail_profile = 2131296318;
		public static final int loading_detail_submit = 2131296320;
		public static final int guest_warning_friends = 2131296322;
		public static final int guest_warning_chat = 2131296323;
		public static final int guest_warning_leader = 2131296324;
		public static final int hello = 2131296326;
		public static final int gameover = 2131296327;
		public static final int intro_yes_please = 2131296311;
		public static final int intro_no_thanks = 2131296310;
	}

	public static final class style {
		public static final int ActionBar = 2131361809;
		public static final int ActionBarHomeItem = 2131361811;
		public static final int ActionBarHomeLogo = 2131361812;
		public static final int ActionBarItem = 2131361810;
		public static final int ActionBarProgressBar = 2131361813;
		public static final int ActionBarProgressBarBig = 2131361814;
		public static final int BodyText = 2131361803;
		public static final int BodyText_Buttons = 2131361806;
		public static final int BodyText_IntroButtons = 2131361807;
		public static final int BodyText_SubText = 2131361805;
		public static final int BodyText_Title = 2131361804;
		public static final int ChatStyle = 2131361799;
		public static final int ChatStyle_author = 2131361801;
		public static final int ChatStyle_bodytext = 2131361800;
		public static final int ChatStyle_roomName = 2131361802;
		public static final int IntroHeadingText = 2131361792;
		public static final int TabText = 2131361808;
		public static final int belnelor_dialog = 2131361815;
		public static final int blueText = 2131361797;
		public static final int empty_item_text = 2131361795;
		public static final int greenDarkText = 2131361798;
		public static final int spinner_item = 2131361793;
		public static final int spinner_item_dropdown = 2131361794;
		public static final int tabtext = 2131361796;
	}

	public static final class styleable {
		public static final int[] ActionBar = {R.attr.title};
		public static final int ActionBar_title = 0;
	}

	public static final class xml {
		public static final int belnelor_preferences = 2131034112;
	}
}
