/*
 * Checks that an event and an error sent through AnalyticsTracker reach a receiver registered on
 * the same application, in the order they were sent, once the main looper has run its queued work.
 */
package com.selrodor.live.analytics;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A host's AnalyticsReceiver, registered with AnalyticsTracker, hears events and errors.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void eventReachesRegisteredReceiver() {
        final Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        // The receiver turns each callback into one string, so a single list can check both the
        // order and the content of the two deliveries.
        AnalyticsTracker.register(app, new AnalyticsReceiver() {
            @Override
            protected void onEvent(String name, Bundle params) {
                heard.add(name + " " + params.size() + " " + params.getString("trigger"));
            }

            @Override
            protected void onError(String message, Throwable throwable) {
                heard.add("error " + message + " " + throwable.getMessage());
            }
        });

        AnalyticsTracker.trackEvent(app,
                new AnalyticsEvent.Builder("light_show").addParam("trigger", "1.1.1").build());
        AnalyticsTracker.trackError(app, "failed", new IllegalStateException("why"));
        // Running the main looper's queued work before the checks lets any delivery posted there
        // arrive. The size check expects both to have arrived by then.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, heard.size());
        // The event string is the name, the parameter count and the trigger. Exactly one parameter
        // was added, so the count reads 1.
        assertEquals("light_show 1 1.1.1", heard.get(0));
        assertEquals("error failed why", heard.get(1));
    }
}
