package com.selrodor.live.viewmodel.lightshow;

import android.net.Uri;

/**
 * Effect carrying a URI from a flash.
 */
public final class UriEffect extends LightEffect {

    /**
     * URI to launch.
     */
    public final Uri uri;

    /**
     * Flag for automatic playback of the URI.
     */
    public final boolean autoplay;

    UriEffect(Uri uri, boolean autoplay) {
        // Type 5 is not persistent, so URI effects are dropped during show catch-up.
        super(5);

        this.uri = uri;
        this.autoplay = autoplay;
    }
}
