/*
 * Receives raw triggers from the CUE engine singleton, parses them and passes mode, indices and
 * latency to the shared callback. Only triggers that are not live are logged to analytics. start
 * installs this object as the engine's receiver callback, and stop sets that callback to null.
 */
package com.selrodor.live.viewmodel;

import android.content.Context;

import com.selrodor.engine.CUEEngine;
import com.selrodor.engine.CUEReceiverCallbackInterface;
import com.selrodor.engine.CUETrigger;
import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.analytics.AnalyticsTracker;

class ReceiverToneProcessor extends ToneProcessor implements CUEReceiverCallbackInterface {

    private final Context appContext;

    ReceiverToneProcessor(Context context, ToneLiveData.ToneCallback callback) {
        super(callback);
        // Unlike BleToneProcessor, this keeps the context as given rather than taking its
        // application context.
        this.appContext = context;
    }

    @Override
    public void start() {
        CUEEngine.getInstance().setReceiverCallback(this);
    }

    @Override
    public void stop() {
        CUEEngine.getInstance().setReceiverCallback(null);
    }

    @Override
    public void run(String rawTrigger) {
        final CUETrigger trigger = CUETrigger.parse(rawTrigger);
        final int mode = trigger.getMode();
        final String triggerCode = trigger.getRawIndices();
        // Mode 1 is a live trigger and is not reported as heard
        if (1 != mode) {
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder("event_triggerHeard");
            builder.addParam("trigger", triggerCode);
            AnalyticsTracker.trackEvent(appContext, builder.build());
        }
        // Live triggers are still forwarded here; only their analytics event is skipped.
        getCallback().onTone(mode, triggerCode, (long) trigger.getLatency());
    }
}
