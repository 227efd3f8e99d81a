package com.selrodor.live.fragments;

import android.support.annotation.Keep;

/**
 * The main "listening" screen: the light show that tones of types 2 and 5 play on.
 */
@Keep
public class CUELightShowFragment extends BaseLightShowFragment {

    @Keep
    public static CUELightShowFragment newInstance() {
        // Built with no arguments; @Keep lets it be created by name.
        return new CUELightShowFragment();
    }
}
