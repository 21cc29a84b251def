package com.selvoro.globoid.pushauth;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int buttonSize = 2130968678;
        public static final int circleCrop = 2130968759;
        public static final int colorScheme = 2130968786;
        public static final int font = 2130968872;
        public static final int fontProviderAuthority = 2130968874;
        public static final int fontProviderCerts = 2130968875;
        public static final int fontProviderFetchStrategy = 2130968876;
        public static final int fontProviderFetchTimeout = 2130968877;
        public static final int fontProviderPackage = 2130968878;
        public static final int fontProviderQuery = 2130968879;
        public static final int fontStyle = 2130968880;
        public static final int fontWeight = 2130968882;
        public static final int imageAspectRatio = 2130968912;
        public static final int imageAspectRatioAdjust = 2130968913;
        public static final int scopeUris = 2130969190;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099762;
        public static final int common_google_signin_btn_text_dark_default = 2131099763;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099764;
        public static final int common_google_signin_btn_text_dark_focused = 2131099765;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099766;
        public static final int common_google_signin_btn_text_light = 2131099767;
        public static final int common_google_signin_btn_text_light_default = 2131099768;
        public static final int common_google_signin_btn_text_light_disabled = 2131099769;
        public static final int common_google_signin_btn_text_light_focused = 2131099770;
        public static final int common_google_signin_btn_text_light_pressed = 2131099771;
        public static final int common_google_signin_btn_tint = 2131099772;
        public static final int notification_action_color_filter = 2131099880;
        public static final int notification_icon_bg_color = 2131099881;
        public static final int notification_material_background_media_default_color = 2131099882;
        public static final int primary_text_default_material_dark = 2131099891;
        public static final int ripple_material_light = 2131099900;
        public static final int secondary_text_default_material_dark = 2131099901;
        public static final int secondary_text_default_material_light = 2131099902;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165335;
        public static final int compat_button_inset_vertical_material = 2131165336;
        public static final int compat_button_padding_horizontal_material = 2131165337;
        public static final int compat_button_padding_vertical_material = 2131165338;
        public static final int compat_control_corner_material = 2131165339;
        public static final int notification_action_icon_size = 2131165550;
        public static final int notification_action_text_size = 2131165551;
        public static final int notification_big_circle_margin = 2131165552;
        public static final int notification_content_margin_start = 2131165553;
        public static final int notification_large_icon_height = 2131165554;
        public static final int notification_large_icon_width = 2131165555;
        public static final int notification_main_column_padding_top = 2131165556;
        public static final int notification_media_narrow_margin = 2131165557;
        public static final int notification_right_icon_size = 2131165558;
        public static final int notification_right_side_padding_top = 2131165559;
        public static final int notification_small_icon_background_padding = 2131165560;
        public static final int notification_small_icon_size_as_large = 2131165561;
        public static final int notification_subtext_size = 2131165562;
        public static final int notification_top_pad = 2131165563;
        public static final int notification_top_pad_large_text = 2131165564;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230933;
        public static final int common_google_signin_btn_icon_dark = 2131230934;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230935;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230936;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230937;
        public static final int common_google_signin_btn_icon_disabled = 2131230938;
        public static final int common_google_signin_btn_icon_light = 2131230939;
        public static final int common_google_signin_btn_icon_light_focused = 2131230940;
        public static final int common_google_signin_btn_icon_light_normal = 2131230941;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230942;
        public static final int common_google_signin_btn_text_dark = 2131230943;
        public static final int common_google_signin_btn_text_dark_focused = 2131230944;
        public static final int common_google_signin_btn_text_dark_normal = 2131230945;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230946;
        public static final int common_google_signin_btn_text_disabled = 2131230947;
        public static final int common_google_signin_btn_text_light = 2131230948;
        public static final int common_google_signin_btn_text_light_focused = 2131230949;
        public static final int common_google_signin_btn_text_light_normal = 2131230950;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230951;
        public static final int googleg_disabled_color_18 = 2131230989;
        public static final int googleg_standard_color_18 = 2131230990;
        public static final int notification_action_background = 2131231290;
        public static final int notification_bg = 2131231291;
        public static final int notification_bg_low = 2131231292;
        public static final int notification_bg_low_normal = 2131231293;
        public static final int notification_bg_low_pressed = 2131231294;
        public static final int notification_bg_normal = 2131231295;
        public static final int notification_bg_normal_pressed = 2131231296;
        public static final int notification_icon_background = 2131231297;
        public static final int notification_template_icon_bg = 2131231298;
        public static final int notification_template_icon_low_bg = 2131231299;
        public static final int notification_tile_bg = 2131231300;
        public static final int notify_panel_notification_icon_bg = 2131231301;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131296262;
        public static final int action_container = 2131296272;
        public static final int action_divider = 2131296274;
        public static final int action_image = 2131296275;
        public static final int action_text = 2131296282;
        public static final int actions = 2131296283;
        public static final int adjust_height = 2131296311;
        public static final int adjust_width = 2131296312;
        public static final int async = 2131296323;
        public static final int auto = 2131296328;
        public static final int blocking = 2131296341;
        public static final int cancel_action = 2131296371;
        public static final int chronometer = 2131296400;
        public static final int dark = 2131296441;
        public static final int end_padder = 2131296464;
        public static final int forever = 2131296507;
        public static final int icon = 2131296576;
        public static final int icon_group = 2131296577;
        public static final int icon_only = 2131296578;
        public static final int info = 2131296596;
        public static final int italic = 2131296601;
        public static final int light = 2131296617;
        public static final int line1 = 2131296618;
        public static final int line3 = 2131296619;
        public static final int media_actions = 2131296695;
        public static final int none = 2131296780;
        public static final int normal = 2131296781;
        public static final int notification_background = 2131296791;
        public static final int notification_main_column = 2131296792;
        public static final int notification_main_column_container = 2131296793;
        public static final int right_icon = 2131296843;
        public static final int right_side = 2131296844;
        public static final int standard = 2131296910;
        public static final int status_bar_latest_event_content = 2131296914;
        public static final int text = 2131296929;
        public static final int text2 = 2131296930;
        public static final int time = 2131296952;
        public static final int title = 2131296954;
        public static final int wide = 2131297044;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361801;
        public static final int google_play_services_version = 2131361807;
        public static final int status_bar_notification_info_maxnum = 2131361822;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493045;
        public static final int notification_action_tombstone = 2131493046;
        public static final int notification_media_action = 2131493047;
        public static final int notification_media_cancel_action = 2131493048;
        public static final int notification_template_big_media = 2131493049;
        public static final int notification_template_big_media_custom = 2131493050;
        public static final int notification_template_big_media_narrow = 2131493051;
        public static final int notification_template_big_media_narrow_custom = 2131493052;
        public static final int notification_template_custom_big = 2131493053;
        public static final int notification_template_icon_group = 2131493054;
        public static final int notification_template_lines_media = 2131493055;
        public static final int notification_template_media = 2131493056;
        public static final int notification_template_media_custom = 2131493057;
        public static final int notification_template_part_chronometer = 2131493058;
        public static final int notification_template_part_time = 2131493059;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131820688;
        public static final int common_google_play_services_enable_text = 2131820689;
        public static final int common_google_play_services_enable_title = 2131820690;
        public static final int common_google_play_services_install_button = 2131820691;
        public static final int common_google_play_services_install_text = 2131820692;
        public static final int common_google_play_services_install_title = 2131820693;
        public static final int common_google_play_services_notification_channel_name = 2131820694;
        public static final int common_google_play_services_notification_ticker = 2131820695;
        public static final int common_google_play_services_unknown_issue = 2131820696;
        public static final int common_google_play_services_unsupported_text = 2131820697;
        public static final int common_google_play_services_update_button = 2131820698;
        public static final int common_google_play_services_update_text = 2131820699;
        public static final int common_google_play_services_update_title = 2131820700;
        public static final int common_google_play_services_updating_text = 2131820701;
        public static final int common_google_play_services_wear_update_text = 2131820702;
        public static final int common_open_on_phone = 2131820703;
        public static final int common_signin_button_text = 2131820704;
        public static final int common_signin_button_text_long = 2131820705;
        public static final int fcm_fallback_notification_channel_label = 2131820737;
        public static final int status_bar_notification_info_overflow = 2131820916;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886468;
        public static final int TextAppearance_Compat_Notification_Info = 2131886469;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131886470;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886471;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886472;
        public static final int TextAppearance_Compat_Notification_Media = 2131886473;
        public static final int TextAppearance_Compat_Notification_Time = 2131886474;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131886475;
        public static final int TextAppearance_Compat_Notification_Title = 2131886476;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131886477;
        public static final int Widget_Compat_NotificationActionContainer = 2131886661;
        public static final int Widget_Compat_NotificationActionText = 2131886662;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {
                2130968874, 2130968875, 2130968876, 2130968877,
                2130968878, 2130968879
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 16844143,
                16844144, 2130968872, 2130968880, 2130968881,
                2130968882, 2130969331
        };
        public static final int[] LoadingImageView = {
                2130968759, 2130968912, 2130968913
        };
        public static final int[] SignInButton = {
                2130968678, 2130968786, 2130969190
        };

        private styleable() {
        }
    }
}
