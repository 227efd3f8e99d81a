/*
 * Listens for triggers delivered by broadcast, records each one as an analytics event and forwards
 * it to the shared callback. The receiver is registered in start and unregistered in stop, so the
 * two calls must come in pairs.
 */
package com.selrodor.live.viewmodel;

import android.content.Context;

import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.analytics.AnalyticsTracker;
import com.selrodor.live.broadcast.ToneBroadcastReceiver;

public class BleToneProcessor extends ToneProcessor {

    private final Context appContext;
    private final ToneBroadcastReceiver bleReceiver = new ToneBroadcastReceiver() {
        @Override
        protected void onToneReceived(String trigger) {
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder("event_bleTrigger");
            builder.addParam("trigger", trigger);
            AnalyticsTracker.trackEvent(appContext, builder.build());
            // Mode 0 and zero latency make ToneLiveData resolve this as an ordinary, non-live
            // trigger with no timing offset.
            getCallback().onTone(
                    0,
                    trigger,
                    0L);
        }
    };

    BleToneProcessor(Context context, ToneLiveData.ToneCallback callback) {
        super(callback);
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void start() {
        bleReceiver.register(appContext);
    }

    @Override
    public void stop() {
        bleReceiver.unregister(appContext);
    }

}
