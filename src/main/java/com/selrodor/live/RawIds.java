/*
 * Holds eight raw resource ids as plain int constants, so code outside the generated R class can
 * open them.
 */
package com.selrodor.live;

/**
 * Raw resource ids; each equals the generated R value.
 */
public final class RawIds {
    /**
     * A value that no longer matches the packaged resources points at another raw file or none.
     */
    public static final int cue_answer_correct = 2131361792;
    public static final int cue_answer_incorrect = 2131361793;
    public static final int cue_demo_loading = 2131361794;
    public static final int cue_onboard_camera = 2131361795;
    public static final int cue_onboard_event = 2131361796;
    public static final int cue_onboard_mic = 2131361797;
    public static final int cue_question_countdown = 2131361798;
    public static final int cue_rules_countdown = 2131361799;
}
