/*
 * Callbacks for a selfie cam session: started with its tone, a result delivered as a Uri, and
 * ended.
 */
package com.selrodor.live;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.selrodor.live.model.CUETone;

@Keep
public interface SelfieCamListener {
    @Keep
    void onSelfieCamStarted(@NonNull CUETone tone);

    @Keep
    void onSelfieCamResult(@NonNull Uri uri);

    @Keep
    void onSelfieCamEnded();
}
