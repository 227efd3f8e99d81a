/*
 * Callbacks for a light show's lifecycle: started with the triggering tone, normal end, or
 * cancellation.
 */
package com.selrodor.live;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.selrodor.live.model.CUETone;

@Keep
public interface LightShowListener {
    @Keep
    void onLightShowStarted(@NonNull CUETone tone);

    @Keep
    void onLightShowEnded();

    @Keep
    void onLightShowCanceled();
}
