package com.selrodor.live.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrodor.engine.CUEEngine;
import com.selrodor.live.CUEActivity;
import com.selrodor.live.CUEFragment;
import com.selrodor.live.ModelTestSupport;
import com.selrodor.live.utils.media.PermissionState;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The host's part for the screen tests: the stub server with the sample config (stubs/config),
 * CUEActivity started after an earlier onboarding, with the config loaded.
 */
final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    static StubServer startServer() throws Exception {
        return ModelTestSupport.startServer(new File("stubs/config"));
    }

    static CUEActivity launch() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // SoLoader (Fresco) needs the native library folder that a device sets
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        final PermissionState permissionState = PermissionState.create(app);
        shadowOf(app).grantPermissions(permissionState.getMissingPermissions(app));
        permissionState.setRequested();
        CUEEngine.getInstance().setTransmittingEnabled(true);

        final Intent intent = new Intent(app, CUEActivity.class)
                .putExtra(CUEFragment.ARG_CUE_API_KEY, "demo");
        final CUEActivity activity = Robolectric.buildActivity(CUEActivity.class, intent)
                .setup().get();
        final CUEDataViewModel data = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        ModelTestSupport.idleUntil(() -> data.getCueData().getValue() != null);
        return activity;
    }

    static CUEFragment cueFragment(CUEActivity activity) {
        return (CUEFragment) activity.getSupportFragmentManager().findFragmentByTag("cue-fragment");
    }

    /**
     * The main screen, once it is of the given class.
     */
    static <T extends Fragment> T main(CUEActivity activity, Class<T> type) throws Exception {
        ModelTestSupport.idleUntil(() -> type.isInstance(cueFragment(activity)
                .getChildFragmentManager().findFragmentByTag("cue-main")));
        return type.cast(cueFragment(activity).getChildFragmentManager().findFragmentByTag("cue-main"));
    }

    /**
     * Plays the trigger for the phone to hear and waits for its screen.
     */
    static <T extends Fragment> T hear(CUEActivity activity, String trigger, Class<T> type) throws Exception {
        CUEEngine.getInstance().queueTrigger(trigger);
        return main(activity, type);
    }

    /**
     * The shown text view of the fragment with this text, or null.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
