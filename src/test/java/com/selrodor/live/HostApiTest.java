/*
 * Tests, under Robolectric and against the sample config, what a host sees of the CUE screens:
 * back presses, light show callbacks and the review prompt. Most tests first call onboarded() so
 * no permission screen intervenes, start an activity with the demo key, and run the main looper
 * until the config has loaded. They then queue triggers on the engine singleton and wait, through
 * the shared helpers, for the main screen or callback they expect. HostActivity records the
 * LightShowListener callbacks it receives as strings, so a test can compare the exact sequence.
 */
package com.selrodor.live;

import static com.selrodor.live.ModelTestSupport.cueFragment;
import static com.selrodor.live.ModelTestSupport.hear;
import static com.selrodor.live.ModelTestSupport.hostApp;
import static com.selrodor.live.ModelTestSupport.idleUntil;
import static com.selrodor.live.ModelTestSupport.launch;
import static com.selrodor.live.ModelTestSupport.main;
import static com.selrodor.live.ModelTestSupport.onboarded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.selrodor.engine.CUEEngine;
import com.selrodor.live.analytics.AnalyticsReceiver;
import com.selrodor.live.analytics.AnalyticsTracker;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUEUpnFragment;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.repository.ReviewManager;
import com.selrodor.live.viewmodel.CUEDataViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Host APIs on the sample config: back presses, CUEControllerHolder, LightShowListener, ReviewManager.
 */
@RunWith(RobolectricTestRunner.class)
public class HostApiTest {

    /**
     * Each test gets a stub server that starts before it and stops after it; with no arguments the
     * rule serves the sample config.
     */
    @Rule
    public final ModelTestSupport.ServerRule server = new ModelTestSupport.ServerRule();

    /** A host's own start, which follows its light shows. */
    public static class HostActivity extends CUEActivity implements LightShowListener {
        /**
         * Entries are appended in callback order, and a started show includes its trigger, so the
         * lists can be compared with equals.
         */
        final List<String> shows = new ArrayList<>();

        @Override
        public void onLightShowStarted(CUETone tone) {
            shows.add("started " + tone.getTrigger());
        }

        @Override
        public void onLightShowEnded() {
            shows.add("ended");
        }

        @Override
        public void onLightShowCanceled() {
            shows.add("canceled");
        }
    }

    @Test
    public void backGoesToTheShownScreenFirst() throws Exception {
        // The screens then show no permission onboarding, so the heard trigger reaches the main
        // screen directly.
        onboarded();
        final CUEActivity activity = launch("demo", null);
        // hear() queues the trigger and waits until the main screen is a CUEUpnFragment.
        hear(activity, "1.1.6", CUEUpnFragment.class);

        // The first back press goes to the CUE screens, which return to the light show screen
        // instead of finishing the activity.
        activity.onBackPressed();
        main(activity, CUELightShowFragment.class);
        assertFalse(activity.isFinishing());

        // the light show keeps no back press: the activity's own back closes it
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hostHearsItsLightShowsOnlyWhileListening() throws Exception {
        onboarded();
        // The engine is a singleton shared across tests, so it is reset here as launch() does,
        // because launch() builds a plain CUEActivity and not HostActivity.
        CUEEngine.getInstance().release();
        CUEEngine.getInstance().setTransmittingEnabled(true);
        final Intent intent = new Intent(hostApp(), HostActivity.class)
                .putExtra(CUEFragment.ARG_CUE_API_KEY, "demo");
        final HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        final CUEDataViewModel data = ViewModelProviders.of(host).get(CUEDataViewModel.class);
        // Triggers are only matched once the config has loaded, so queueing before this could
        // produce no show.
        idleUntil(() -> data.getCueData().getValue() != null);

        CUEEngine.getInstance().queueTrigger("1.1.1");
        // the show's player keeps wall-clock time: it ends some 5 s later
        idleUntil(() -> host.shows.size() == 2);
        assertEquals(Arrays.asList("started 1.1.1", "ended"), host.shows);

        // With listening stopped, a queued trigger starts no show: after 500 ms of looper time the
        // list still holds the two earlier entries.
        cueFragment(host).stopToneListening();
        CUEEngine.getInstance().queueTrigger("1.1.1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, host.shows.size());

        // After listening restarts, the same trigger produces a third entry; the test does not
        // wait for that show to end.
        cueFragment(host).startToneListening();
        CUEEngine.getInstance().queueTrigger("1.1.1");
        idleUntil(() -> host.shows.size() == 3);
        assertEquals("started 1.1.1", host.shows.get(2));
    }

    @Test
    public void ratingOfFourOpensTheStoreAndEndsPrompts() {
        // A plain Activity is enough here: the test only needs shadowOf(host) to report which
        // activity was started.
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final ReviewManager reviews = new ReviewManager(host);
        final CUEData data = new CUEData();
        final List<String> tracked = new ArrayList<>();
        AnalyticsTracker.register(host, new AnalyticsReceiver() {
            @Override
            protected void onEvent(String name, Bundle params) {
                // Each entry is the event name plus its "stars" parameter; the expected list shows
                // that each rating sends one "rating" event.
                tracked.add(name + " " + params.getString("stars"));
            }

            @Override
            protected void onError(String message, Throwable throwable) {
            }
        });

        // A rating of 3 opens nothing and still allows a later review request.
        reviews.submitRating(3, 1);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(reviews.canRequestReview(1, data));

        // A rating of 4 opens the Play Store page for this package and makes canRequestReview
        // false from then on.
        reviews.submitRating(4, 1);
        final Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + host.getPackageName(),
                store.getDataString());
        assertFalse(reviews.canRequestReview(1, data));
        // The events are checked only after the main looper has run, so that anything posted to it
        // has reached the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("rating 3", "rating 4"), tracked);
    }
}
