/*
 * Callbacks between CUEController and the screen that asks for permissions.
 */
package com.selrodor.live;

import android.support.annotation.Keep;

@Keep
public interface CUEPermissionController {
    @Keep
    void requestPermissions(String[] permissions);

    @Keep
    void onPermissionsAccepted();
}
