/*
 * Builds view intents: a chooser for a URL, and a geo: URI for map apps.
 */
package com.selrodor.live.utils.media;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class IntentUtils {

    public static Intent createChooserIntent(String url, String title) {
        Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return Intent.createChooser(action, title);
    }

    public static Intent createMapIntent(double latitude, double longitude, String label, String webUrl) {
        // For example, 1.5, 2.5 and the label "My Spot" give "geo:0,0?q=1.5,2.5(My%20Spot)"; an
        // empty label adds no parentheses.
        String uri = "geo:0,0?q=" + latitude + "," + longitude + (!TextUtils.isEmpty(label) ? "(" + Uri.encode(label) + ")" : "");
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }
}
