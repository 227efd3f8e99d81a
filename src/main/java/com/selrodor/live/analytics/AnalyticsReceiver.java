/*
 * Turns local analytics broadcasts into callbacks by switching on the intent action. For a tracked
 * event it passes the event name and the remaining extras to onEvent. For an error it passes the
 * message and the serialized throwable to onError. Breadcrumb broadcasts produce no callback, and
 * intents with no action or an unknown action are dropped. onReceive is final, so subclasses only
 * implement the two callbacks.
 */
package com.selrodor.live.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class AnalyticsReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if(action == null) {
            return;
        }

        final Bundle extras = intent.getExtras();

        switch(action) {
            case "com.selrodor.live.analytics.TRACK_EVENT":
                final String name = intent.getStringExtra("cue:analytics:name");
                // Copies the extras so the name key can be removed without touching the intent;
                // what remains are exactly the event parameters.
                final Bundle params = new Bundle(extras);
                params.remove("cue:analytics:name");
                onEvent(name, params);
                break;
            case "com.selrodor.live.analytics.TRACK_ERROR":
                final String errorMessage = intent.getStringExtra("cue:error:message");
                final Throwable throwable = (Throwable)intent.getSerializableExtra("cue:error:throwable");
                onError(errorMessage, throwable);
                break;
            case "com.selrodor.live.analytics.SET_BREADCRUMB":
                if(extras != null) {
                    for(String key : extras.keySet()) {
                        //Breadcrumbs are currently ignored
                    }
                }
                break;
        }
    }

    protected abstract void onEvent(String name, Bundle params);

    protected abstract void onError(String message, Throwable throwable);
}
