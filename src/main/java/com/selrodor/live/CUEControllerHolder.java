/*
 * Control surface for CUE mode and tone listening; CUEFragment implements it by forwarding each
 * call to its CUEController.
 */
package com.selrodor.live;

import android.support.annotation.Keep;

@Keep
public interface CUEControllerHolder {
    @Keep
    void setMode(@CUEController.Mode int mode);

    @Keep
    void startToneListening();

    @Keep
    void stopToneListening();
}
