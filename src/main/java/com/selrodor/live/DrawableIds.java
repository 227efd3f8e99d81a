/*
 * Maps each drawable name to a fixed int, so other code can refer to a drawable by a named
 * constant instead of a bare number. Every field is a public static final int, and the 224 values
 * run without a gap from 2131230726 to 2131230949, one per field in declaration order. Most fields
 * get their value where they are declared. Thirteen are declared blank and receive theirs in the
 * static block at the bottom, which slots them back into the same unbroken sequence. There are no
 * methods and no state beyond these constants, so there is no call order to keep.
 */
package com.selrodor.live;

/**
 * Declared final, so it cannot be subclassed. No constructor is written, so Java supplies a public
 * no-argument one, though nothing here needs an instance because every member is static.
 */
public final class DrawableIds {
    /**
     * Values step by exactly one per declaration, so a field's value is 2131230726 plus its
     * zero-based position among all 224 fields, counting the blank ones where they are declared.
     * For example, cue_branded_home_image sits at position 109 and gets 2131230726 + 109 =
     * 2131230835. Fields are listed in character order of their names, with the underscore sorting
     * before lowercase letters, which is why count_down_progress comes before countdownsmile.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
    public static final int abc_action_bar_item_background_material = 2131230727;
    public static final int abc_btn_borderless_material = 2131230728;
    public static final int abc_btn_check_material = 2131230729;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
    public static final int abc_btn_colored_material = 2131230732;
    public static final int abc_btn_default_mtrl_shape = 2131230733;
    public static final int abc_btn_radio_material = 2131230734;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
    public static final int abc_cab_background_internal_bg = 2131230739;
    public static final int abc_cab_background_top_material = 2131230740;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
    public static final int abc_control_background_material = 2131230742;
    public static final int abc_dialog_material_background = 2131230743;
    public static final int abc_edit_text_material = 2131230744;
    public static final int abc_ic_ab_back_material = 2131230745;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
    public static final int abc_ic_clear_material = 2131230747;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
    public static final int abc_ic_go_search_api_material = 2131230749;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
    public static final int abc_ic_menu_overflow_material = 2131230752;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
    public static final int abc_ic_search_api_material = 2131230756;
    public static final int abc_ic_star_black_16dp = 2131230757;
    public static final int abc_ic_star_black_36dp = 2131230758;
    public static final int abc_ic_star_black_48dp = 2131230759;
    public static final int abc_ic_star_half_black_16dp = 2131230760;
    public static final int abc_ic_star_half_black_36dp = 2131230761;
    public static final int abc_ic_star_half_black_48dp = 2131230762;
    public static final int abc_ic_voice_search_api_material = 2131230763;
    public static final int abc_item_background_holo_dark = 2131230764;
    public static final int abc_item_background_holo_light = 2131230765;
    public static final int abc_list_divider_material = 2131230766;
    public static final int abc_list_divider_mtrl_alpha = 2131230767;
    public static final int abc_list_focused_holo = 2131230768;
    public static final int abc_list_longpressed_holo = 2131230769;
    public static final int abc_list_pressed_holo_dark = 2131230770;
    public static final int abc_list_pressed_holo_light = 2131230771;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
    public static final int abc_list_selector_background_transition_holo_light = 2131230773;
    public static final int abc_list_selector_disabled_holo_dark = 2131230774;
    public static final int abc_list_selector_disabled_holo_light = 2131230775;
    public static final int abc_list_selector_holo_dark = 2131230776;
    public static final int abc_list_selector_holo_light = 2131230777;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
    public static final int abc_popup_background_mtrl_mult = 2131230779;
    public static final int abc_ratingbar_indicator_material = 2131230780;
    public static final int abc_ratingbar_material = 2131230781;
    public static final int abc_ratingbar_small_material = 2131230782;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
    public static final int abc_seekbar_thumb_material = 2131230788;
    public static final int abc_seekbar_tick_mark_material = 2131230789;
    public static final int abc_seekbar_track_material = 2131230790;
    public static final int abc_spinner_mtrl_am_alpha = 2131230791;
    public static final int abc_spinner_textfield_background_material = 2131230792;
    public static final int abc_switch_thumb_material = 2131230793;
    public static final int abc_switch_track_mtrl_alpha = 2131230794;
    public static final int abc_tab_indicator_material = 2131230795;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
    public static final int abc_text_cursor_material = 2131230797;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
    public static final int abc_textfield_default_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
    public static final int abc_textfield_search_material = 2131230808;
    public static final int abc_vector_test = 2131230809;
    public static final int avd_hide_password = 2131230810;
    public static final int avd_show_password = 2131230811;
    public static final int coke = 2131230812;
    public static final int common_full_open_on_phone = 2131230813;
    public static final int common_google_signin_btn_icon_dark = 2131230814;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230815;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230816;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230817;
    public static final int common_google_signin_btn_icon_disabled = 2131230818;
    public static final int common_google_signin_btn_icon_light = 2131230819;
    public static final int common_google_signin_btn_icon_light_focused = 2131230820;
    public static final int common_google_signin_btn_icon_light_normal = 2131230821;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230822;
    public static final int common_google_signin_btn_text_dark = 2131230823;
    public static final int common_google_signin_btn_text_dark_focused = 2131230824;
    public static final int common_google_signin_btn_text_dark_normal = 2131230825;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230826;
    public static final int common_google_signin_btn_text_disabled = 2131230827;
    public static final int common_google_signin_btn_text_light = 2131230828;
    public static final int common_google_signin_btn_text_light_focused = 2131230829;
    public static final int common_google_signin_btn_text_light_normal = 2131230830;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230831;
    public static final int continue_button = 2131230832;
    public static final int count_down_progress = 2131230833;
    public static final int countdownsmile = 2131230834;
    public static final int cue_branded_home_image = 2131230835;
    /**
     * Blank final: it has no initializer here and is assigned 2131230836 in the static block.
     * Because it is not initialized with a constant expression, it is not a constant variable. Its
     * value is therefore not copied into other classes at compile time, and it cannot serve as a
     * switch case label or an annotation element value. Reading it also forces DrawableIds to be
     * initialized first.
     */
    public static final int cue_demo_ic_dj;
    public static final int cue_demo_ic_lightshows;
    public static final int cue_demo_ic_message;
    public static final int cue_demo_ic_one_player;
    public static final int cue_demo_ic_selfiecam;
    public static final int cue_demo_ic_trivia;
    public static final int cue_demo_ic_two_player;
    /**
     * The value 2131230843 directly follows 2131230842, which the static block gives
     * cue_demo_ic_two_player. The seven blank fields above therefore fill exactly the range
     * 2131230836 to 2131230842 after cue_branded_home_image's 2131230835.
     */
    public static final int cue_demo_item_bg = 2131230843;
    /**
     * Blank final that receives 2131230844 in the static block, filling the slot between
     * cue_demo_item_bg at 2131230843 and cue_header_background at 2131230845.
     */
    public static final int cue_header;
    public static final int cue_header_background = 2131230845;
    public static final int cue_ic_right_arrow = 2131230846;
    public static final int cue_icon = 2131230847;
    public static final int cue_icon_dark = 2131230848;
    public static final int cue_logo = 2131230849;
    /**
     * Receives 2131230850 from the static block. Unlike its neighbour cue_menu_border, it cannot
     * be used as a case label, because it is not a compile-time constant.
     */
    public static final int cue_menu;
    public static final int cue_menu_border = 2131230851;
    public static final int cue_menu_contact = 2131230852;
    /**
     * Receives 2131230853 from the static block, between cue_menu_contact at 2131230852 and
     * cue_menu_demo at 2131230854.
     */
    public static final int cue_menu_dark;
    public static final int cue_menu_demo = 2131230854;
    public static final int cue_menu_dj = 2131230855;
    public static final int cue_menu_help = 2131230856;
    public static final int cue_menu_ic_contact = 2131230857;
    public static final int cue_menu_ic_demo = 2131230858;
    public static final int cue_menu_ic_dj = 2131230859;
    public static final int cue_menu_ic_help = 2131230860;
    public static final int cue_menu_ic_live = 2131230861;
    public static final int cue_menu_ic_settings = 2131230862;
    public static final int cue_menu_item_bg = 2131230863;
    public static final int cue_menu_item_bg_normal = 2131230864;
    public static final int cue_menu_item_bg_selected = 2131230865;
    public static final int cue_menu_live = 2131230866;
    public static final int cue_menu_settings = 2131230867;
    public static final int cue_n = 2131230868;
    public static final int cue_navbg = 2131230869;
    public static final int cue_nm = 2131230870;
    /**
     * This field and cue_notification_icon are both blank. They take 2131230871 and 2131230872 in
     * the static block, between cue_nm at 2131230870 and cue_onboarding_camera at 2131230873.
     */
    public static final int cue_nmbg;
    public static final int cue_notification_icon;
    public static final int cue_onboarding_camera = 2131230873;
    public static final int cue_onboarding_dash_divider = 2131230874;
    public static final int cue_onboarding_locations = 2131230875;
    public static final int cue_onboarding_microphone = 2131230876;
    /**
     * Receives 2131230877 from the last static assignment, between cue_onboarding_microphone at
     * 2131230876 and cue_page_indicator at 2131230878.
     */
    public static final int cue_onboarding_notification;
    public static final int cue_page_indicator = 2131230878;
    public static final int cue_page_indicator_normal = 2131230879;
    public static final int cue_page_indicator_selected = 2131230880;
    public static final int cue_rec_camera = 2131230881;
    public static final int cue_rec_capture = 2131230882;
    public static final int cue_splash = 2131230883;
    public static final int cue_splash_background_tile = 2131230884;
    public static final int cue_splash_logo = 2131230885;
    public static final int cue_trivia_exit_button = 2131230886;
    public static final int cue_trivia_header = 2131230887;
    public static final int cue_trivia_sv_background = 2131230888;
    public static final int cue_trivia_sv_background_tile = 2131230889;
    public static final int cue_upn_button = 2131230890;
    public static final int cue_upn_button_normal = 2131230891;
    public static final int cue_upn_button_pressed = 2131230892;
    public static final int cue_watermart_logo = 2131230893;
    public static final int cue_webview_back = 2131230894;
    public static final int cue_webview_forward = 2131230895;
    public static final int cue_webview_refresh = 2131230896;
    public static final int cuebutton_section = 2131230897;
    public static final int cuebutton_section_normal = 2131230898;
    public static final int cuebutton_section_pressed = 2131230899;
    public static final int cuebutton_section_text_color = 2131230900;
    public static final int cuemenu_divider = 2131230901;
    public static final int cuewheel_radio_background = 2131230902;
    public static final int design_bottom_navigation_item_background = 2131230903;
    public static final int design_fab_background = 2131230904;
    public static final int design_ic_visibility = 2131230905;
    public static final int design_ic_visibility_off = 2131230906;
    public static final int design_password_eye = 2131230907;
    public static final int design_snackbar_background = 2131230908;
    public static final int enable_mic_button = 2131230909;
    public static final int fans = 2131230910;
    public static final int googleg_disabled_color_18 = 2131230911;
    public static final int googleg_standard_color_18 = 2131230912;
    public static final int homescreen_logo = 2131230913;
    public static final int ic_close_black = 2131230914;
    public static final int ic_launcher_background = 2131230915;
    public static final int ic_menu_light = 2131230916;
    public static final int ic_mic_enable = 2131230917;
    public static final int ic_mtrl_chip_checked_black = 2131230918;
    public static final int ic_mtrl_chip_checked_circle = 2131230919;
    public static final int ic_mtrl_chip_close_circle = 2131230920;
    public static final int ic_stay_current_portrait = 2131230921;
    public static final int ic_volume_up = 2131230922;
    public static final int ic_x = 2131230923;
    public static final int instructionalbg = 2131230924;
    public static final int line = 2131230925;
    public static final int menubutton = 2131230926;
    public static final int mtrl_snackbar_background = 2131230927;
    public static final int mtrl_tabs_default_indicator = 2131230928;
    public static final int navigation_empty_icon = 2131230929;
    public static final int notification_action_background = 2131230930;
    public static final int notification_bg = 2131230931;
    public static final int notification_bg_low = 2131230932;
    public static final int notification_bg_low_normal = 2131230933;
    public static final int notification_bg_low_pressed = 2131230934;
    public static final int notification_bg_normal = 2131230935;
    public static final int notification_bg_normal_pressed = 2131230936;
    public static final int notification_icon_background = 2131230937;
    public static final int notification_template_icon_bg = 2131230938;
    public static final int notification_template_icon_low_bg = 2131230939;
    public static final int notification_tile_bg = 2131230940;
    public static final int notify_panel_notification_icon_bg = 2131230941;
    public static final int selfie_cam_filter_arrow = 2131230942;
    public static final int selfie_cam_retake = 2131230943;
    public static final int selfie_cam_save = 2131230944;
    public static final int selfie_cam_share_button = 2131230945;
    public static final int selfie_cam_share_button_normal = 2131230946;
    public static final int selfie_cam_share_button_pressed = 2131230947;
    public static final int tooltip_frame_dark = 2131230948;
    /**
     * Last and highest value. 2131230949 − 2131230726 + 1 = 224 matches the number of fields, so
     * across both the initialized and the blank fields no value repeats and none is skipped.
     */
    public static final int tooltip_frame_light = 2131230949;

    static {
        // Runs once, when the class is initialized. Each of the thirteen blank finals above must
        // be definitely assigned here exactly once; leaving one out or assigning it twice is a
        // compile error. Every assignment is a literal that reads no other field, so their order
        // within the block has no effect. The fields with constant initializers already hold their
        // values before this block runs, because Java initializes constant variables first.
        cue_demo_ic_dj = 2131230836;
        cue_demo_ic_lightshows = 2131230837;
        cue_demo_ic_message = 2131230838;
        cue_demo_ic_one_player = 2131230839;
        cue_demo_ic_selfiecam = 2131230840;
        cue_demo_ic_trivia = 2131230841;
        cue_demo_ic_two_player = 2131230842;
        cue_header = 2131230844;
        cue_menu = 2131230850;
        cue_menu_dark = 2131230853;
        cue_nmbg = 2131230871;
        cue_notification_icon = 2131230872;
        // Thirteenth and last blank final. After this assignment, every field in the class holds
        // its value once class initialization finishes, and any code that reads these fields sees
        // the complete sequence.
        cue_onboarding_notification = 2131230877;
    }
}
