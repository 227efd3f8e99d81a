/*
 * Checks CUEController in a bare FragmentActivity under Robolectric, with the server rule serving
 * configJson() for the key "key1". The config tests wait with idleUntil for the downloaded data
 * and compare the cached file with the served JSON. The listening tests grant RECORD_AUDIO, queue
 * triggers on the CUEEngine singleton and follow isListening and the tone view model through the
 * host's lifecycle.
 */
package com.selrodor.live;

import static com.selrodor.live.ModelTestSupport.configJson;
import static com.selrodor.live.ModelTestSupport.hostApp;
import static com.selrodor.live.ModelTestSupport.idleUntil;
import static com.selrodor.live.ModelTestSupport.toneViewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.selrodor.engine.CUEEngine;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.IoUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * CUEController in a host activity: the config job (the JSON for the client's API key downloaded
 * from the stub config server, cached in the app's files and parsed to CUEData, also for
 * fetchCueTheme), and listening while the host is started.
 */
@RunWith(RobolectricTestRunner.class)
public class CUEControllerTest {

    /**
     * Does nothing on both calls, so permission requests have no effect in these tests.
     */
    private static final CUEPermissionController NO_PERMISSION_UI = new CUEPermissionController() {
        @Override
        public void requestPermissions(String[] permissions) {
        }

        @Override
        public void onPermissionsAccepted() {
        }
    };

    /**
     * Serves configJson() for "key1"; the listening tests use "demo" instead.
     */
    @Rule
    public final ModelTestSupport.ServerRule server = new ModelTestSupport.ServerRule("key1", configJson());

    private final Application app = hostApp();

    @Test
    public void configForTheApiKeyIsDownloadedCachedAndParsed() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        // The new controller is not stored; the test reads the data through the activity's
        // CUEDataViewModel instead.
        new CUEController(activity, NO_PERMISSION_UI, "key1");
        CUEDataViewModel viewModel = ViewModelProviders.of(activity).get(CUEDataViewModel.class);

        // Waits until the view model holds parsed data.
        idleUntil(() -> viewModel.getCueData().getValue() != null);

        // The cached file equals the served JSON minus its newlines.
        assertEquals(configJson().replace("\n", ""), IoUtils.readFile(app, app.getString(StringIds.cue_data_json_file)));
        CUEData data = viewModel.getCueData().getValue();
        // Values read from configJson(): trivia game id 40, first light show entry type 5, selfie
        // cam demo trigger 7.7.7.
        assertEquals(40, data.getServices().getTriviaGames().get(0).getService().getId());
        assertEquals(5, data.getServices().getLightShows().get(0).getSequence().get(0).getType());
        assertEquals("7.7.7", data.getDemoTriggerSelfieCam());
        host.pause().stop().destroy();
    }

    @Test
    public void fetchCueThemeCallsBackOnceTheDataIsThere() throws Exception {
        List<String> calls = new ArrayList<>();
        // calls collects every value passed to the callback, which must be the API key, and only
        // once.
        CUEController.fetchCueTheme(app, "key1", calls::add);

        idleUntil(() -> !calls.isEmpty());

        assertEquals(Collections.singletonList("key1"), calls);
        assertEquals(configJson().replace("\n", ""), IoUtils.readFile(app, app.getString(StringIds.cue_data_json_file)));
    }

    /**
     * A trigger played through the engine (stubs/) reaches the tone stream while the host is
     * started, and is not heard once it stopped, also after a change of mode.
     */
    @Test
    public void queuedTriggerReachesToneOnlyWhileStarted() {
        // With RECORD_AUDIO granted, start alone must make the controller listen.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        final CUEController controller = new CUEController(host.get(), NO_PERMISSION_UI, "demo");
        host.start();
        assertTrue(controller.isListening());
        final CUEToneViewModel tones = toneViewModel(host.get());

        // After the looper runs, the tone stream holds 9.8.7.
        CUEEngine.getInstance().queueTrigger("9.8.7");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9.8.7", tones.getTrigger().getValue().getTrigger());

        host.stop();
        assertFalse(controller.isListening());
        // Changing the mode while stopped must not restart listening.
        controller.setMode(CUEController.MODE_DEMO);
        final List<String> heard = new ArrayList<>();
        // A receiver callback registered now would collect anything the engine still hears.
        CUEEngine.getInstance().setReceiverCallback(heard::add);
        CUEEngine.getInstance().queueTrigger("9.8.6");
        shadowOf(Looper.getMainLooper()).idle();
        // The tone stream keeps 9.8.7 and the callback got nothing, so 9.8.6 was not heard.
        assertEquals("9.8.7", tones.getTrigger().getValue().getTrigger());
        assertTrue(heard.isEmpty());
    }

    /**
     * A host that sets demo mode in its onCreate, before the controller has its view model.
     */
    @Test
    public void demoModeSetWhileTheHostIsCreatedListensOnceStarted() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // buildActivity without create gives an activity whose onCreate has not run, as when a
        // host sets the mode in onCreate.
        final ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        final CUEController controller = new CUEController(host.get(), NO_PERMISSION_UI, "demo");
        controller.setMode(CUEController.MODE_DEMO);
        // setup runs create, start and resume; listening must begin then in demo mode.
        host.setup();
        assertTrue(controller.isListening());
    }
}
