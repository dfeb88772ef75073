package com.selvevel.android.turbocricketpro;

public final class R {
    public static final class anim {
        public static final int fadein=0x7f040000;
        public static final int scaleup=0x7f040001;
    }
    public static final class array {
        public static final int fillerData=0x7f060003;
        public static final int resourcePriority=0x7f060001;
        public static final int resourcePriorityName=0x7f060000;
        public static final int statusSpinner=0x7f060002;
        public static final int test=0x7f060004;
    }
    public static final class attr {
        public static final int title=0x7f010000;
    }
    public static final class color {
        public static final int actionbar_background_end=0x7f070007;
        public static final int actionbar_background_item_pressed_end=0x7f070009;
        public static final int actionbar_background_item_pressed_start=0x7f070008;
        public static final int actionbar_background_start=0x7f070006;
        public static final int actionbar_separator=0x7f070004;
        public static final int actionbar_title=0x7f070005;
        public static final int divider_grey=0x7f070002;
        public static final int gray_background=0x7f070000;
        public static final int greentext=0x7f070003;
        public static final int list_item_bg_selector=0x7f07000a;
        public static final int tab_text_color=0x7f07000b;
        public static final int white_background=0x7f070001;
    }
    public static final class dimen {
        public static final int actionbar_height=0x7f080000;
        public static final int actionbar_item_width=0x7f080001;
        public static final int map_avatar_left=0x7f080003;
        public static final int map_avatar_top=0x7f080002;
    }
    public static final class drawable {
        public static final int actionbar_back_indicator=0x7f020000;
        public static final int actionbar_background=0x7f020001;
        public static final int actionbar_btn=0x7f020002;
        public static final int actionbar_btn_normal=0x7f020003;
        public static final int actionbar_btn_pressed=0x7f020004;
        public static final int appucinobar=0x7f020005;
        public static final int appucinologo=0x7f020006;
        public static final int appucinoseperator=0x7f020007;
        public static final int arrow=0x7f020008;
        public static final int arrow_green=0x7f020009;
        public static final int balloon_overlay_bg_selector=0x7f02000a;
        public static final int balloon_overlay_close=0x7f02000b;
        public static final int balloon_overlay_focused=0x7f02000c;
        public static final int balloon_overlay_unfocused=0x7f02000d;
        public static final int bg_statusbar_blue=0x7f02000e;
        public static final int bg_tab_blue=0x7f02000f;
        public static final int blue=0x7f020010;
        public static final int blue2=0x7f020011;
        public static final int bt_black_normal=0x7f020012;
        public static final int bt_black_overstate=0x7f020013;
        public static final int bt_green_normal=0x7f020014;
        public static final int bt_green_overstate=0x7f020015;
        public static final int btn_black=0x7f020016;
        public static final int btn_green=0x7f020017;
        public static final int chat_bg_repeat=0x7f020018;
        public static final int chatbackground=0x7f020019;
        public static final int friend_icon=0x7f02001a;
        public static final int greybutton=0x7f02001b;
        public static final int ic_close=0x7f02001c;
        public static final int ic_close_selected=0x7f02001d;
        public static final int ic_close_unselected=0x7f02001e;
        public static final int ic_contact_picture=0x7f02001f;
        public static final int ic_logo_statusbar=0x7f020020;
        public static final int ic_menu_logout=0x7f020021;
        public static final int ic_menu_preferences=0x7f020022;
        public static final int ic_menu_revert=0x7f020023;
        public static final int ic_notify_capture=0x7f020024;
        public static final int ic_notify_info=0x7f020025;
        public static final int ic_notify_invite=0x7f020026;
        public static final int ic_room_type_friends=0x7f020027;
        public static final int ic_room_type_inbox=0x7f020028;
        public static final int ic_room_type_nearby=0x7f020029;
        public static final int ic_room_type_public=0x7f02002a;
        public static final int ic_stat_notify=0x7f02002b;
        public static final int ic_status=0x7f02002c;
        public static final int ic_status_active=0x7f02002d;
        public static final int ic_status_inactive=0x7f02002e;
        public static final int ic_status_selected=0x7f02002f;
        public static final int ic_tab_chat=0x7f020030;
        public static final int ic_tab_chat_selected=0x7f020031;
        public static final int ic_tab_chat_unselected=0x7f020032;
        public static final int ic_tab_game_grey=0x7f020033;
        public static final int ic_tab_game_white=0x7f020034;
        public static final int ic_tab_games=0x7f020035;
        public static final int ic_tab_leader=0x7f020036;
        public static final int ic_tab_leaders_selected=0x7f020037;
        public static final int ic_tab_leaders_unselected=0x7f020038;
        public static final int ic_tab_more=0x7f020039;
        public static final int ic_tab_more_grey=0x7f02003a;
        public static final int ic_tab_more_white=0x7f02003b;
        public static final int ic_tab_pref_grey=0x7f02003c;
        public static final int ic_tab_pref_white=0x7f02003d;
        public static final int ic_tab_prefs=0x7f02003e;
        public static final int ic_tab_profile_selected=0x7f02003f;
        public static final int ic_tab_profile_unselected=0x7f020040;
        public static final int ic_tab_profiles=0x7f020041;
        public static final int ic_tab_tastes=0x7f020042;
        public static final int ic_tab_tastes_grey=0x7f020043;
        public static final int ic_tab_tastes_white=0x7f020044;
        public static final int icon=0x7f020045;
        public static final int intro_body_bg=0x7f020046;
        public static final int intro_body_logo=0x7f020047;
        public static final int intro_body_message=0x7f020048;
        public static final int intro_footer_tile=0x7f020049;
        public static final int intro_header_logo=0x7f02004a;
        public static final int intro_header_tile=0x7f02004b;
        public static final int login=0x7f02004c;
        public static final int login_button=0x7f02004d;
        public static final int login_down=0x7f02004e;
        public static final int logout=0x7f02004f;
        public static final int logout_button=0x7f020050;
        public static final int logout_down=0x7f020051;
        public static final int marker_turbocricket_blue=0x7f020052;
        public static final int marker_turbocricket_blue_blank=0x7f020053;
        public static final int marker_turbocricket_grey=0x7f020054;
        public static final int marker_turbocricket_grey_blank=0x7f020055;
        public static final int neighbour_icon=0x7f020056;
        public static final int place_icon=0x7f020057;
        public static final int place_icon_green=0x7f020058;
        public static final int place_icon_red=0x7f020059;
        public static final int popup_bottom=0x7f02005a;
        public static final int popup_center=0x7f02005b;
        public static final int popup_top=0x7f02005c;
        public static final int shape_blue=0x7f02005d;
        public static final int shape_white=0x7f02005e;
        public static final int tab_bg_selector=0x7f02005f;
        public static final int white2=0x7f020060;
    }
    public static final class id {
        public static final int actionbar=0x7f0c0010;
        public static final int actionbar_actions=0x7f0c0008;
        public static final int actionbar_home=0x7f0c0003;
        public static final int actionbar_home_bg=0x7f0c0005;
        public static final int actionbar_home_btn=0x7f0c0006;
        public static final int actionbar_home_is_back=0x7f0c0007;
        public static final int actionbar_home_logo=0x7f0c0004;
        public static final int actionbar_item=0x7f0c000b;
        public static final int actionbar_item_layout=0x7f0c000c;
        public static final int actionbar_item_text=0x7f0c000d;
        public static final int actionbar_progress=0x7f0c0009;
        public static final int actionbar_title=0x7f0c000a;
        public static final int adscreenlayout_rendersurfaceview=0x7f0c0040;
        public static final int belnelorBar=0x7f0c0042;
        public static final int belnelorCup=0x7f0c0029;
        public static final int belnelor_gamemodes=0x7f0c0046;
        public static final int belnelor_menuGenericFeedback=0x7f0c0044;
        public static final int belnelor_menuGenericLogout=0x7f0c0045;
        public static final int belnelor_menuGenericPreferences=0x7f0c0043;
        public static final int belnelor_no=0x7f0c002f;
        public static final int belnelor_yes=0x7f0c002e;
        public static final int balloon_inner_layout=0x7f0c0012;
        public static final int balloon_item_cfa=0x7f0c0015;
        public static final int balloon_item_snippet=0x7f0c0014;
        public static final int balloon_item_title=0x7f0c0013;
        public static final int balloon_main_layout=0x7f0c0011;
        public static final int button1=0x7f0c002a;
        public static final int button2=0x7f0c002b;
        public static final int button3=0x7f0c002c;
        public static final int chatContainer=0x7f0c001b;
        public static final int checkin=0x7f0c0018;
        public static final int close_img_button=0x7f0c0016;
        public static final int content=0x7f0c001e;
        public static final int empty_text_view=0x7f0c0027;
        public static final int friend_name=0x7f0c0023;
        public static final int friend_status=0x7f0c0024;
        public static final int friends_list_view=0x7f0c0026;
        public static final int icon=0x7f0c000e;
        public static final int imageView1=0x7f0c001a;
        public static final int inbox_list_view=0x7f0c0028;
        public static final int ingame_ad=0x7f0c0041;
        public static final int introTitle=0x7f0c002d;
        public static final int listMucMessages=0x7f0c0032;
        public static final int mapContainer=0x7f0c0030;
        public static final int mapProgessBar=0x7f0c0031;
        public static final int message=0x7f0c0020;
        public static final int mucchattext=0x7f0c001d;
        public static final int negativeButton=0x7f0c0021;
        public static final int neighbour_list_view=0x7f0c0037;
        public static final int neighbour_name=0x7f0c0035;
        public static final int neighbour_status=0x7f0c0036;
        public static final int places_list_view=0x7f0c003d;
        public static final int places_title=0x7f0c003c;
        public static final int positiveButton=0x7f0c0022;
        public static final int preroll_rendersurfaceview=0x7f0c0000;
        public static final int prerollad=0x7f0c0001;
        public static final int presence_arrow=0x7f0c0025;
        public static final int roomList=0x7f0c0019;
        public static final int roomlist_item=0x7f0c0039;
        public static final int roomlist_name=0x7f0c003b;
        public static final int roomlist_pic=0x7f0c003a;
        public static final int screen=0x7f0c0002;
        public static final int send=0x7f0c0034;
        public static final int sendText=0x7f0c0033;
        public static final int smartImage=0x7f0c001f;
        public static final int text3=0x7f0c0038;
        public static final int title=0x7f0c000f;
        public static final int toast_layout_root=0x7f0c003e;
        public static final int toast_text=0x7f0c003f;
        public static final int username=0x7f0c001c;
        public static final int webview=0x7f0c0017;
    }
    public static final class layout {
        public static final int adscreenlayout=0x7f030000;
        public static final int belnelor_actionbar=0x7f030001;
        public static final int belnelor_actionbar_item=0x7f030002;
        public static final int belnelor_actionbar_layout=0x7f030003;
        public static final int belnelor_afkag_tab_indicator=0x7f030004;
        public static final int belnelor_belnelor=0x7f030005;
        public static final int belnelor_balloon_overlay=0x7f030006;
        public static final int belnelor_browse=0x7f030007;
        public static final int belnelor_chat=0x7f030008;
        public static final int belnelor_chat_converstion_item=0x7f030009;
        public static final int belnelor_chat_converstion_item_me=0x7f03000a;
        public static final int belnelor_dialog=0x7f03000b;
        public static final int belnelor_friend_list_item=0x7f03000c;
        public static final int belnelor_friends=0x7f03000d;
        public static final int belnelor_inbox=0x7f03000e;
        public static final int belnelor_inbox_list_item=0x7f03000f;
        public static final int belnelor_ingame=0x7f030010;
        public static final int belnelor_ingame_noleaderboard=0x7f030011;
        public static final int belnelor_intro=0x7f030012;
        public static final int belnelor_login=0x7f030013;
        public static final int belnelor_map=0x7f030014;
        public static final int belnelor_mucconversationlist=0x7f030015;
        public static final int belnelor_neighbour_list_item=0x7f030016;
        public static final int belnelor_neighbours=0x7f030017;
        public static final int belnelor_place_list_item=0x7f030018;
        public static final int belnelor_register=0x7f030019;
        public static final int belnelor_roomlist=0x7f03001a;
        public static final int belnelor_roomlist_item=0x7f03001b;
        public static final int belnelor_scorecheckin=0x7f03001c;
        public static final int belnelor_share_list_item=0x7f03001d;
        public static final int belnelor_toast_layout=0x7f03001e;
        public static final int game=0x7f03001f;
    }
    public static final class menu {
        public static final int belnelor_generic=0x7f0b0000;
        public static final int belnelor_generic_loggedin=0x7f0b0001;
        public static final int belnelor_leader_menu=0x7f0b0002;
    }
    public static final class string {
        public static final int actionbar_activity_not_found=0x7f09002f;
        public static final int app_name=0x7f090004;
        public static final int customize_leaderboard_name=0x7f090005;
        public static final int menuGenericFeedback=0x7f090007;
        public static final int menuGenericLogout=0x7f090008;
        public static final int menuGenericPreferences=0x7f090006;
        public static final int prefAllowBelnelor=0x7f090014;
        public static final int prefAllowBelnelorKey=0x7f090003;
        public static final int prefAllowBelnelorSummary=0x7f090015;
        public static final int prefBelnelorId=0x7f090009;
        public static final int prefBelnelorIdKey=0x7f090000;
        public static final int prefBelnelorIdSummary=0x7f09000a;
        public static final int prefBelnelorPwd=0x7f09000b;
        public static final int prefBelnelorPwdKey=0x7f090001;
        public static final int prefBelnelorPwdSummary=0x7f09000c;
        public static final int prefAutoStart=0x7f09000e;
        public static final int prefAutoStartKey=0x7f090002;
        public static final int prefAutoStartSummary=0x7f09000f;
        public static final int prefCheckMsgFreq=0x7f090010;
        public static final int prefCheckMsgFreqSummary=0x7f090011;
        public static final int prefNotifications=0x7f090012;
        public static final int prefNotificationsSummary=0x7f090013;
        public static final int prefPasswordDialog=0x7f09000d;
        public static final int challengeViewTitle = 0x7f09001b;
		public static final int challengeViewMessage = 0x7f09001c;
		public static final int challengeViewTitleUncaptured = 0x7f09001d;
		public static final int challengeViewMessageUncaptured = 0x7f09001e;
		public static final int challengeViewTitleSelf = 0x7f09001f;
		public static final int challengeViewMessageSelf = 0x7f090020;
		public static final int challengeWonTitle = 0x7f090021;
		public static final int challengeWonMessage = 0x7f090022;
		public static final int challengeLostTitleUncaptured = 0x7f090023;
		public static final int challengeLostMessageUncaptured = 0x7f090024;
		public static final int challengeLostTitle = 0x7f090025;
		public static final int challengeLostMessage = 0x7f090026;
		public static final int friendSelectTitle = 0x7f090027;
		
