package com.selrodor.live.analytics;

import android.support.v4.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public class AnalyticsTracker {

    /**
     * @param context The current context
     * @param analyticsEvent The analytics event that is going to be sent
     */
    public static void trackEvent(@NonNull Context context,
            @NonNull AnalyticsEvent analyticsEvent) {
        // The event name and every parameter travel as extras of one intent, so a parameter with
        // key cue:analytics:name would overwrite the name.
        final Intent intent = new Intent("com.selrodor.live.analytics.TRACK_EVENT");
        intent.putExtra("cue:analytics:name", analyticsEvent.getName());
        final Map<String, String> params = analyticsEvent.getParams();
        for(String k : params.keySet()) {
            intent.putExtra(k, params.get(k));
        }

        // Sent through LocalBroadcastManager with the given context; receivers must be registered
        // with register to get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * @param context The current context
     * @param message The message that is going to be sent to Analytics
     *
     * @see #trackError(Context, String, Throwable)
     */
    public static void trackError(@NonNull Context context, String message) {
        trackError(context, message, null);
    }

    /**
     * Let analytics know that we caught an exception, that exception can be null
     *
     * @param context The current {@link Context}
     * @param message The message to print
     * @param throwable The throwable if any, null otherwise
     */
    public static void trackError(@NonNull Context context, String message,
            @Nullable Throwable throwable) {
        final Intent intent = new Intent("com.selrodor.live.analytics.TRACK_ERROR");
        intent.putExtra("cue:error:message", message);
        // The throwable is put as a Serializable extra and may be null.
        intent.putExtra("cue:error:throwable", throwable);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Broadcasts a breadcrumb key/value pair
     *
     * @param context The current {@link Context}
     * @param key The key for the data
     * @param info The actual data
     */
    public static void setBreadcrumb(@NonNull Context context, @NonNull String key, String info) {
        final Intent intent = new Intent("com.selrodor.live.analytics.SET_BREADCRUMB");
        // Each breadcrumb is sent as one extra whose key is the breadcrumb key.
        intent.putExtra(key, info);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * One receiver gets all three actions, which onReceive then tells apart.
     */
    public static <T extends AnalyticsReceiver> void register(Context context, T receiver) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrodor.live.analytics.TRACK_EVENT");
        filter.addAction("com.selrodor.live.analytics.TRACK_ERROR");
        filter.addAction("com.selrodor.live.analytics.SET_BREADCRUMB");

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }
}
