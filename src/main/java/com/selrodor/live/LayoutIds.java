/*
 * Holds nineteen layout resource ids as plain int constants, one per screen, list item or view
 * layout, so code outside the generated R class can inflate them.
 */
package com.selrodor.live;

/**
 * Layout resource ids; each equals the generated R value.
 */
public final class LayoutIds {
    public static final int cue_fragment_base_light_show = 2130837532;
    public static final int cue_fragment_demo_list = 2130837533;
    public static final int cue_fragment_demo_page = 2130837534;
    public static final int cue_fragment_help = 2130837535;
    public static final int cue_fragment_info = 2130837536;
    /**
     * CUEOnboardingFragment inflates this layout as its root; its pages are put into the
     * IdResources.cue_onboarding_pages container inside it.
     */
    public static final int cue_fragment_main = 2130837537;
    public static final int cue_fragment_onboarding = 2130837538;
    public static final int cue_fragment_onboarding_page = 2130837539;
    public static final int cue_fragment_selfie_cam = 2130837540;
    public static final int cue_fragment_trivia_game = 2130837541;
    public static final int cue_fragment_trivia_instructions = 2130837542;
    public static final int cue_fragment_upn = 2130837543;
    /**
     * The cue_li_ ids are item layouts and the cue_view_ ids are view layouts, going by their
     * names.
     */
    public static final int cue_li_demo_item = 2130837544;
    public static final int cue_li_faq = 2130837545;
    public static final int cue_li_selfie_cam_filter_text = 2130837546;
    public static final int cue_view_upn_image = 2130837548;
    public static final int cue_view_upn_images = 2130837549;
    public static final int cue_view_upn_map = 2130837550;
    public static final int cue_view_upn_web = 2130837551;
}