		public static final int no_neighbours_title = 0x7f09002a;
		public static final int no_neighbours_detail = 0x7f09002b;
		public static final int no_friends_title = 0x7f090028;
		public static final int no_friends_detail = 0x7f090029;
		public static final int no_inbox_title = 0x7f09002c;
		public static final int no_inbox_detail = 0x7f09002d;
		public static final int no_places_detail = 0x7f09002e;
		
		public static final int challengeLostNotification = 0x7f090031;
		public static final int challengeWonNotification = 0x7f090030;
		
		public static final int inboxFriendConfirmMessage = 0x7f090032;
		public static final int inboxFriendRequestMessage = 0x7f090033;
		public static final int inboxMessageFromFriend = 0x7f090034;
		
		public static final int checkinActivityTitle = 0x7f090016;
		
		public static final int flagWonTitle = 0x7f090017;
		public static final int flagWonMessage = 0x7f090018;
		public static final int flagLostTitle = 0x7f090019;
		public static final int flagLostMessage = 0x7f09001a;
		
		public static final int muc_chat_warning = 0x7f090035;
		public static final int intro_no_thanks = 0x7f090036;
		public static final int intro_yes_please = 0x7f090037;
		
		public static final int loading_title_chat = 0x7f090038;
		public static final int loading_title_profile = 0x7f090039;
		public static final int loading_title_leaders = 0x7f09003a;
		public static final int loading_title_submit = 0x7f09003b;
		public static final int loading_title_default = 0x7f09003c;
		public static final int loading_detail_chat = 0x7f09003d;
		public static final int loading_detail_profile = 0x7f09003e;
		public static final int loading_detail_leaders = 0x7f09003f;
		public static final int loading_detail_submit = 0x7f090040;
		public static final int loading_detail_default = 0x7f090041;
		
