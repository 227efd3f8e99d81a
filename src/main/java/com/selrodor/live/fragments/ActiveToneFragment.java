package com.selrodor.live.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selrodor.live.model.CUETone;

/**
 * Base of the screens that a tone brings up. The tone travels in the arguments under "cue:tone".
 */
public abstract class ActiveToneFragment extends BaseCueDataFragment {

    /**
     * @return true while the screen is busy with its tone, so that CUEFragment holds other tones
     */
    public abstract boolean isRunning();

    /**
     * @return the tone under "cue:tone" in the arguments, or null
     */
    @Nullable
    protected CUETone getTone() {
        final Bundle arguments = getArguments();
        // The cast throws ClassCastException when something other than a CUETone is stored under
        // the key.
        return arguments != null ? (CUETone) arguments.getParcelable("cue:tone") : null;
    }

    /**
     * @return true if the screen can't run without a tone
     */
    protected boolean isToneRequired() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked at creation, so a screen that requires a tone fails at once instead of when it
        // first reads the tone.
        if (isToneRequired() && getTone() == null) {
            throw new IllegalArgumentException("cue:tone argument is required");
        }
    }
}
