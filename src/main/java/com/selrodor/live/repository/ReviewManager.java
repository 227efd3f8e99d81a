/*
 * Decides whether to ask for an app rating and handles the answer. Every rating goes to analytics,
 * but only 4 stars or more open the store listing, after which a timestamp in the private
 * "reviews" preferences blocks further prompts.
 */
package com.selrodor.live.repository;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.analytics.AnalyticsTracker;
import com.selrodor.live.model.CUEData;

public final class ReviewManager {

    private final Context context;

    private final SharedPreferences prefs;

    public ReviewManager(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("reviews", Context.MODE_PRIVATE);
    }

    /**
     * False for service codes 11 and 5, when the data turns reviews off, or once a request time
     * above 0 is stored; the default of 0 means no request has been made yet.
     */
    public final boolean canRequestReview(int currentService, CUEData cueData) {
        if (currentService == 11 || currentService == 5) {
            return false;
        }

        if (!cueData.isRequestReviewEnabled()) {
            return false;
        }

        return prefs.getLong("pref:review_requested", 0) <= 0;
    }

    public final void submitRating(int rating, int service) {
        AnalyticsTracker.trackEvent(context, new AnalyticsEvent.Builder("rating")
                .addParam("service", String.valueOf(service))
                .addParam("stars", String.valueOf(rating))
                .build());

        // Low ratings are tracked but leave the timestamp unset, so canRequestReview still allows
        // a later prompt.
        if (rating < 4) {
            return;
        }

        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // Limiting the intent to the store app's package makes startActivity throw
        // ActivityNotFoundException when that app is absent, and then the timestamp below is not
        // written.
        marketIntent.setPackage("com.android.vending");

        context.startActivity(marketIntent);

        // apply writes to disk asynchronously but updates the in-memory value at once, so
        // canRequestReview sees it immediately.
        prefs.edit().putLong("pref:review_requested", System.currentTimeMillis()).apply();
    }

    private static final class Companion {
    }
}
