package com.toast.android.push.fcm;

public final class R {
    private R() {}

    public static final class attr {
        public static final int buttonSize = 0x7f030068;
        public static final int circleCrop = 0x7f030091;
        public static final int colorScheme = 0x7f0300b4;
        public static final int font = 0x7f030123;
        public static final int fontProviderAuthority = 0x7f030125;
        public static final int fontProviderCerts = 0x7f030126;
        public static final int fontProviderFetchStrategy = 0x7f030127;
        public static final int fontProviderFetchTimeout = 0x7f030128;
        public static final int fontProviderPackage = 0x7f030129;
        public static final int fontProviderQuery = 0x7f03012a;
        public static final int fontStyle = 0x7f03012c;
        public static final int fontWeight = 0x7f03012e;
        public static final int imageAspectRatio = 0x7f03014f;
        public static final int imageAspectRatioAdjust = 0x7f030150;
        public static final int scopeUris = 0x7f0301e2;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f040000;

        private bool() {}
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f050035;
        public static final int common_google_signin_btn_text_dark_default = 0x7f050036;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f050037;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f050038;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f050039;
        public static final int common_google_signin_btn_text_light = 0x7f05003a;
        public static final int common_google_signin_btn_text_light_default = 0x7f05003b;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f05003c;
        public static final int common_google_signin_btn_text_light_focused = 0x7f05003d;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f05003e;
        public static final int common_google_signin_btn_tint = 0x7f05003f;
        public static final int notification_action_color_filter = 0x7f0500c1;
        public static final int notification_icon_bg_color = 0x7f0500c2;
        public static final int notification_material_background_media_default_color = 0x7f0500c3;
        public static final int primary_text_default_material_dark = 0x7f0500c8;
        public static final int ripple_material_light = 0x7f0500ce;
        public static final int secondary_text_default_material_dark = 0x7f0500cf;
        public static final int secondary_text_default_material_light = 0x7f0500d0;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f060057;
        public static final int compat_button_inset_vertical_material = 0x7f060058;
        public static final int compat_button_padding_horizontal_material = 0x7f060059;
        public static final int compat_button_padding_vertical_material = 0x7f06005a;
        public static final int compat_control_corner_material = 0x7f06005b;
        public static final int notification_action_icon_size = 0x7f06014b;
        public static final int notification_action_text_size = 0x7f06014c;
        public static final int notification_big_circle_margin = 0x7f06014d;
        public static final int notification_content_margin_start = 0x7f06014e;
        public static final int notification_large_icon_height = 0x7f06014f;
        public static final int notification_large_icon_width = 0x7f060150;
        public static final int notification_main_column_padding_top = 0x7f060151;
        public static final int notification_media_narrow_margin = 0x7f060152;
        public static final int notification_right_icon_size = 0x7f060153;
        public static final int notification_right_side_padding_top = 0x7f060154;
        public static final int notification_small_icon_background_padding = 0x7f060155;
        public static final int notification_small_icon_size_as_large = 0x7f060156;
        public static final int notification_subtext_size = 0x7f060157;
        public static final int notification_top_pad = 0x7f060158;
        public static final int notification_top_pad_large_text = 0x7f060159;

