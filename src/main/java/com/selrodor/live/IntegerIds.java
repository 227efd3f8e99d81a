package com.selrodor.live;

/**
 * Integer resource ids; each equals the generated R value.
 */
public final class IntegerIds {
    /**
     * Kept by hand; it must match R after any resource change.
     */
    public static final int cue_notification_id = 2131755023;
}