		public static final int guest_warning_friends = 0x7f090042;
		public static final int guest_warning_chat = 0x7f090043;
		public static final int guest_warning_leader = 0x7f090044;
		public static final int friend_default_message = 0x7f090045;
		public static final int hello = 0x7f090046;
		public static final int gameover = 0x7f090047;
    }
    public static final class style {
        public static final int ActionBar=0x7f0a0011;
        public static final int ActionBarHomeItem=0x7f0a0013;
        public static final int ActionBarHomeLogo=0x7f0a0014;
        public static final int ActionBarItem=0x7f0a0012;
        public static final int ActionBarProgressBar=0x7f0a0015;
        public static final int ActionBarProgressBarBig=0x7f0a0016;
        public static final int BodyText=0x7f0a000b;
        public static final int BodyText_Buttons=0x7f0a000e;
        public static final int BodyText_IntroButtons=0x7f0a000f;
        public static final int BodyText_SubText=0x7f0a000d;
        public static final int BodyText_Title=0x7f0a000c;
        public static final int ChatStyle=0x7f0a0007;
        public static final int ChatStyle_author=0x7f0a0009;
        public static final int ChatStyle_bodytext=0x7f0a0008;
        public static final int ChatStyle_roomName=0x7f0a000a;
        public static final int IntroHeadingText=0x7f0a0000;
        public static final int TabText=0x7f0a0010;
        public static final int belnelor_dialog=0x7f0a0017;
        public static final int blueText=0x7f0a0005;
        public static final int empty_item_text=0x7f0a0003;
        public static final int greenDarkText=0x7f0a0006;
        public static final int spinner_item=0x7f0a0001;
        public static final int spinner_item_dropdown=0x7f0a0002;
        public static final int tabtext=0x7f0a0004;
    }
    public static final class styleable {
        public static final int ActionBar_title=0;
        public static final int[] ActionBar=new int[]{
            0x7f010000
        };
    }
    public static final class xml {
        public static final int belnelor_preferences=0x7f050000;
    }
}