        private dimen() {}
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f070099;
        public static final int common_google_signin_btn_icon_dark = 0x7f07009a;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f07009b;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f07009c;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f07009d;
        public static final int common_google_signin_btn_icon_disabled = 0x7f07009e;
        public static final int common_google_signin_btn_icon_light = 0x7f07009f;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f0700a0;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f0700a1;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0700a2;
        public static final int common_google_signin_btn_text_dark = 0x7f0700a3;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0700a4;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f0700a5;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0700a6;
        public static final int common_google_signin_btn_text_disabled = 0x7f0700a7;
        public static final int common_google_signin_btn_text_light = 0x7f0700a8;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0700a9;
        public static final int common_google_signin_btn_text_light_normal = 0x7f0700aa;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f0700ab;
        public static final int googleg_disabled_color_18 = 0x7f0700b6;
        public static final int googleg_standard_color_18 = 0x7f0700b7;
        public static final int notification_action_background = 0x7f0700dc;
        public static final int notification_bg = 0x7f0700dd;
        public static final int notification_bg_low = 0x7f0700de;
        public static final int notification_bg_low_normal = 0x7f0700df;
        public static final int notification_bg_low_pressed = 0x7f0700e0;
        public static final int notification_bg_normal = 0x7f0700e1;
        public static final int notification_bg_normal_pressed = 0x7f0700e2;
        public static final int notification_icon_background = 0x7f0700e3;
        public static final int notification_template_icon_bg = 0x7f0700e4;
        public static final int notification_template_icon_low_bg = 0x7f0700e5;
        public static final int notification_tile_bg = 0x7f0700e6;
        public static final int notify_panel_notification_icon_bg = 0x7f0700e7;

        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 0x7f08002b;
        public static final int action_container = 0x7f080033;
        public static final int action_divider = 0x7f080035;
        public static final int action_image = 0x7f080036;
        public static final int action_text = 0x7f08003c;
        public static final int actions = 0x7f08003d;
        public static final int adjust_height = 0x7f080040;
        public static final int adjust_width = 0x7f080041;
        public static final int async = 0x7f080045;
        public static final int auto = 0x7f080046;
        public static final int blocking = 0x7f080049;
        public static final int cancel_action = 0x7f080054;
        public static final int chronometer = 0x7f080061;
        public static final int dark = 0x7f080072;
        public static final int end_padder = 0x7f080086;
        public static final int forever = 0x7f080094;
        public static final int icon = 0x7f0800a0;
        public static final int icon_group = 0x7f0800a1;
        public static final int icon_only = 0x7f0800a3;
        public static final int info = 0x7f0800ad;
        public static final int italic = 0x7f0800ae;
        public static final int light = 0x7f0800bd;
        public static final int line1 = 0x7f0800be;
        public static final int line3 = 0x7f0800bf;
        public static final int media_actions = 0x7f0800cb;
        public static final int none = 0x7f0800f6;
        public static final int normal = 0x7f0800f7;
        public static final int notification_background = 0x7f0800f8;
        public static final int notification_main_column = 0x7f0800f9;
        public static final int notification_main_column_container = 0x7f0800fa;
        public static final int right_icon = 0x7f080113;
        public static final int right_side = 0x7f080114;
        public static final int standard = 0x7f080143;
        public static final int status_bar_latest_event_content = 0x7f080148;
        public static final int text = 0x7f08015f;
        public static final int text2 = 0x7f080160;
        public static final int time = 0x7f080171;
        public static final int title = 0x7f080172;
        public static final int wide = 0x7f080191;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f090004;
        public static final int google_play_services_version = 0x7f090008;
        public static final int status_bar_notification_info_maxnum = 0x7f090015;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 0x7f0b0061;
        public static final int notification_action_tombstone = 0x7f0b0062;
        public static final int notification_media_action = 0x7f0b0063;
        public static final int notification_media_cancel_action = 0x7f0b0064;
        public static final int notification_template_big_media = 0x7f0b0065;
        public static final int notification_template_big_media_custom = 0x7f0b0066;
        public static final int notification_template_big_media_narrow = 0x7f0b0067;
        public static final int notification_template_big_media_narrow_custom = 0x7f0b0068;
        public static final int notification_template_custom_big = 0x7f0b0069;
        public static final int notification_template_icon_group = 0x7f0b006a;
        public static final int notification_template_lines_media = 0x7f0b006b;
        public static final int notification_template_media = 0x7f0b006c;
        public static final int notification_template_media_custom = 0x7f0b006d;
        public static final int notification_template_part_chronometer = 0x7f0b006e;
        public static final int notification_template_part_time = 0x7f0b006f;

        private layout() {}
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f100027;
        public static final int common_google_play_services_enable_text = 0x7f100028;
        public static final int common_google_play_services_enable_title = 0x7f100029;
        public static final int common_google_play_services_install_button = 0x7f10002a;
        public static final int common_google_play_services_install_text = 0x7f10002b;
        public static final int common_google_play_services_install_title = 0x7f10002c;
        public static final int common_google_play_services_notification_channel_name = 0x7f10002d;
        public static final int common_google_play_services_notification_ticker = 0x7f10002e;
        public static final int common_google_play_services_unknown_issue = 0x7f10002f;
        public static final int common_google_play_services_unsupported_text = 0x7f100030;
        public static final int common_google_play_services_update_button = 0x7f100031;
        public static final int common_google_play_services_update_text = 0x7f100032;
        public static final int common_google_play_services_update_title = 0x7f100033;
        public static final int common_google_play_services_updating_text = 0x7f100034;
        public static final int common_google_play_services_wear_update_text = 0x7f100035;
        public static final int common_open_on_phone = 0x7f100036;
        public static final int common_signin_button_text = 0x7f100037;
        public static final int common_signin_button_text_long = 0x7f100038;
        public static final int fcm_fallback_notification_channel_label = 0x7f10003d;
        public static final int status_bar_notification_info_overflow = 0x7f1000c0;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f110160;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f110161;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f110162;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f110163;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f110164;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f110165;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f110166;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f110167;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f110168;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f110169;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f11024f;
        public static final int Widget_Compat_NotificationActionText = 0x7f110250;

        private style() {}
    }

    public static final class styleable {
        public static final int[] FontFamily = {0x7f030125, 0x7f030126, 0x7f030127, 0x7f030128, 0x7f030129, 0x7f03012a, 0x7f03012b};
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int FontFamily_fontProviderSystemFontFamily = 0x00000006;
        public static final int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f030123, 0x7f03012c, 0x7f03012d, 0x7f03012e, 0x7f030288};
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;
        public static final int[] LoadingImageView = {0x7f030091, 0x7f03014f, 0x7f030150};
        public static final int LoadingImageView_circleCrop = 0x00000000;
        public static final int LoadingImageView_imageAspectRatio = 0x00000001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000002;
        public static final int[] SignInButton = {0x7f030068, 0x7f0300b4, 0x7f0301e2};
        public static final int SignInButton_buttonSize = 0x00000000;
        public static final int SignInButton_colorScheme = 0x00000001;
        public static final int SignInButton_scopeUris = 0x00000002;

        private styleable() {}
    }
}
