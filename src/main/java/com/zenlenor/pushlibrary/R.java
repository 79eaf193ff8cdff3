package com.zenlenor.pushlibrary;

public final class R {
	public static final class attr {
		public static final int mapType = 0x7f010012;
		public static final int cameraBearing = 0x7f010013;
		public static final int cameraTargetLat = 0x7f010014;
		public static final int cameraTargetLng = 0x7f010015;
		public static final int cameraTilt = 0x7f010016;
		public static final int cameraZoom = 0x7f010017;
		public static final int uiCompass = 0x7f010018;
		public static final int uiRotateGestures = 0x7f010019;
		public static final int uiScrollGestures = 0x7f01001a;
		public static final int uiTiltGestures = 0x7f01001b;
		public static final int uiZoomControls = 0x7f01001c;
		public static final int uiZoomGestures = 0x7f01001d;
		public static final int useViewLifecycle = 0x7f01001e;
		public static final int zOrderOnTop = 0x7f01001f;
	}
	public static final class color {
		public static final int common_signin_btn_dark_text_default = 0x7f090007;
		public static final int common_signin_btn_dark_text_disabled = 0x7f090009;
		public static final int common_signin_btn_dark_text_focused = 0x7f09000a;
		public static final int common_signin_btn_dark_text_pressed = 0x7f090008;
		public static final int common_signin_btn_light_text_default = 0x7f09000b;
		public static final int common_signin_btn_light_text_disabled = 0x7f09000d;
		public static final int transparent_background = 0x7f09000f;
		public static final int common_signin_btn_light_text_focused = 0x7f09000e;
		public static final int common_signin_btn_light_text_pressed = 0x7f09000c;
		public static final int common_signin_btn_text_dark = 0x7f090012;
		public static final int common_signin_btn_text_light = 0x7f090013;
	}
	public static final class drawable {
		public static final int common_signin_btn_icon_dark = 0x7f020037;
		public static final int common_signin_btn_icon_disabled_dark = 0x7f020038;
		public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020039;
		public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02003a;
		public static final int common_signin_btn_icon_disabled_light = 0x7f02003b;
		public static final int common_signin_btn_icon_focus_dark = 0x7f02003c;
		public static final int common_signin_btn_icon_focus_light = 0x7f02003d;
		public static final int common_signin_btn_icon_light = 0x7f02003e;
		public static final int common_signin_btn_icon_normal_dark = 0x7f02003f;
		public static final int common_signin_btn_icon_normal_light = 0x7f020040;
		public static final int common_signin_btn_icon_pressed_dark = 0x7f020041;
		public static final int common_signin_btn_icon_pressed_light = 0x7f020042;
		public static final int common_signin_btn_text_dark = 0x7f020043;
		public static final int common_signin_btn_text_disabled_dark = 0x7f020044;
		public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020045;
		public static final int common_signin_btn_text_disabled_focus_light = 0x7f020046;
		public static final int common_signin_btn_text_disabled_light = 0x7f020047;
		public static final int common_signin_btn_text_focus_dark = 0x7f020048;
		public static final int common_signin_btn_text_focus_light = 0x7f020049;
		public static final int common_signin_btn_text_light = 0x7f02004a;
		public static final int common_signin_btn_text_normal_dark = 0x7f02004b;
		public static final int common_signin_btn_text_normal_light = 0x7f02004c;
		public static final int common_signin_btn_text_pressed_dark = 0x7f02004d;
		public static final int common_signin_btn_text_pressed_light = 0x7f02004e;
		public static final int ferme_btn = 0x7f02005e;
		public static final int ic_plusone_medium_off_client = 0x7f020062;
		public static final int ic_plusone_small_off_client = 0x7f020063;
		public static final int ic_plusone_standard_off_client = 0x7f020064;
		public static final int ic_plusone_tall_off_client = 0x7f020065;
		public static final int push_background = 0x7f020077;
		public static final int push_header_background = 0x7f020078;
		public static final int push_negative_button_background = 0x7f020079;
		public static final int push_popup_image = 0x7f02007a;
		public static final int push_positive_button_background = 0x7f02007b;
		public static final int video_bg = 0x7f020086;
	}
	public static final class id {
		public static final int none = 0x7f070003;
		public static final int normal = 0x7f070001;
		public static final int satellite = 0x7f070004;
		public static final int terrain = 0x7f070005;
		public static final int hybrid = 0x7f070006;
		public static final int content_RL = 0x7f07000c;
		public static final int msg = 0x7f070077;
		public static final int close = 0x7f07006b;
		public static final int headerContainer = 0x7f070020;
		public static final int header = 0x7f070021;
		public static final int backButton = 0x7f070022;
		public static final int webview = 0x7f070023;
		public static final int bannerimage = 0x7f070024;
		public static final int confirm = 0x7f070076;
		public static final int tag0 = 0x7f070007;
		public static final int tag1 = 0x7f070008;

