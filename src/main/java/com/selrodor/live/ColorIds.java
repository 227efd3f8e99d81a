/*
 * Holds five colour resource ids as plain int constants. Code can use them without the generated R
 * class, but each value must agree with the packaged resources.
 */
package com.selrodor.live;

/**
 * Colour resource ids; each equals the generated R value.
 */
public final class ColorIds {
    public static final int cue_onboarding_image_background_camera = 2131624023;
    public static final int cue_onboarding_image_background_event = 2131624025;
    public static final int cue_onboarding_image_background_mic = 2131624024;
    public static final int cue_onboarding_image_background_notification = 2131624022;
    public static final int cue_primary_color = 2131624021;
}
