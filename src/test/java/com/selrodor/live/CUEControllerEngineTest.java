package com.selrodor.live;

import android.Manifest;
import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.selrodor.engine.CUEEngine;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A trigger played through the engine (stubs/) reaches the tone stream while CUEController
 * listens, and is not heard once it stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class CUEControllerEngineTest {

    private static final CUEPermissionController NO_PERMISSION_UI = new CUEPermissionController() {
        @Override
        public void requestPermissions(String[] permissions) {
        }

        @Override
        public void onPermissionsAccepted() {
        }
    };

    @Test
    public void queuedTriggerReachesToneOnlyWhileStarted() {
        final Application app = RuntimeEnvironment.getApplication();
        // SoLoader (Fresco) needs the native library folder that a device sets
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        final ActivityController<FragmentActivity> activityController =
                Robolectric.buildActivity(FragmentActivity.class).create();
        final FragmentActivity activity = activityController.get();
        final CUEController controller = new CUEController(activity, NO_PERMISSION_UI, "demo");
        activityController.start();
        assertTrue(controller.isListening());

        final CUEDataViewModel dataViewModel = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        final CUEToneViewModel toneViewModel = ViewModelProviders.of(activity,
                new CUEViewModelFactory(dataViewModel)).get(CUEToneViewModel.class);

        CUEEngine.getInstance().queueTrigger("9.8.7");
        shadowOf(Looper.getMainLooper()).idle();
        final CUETone heard = toneViewModel.getTrigger().getValue();
        assertNotNull(heard);
        assertEquals("9.8.7", heard.getTrigger());

        activityController.stop();
        CUEEngine.getInstance().queueTrigger("9.8.6");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9.8.7", toneViewModel.getTrigger().getValue().getTrigger());
    }
}