		public static final int imgPushIcon = 0x7f07002a;

		public static final int imgPushImage = 0x7f07002c;

		public static final int loading = 0x7f070079;

		public static final int pub_imageView = 0x7f07007e;

		public static final int textView1 = 0x7f07007d;

		public static final int txtPushContent = 0x7f07002d;

		public static final int txtPushTitle = 0x7f07002b;

		public static final int advancedPushButtons = 0x7f07002e;

		public static final int btnPositivePushButton = 0x7f07002f;

		public static final int btnNegativePushButton = 0x7f070030;

		public static final int adImage = 0x7f07006e;

		public static final int bannerViewpager = 0x7f07007b;

		public static final int videoview = 0x7f070078;

		public static final int cancel = 0x7f07006d;

		public static final int txtContent = 0x7f070090;
	}
	public static final class layout {
		public static final int activity_interstitial = 0x7f030000;
		public static final int activity_webview = 0x7f030003;
		public static final int upgrade_app_popup = 0x7f03002d;

		public static final int adapter_banner = 0x7f030004;

		public static final int advanced_push_popup = 0x7f030007;

		public static final int dialog_ad_image = 0x7f03001d;

		public static final int dialog_upgrade = 0x7f030021;

		public static final int dialog_video = 0x7f030022;

		public static final int fragment_banner2 = 0x7f030024;

		public static final int fragment_pub = 0x7f030026;
	}
	public static final class raw {
		public static final int mykeystore = 0x7f060001;
	}
	public static final class string {
		public static final int auth_client_using_bad_version_title = 0x7f0a002c;
		public static final int auth_client_needs_enabling_title = 0x7f0a002d;
		public static final int auth_client_needs_installation_title = 0x7f0a002e;
		public static final int auth_client_needs_update_title = 0x7f0a002f;
		public static final int auth_client_play_services_err_notification_msg = 0x7f0a0030;
		public static final int auth_client_requested_by_msg = 0x7f0a0031;
		public static final int common_google_play_services_enable_button = 0x7f0a001f;
		public static final int common_google_play_services_enable_text = 0x7f0a001e;
		public static final int common_google_play_services_enable_title = 0x7f0a001d;
		public static final int common_google_play_services_install_button = 0x7f0a001c;
		public static final int common_google_play_services_install_text_phone = 0x7f0a001a;
		public static final int common_google_play_services_install_text_tablet = 0x7f0a001b;
		public static final int common_google_play_services_install_title = 0x7f0a0019;
		public static final int common_google_play_services_invalid_account_text = 0x7f0a0025;
		public static final int common_google_play_services_invalid_account_title = 0x7f0a0024;
		public static final int common_google_play_services_network_error_text = 0x7f0a0023;
		public static final int common_google_play_services_network_error_title = 0x7f0a0022;
		public static final int common_google_play_services_unknown_issue = 0x7f0a0026;
		public static final int common_google_play_services_unsupported_text = 0x7f0a0028;
		public static final int common_google_play_services_unsupported_title = 0x7f0a0027;
		public static final int common_google_play_services_update_button = 0x7f0a0029;
		public static final int common_google_play_services_update_text = 0x7f0a0021;
		public static final int common_google_play_services_update_title = 0x7f0a0020;
		public static final int common_signin_button_text = 0x7f0a002a;
		public static final int common_signin_button_text_long = 0x7f0a002b;
		public static final int error_message = 0x7f0a0032;
		public static final int close_ad_button = 0x7f0a0034;
		public static final int upgrade_confirm_button_text = 0x7f0a0035;
		public static final int loading_message = 0x7f0a0033;
		public static final int upgrade_cancel_button_text = 0x7f0a0036;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f0b0002;
		public static final int AppTheme = 0x7f0b0003;
		public static final int Theme_Transparent = 0x7f0b0004;
	}
	public static final class styleable {
		public static final int[] MapAttrs = { 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
				0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f };
		public static final int MapAttrs_cameraBearing = 1;
		public static final int MapAttrs_cameraTargetLat = 2;
		public static final int MapAttrs_cameraTargetLng = 3;
		public static final int MapAttrs_cameraTilt = 4;
		public static final int MapAttrs_cameraZoom = 5;
		public static final int MapAttrs_mapType = 0;
		public static final int MapAttrs_uiCompass = 6;
		public static final int MapAttrs_uiRotateGestures = 7;
		public static final int MapAttrs_uiScrollGestures = 8;
		public static final int MapAttrs_uiTiltGestures = 9;
		public static final int MapAttrs_uiZoomControls = 10;
		public static final int MapAttrs_uiZoomGestures = 11;
		public static final int MapAttrs_useViewLifecycle = 12;
		public static final int MapAttrs_zOrderOnTop = 13;
	};
}
