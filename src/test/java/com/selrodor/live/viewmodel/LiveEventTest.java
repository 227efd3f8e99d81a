/*
 * Uses a hand-made LifecycleOwner, moved straight to RESUMED so observers are active at once. One
 * observer is attached twice in a row after a value was already set, and then a second value is
 * set.
 */
package com.selrodor.live.viewmodel;

import static org.junit.Assert.assertEquals;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;

import com.selrodor.live.utils.LiveDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The one-shot results (downloads, scores, demo triggers) rest on LiveEvent: a value set before
 * anyone observes still arrives, and re-observing (LiveDataUtils.reObserve) neither replays nor
 * doubles values.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveEventTest {

    @Test
    public void eachValueArrivesOnceAcrossReObserve() {
        LifecycleOwner owner = new LifecycleOwner() {
            private final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        ((LifecycleRegistry) owner.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        LiveEvent<String> event = new LiveEvent<>();
        List<String> seen = new ArrayList<>();
        Observer<String> observer = seen::add;

        event.setValue("early");
        LiveDataUtils.reObserve(event, owner, observer);
        // A doubled observer would show up as "early" or "next" twice in seen.
        LiveDataUtils.reObserve(event, owner, observer);
        event.setValue("next");

        // Exactly two entries, in order.
        assertEquals(Arrays.asList("early", "next"), seen);
    }
}
