package com.selrodor.live;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrodor.engine.CUEEngine;
import com.selrodor.live.analytics.AnalyticsReceiver;
import com.selrodor.live.analytics.AnalyticsTracker;
import com.selrodor.live.fragments.CUEDemoListFragment;
import com.selrodor.live.fragments.CUEHelpFragment;
import com.selrodor.live.fragments.CUEInfoFragment;
import com.selrodor.live.viewmodel.CUEDataViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.selrodor.live.ModelTestSupport.cueFragment;
import static com.selrodor.live.ModelTestSupport.hostApp;
import static com.selrodor.live.ModelTestSupport.onboarded;
import static org.robolectric.Shadows.shadowOf;

/**
 * The run (not a test): starts the stub server with the sample config (stubs/config) and
 * launches CUEActivity under Robolectric, doing only what a host does. Properties:
 * <ul>
 * <li>cue.key: the API key (arg:api_key), default "demo";</li>
 * <li>cue.trigger: a deep-link trigger (arg:trigger);</li>
 * <li>cue.screen: help, info or demo, opened with CUEFragment.switchFragment;</li>
 * <li>cue.hear: a trigger that the engine hears once the data has loaded;</li>
 * <li>cue.onboarding=true: start as a first run, without permissions.</li>
 * </ul>
 * The screen plays for two seconds, then its texts are printed and the window is written to
 * target/cue-run.png. {@code mvn test -Dtest=CUERun -Dcue.key=demo -Dcue.hear=1.1.1}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CUERun {

    @Rule
    public final ModelTestSupport.ServerRule server = new ModelTestSupport.ServerRule();

    @Test
    public void run() throws Exception {
        // hostApp() clears the static view-model factory and sets the native library folder, as a
        // fresh process on a device would have them.
        final Application app = hostApp();
        // Boolean.getBoolean is true only when the property is "true" in any case. Otherwise
        // permissions are granted and marked as requested, so the run skips onboarding.
        if (!Boolean.getBoolean("cue.onboarding")) {
            onboarded();
        }
        // Events and errors go to stdout so they show in the test output next to the texts printed
        // below.
        AnalyticsTracker.register(app, new AnalyticsReceiver() {
            @Override
            protected void onEvent(String name, Bundle params) {
                System.out.println("analytics event: " + name + " " + params);
            }

            @Override
            protected void onError(String message, Throwable throwable) {
                System.out.println("analytics error: " + message);
            }
        });

        final Intent intent = new Intent(app, CUEActivity.class);
        intent.putExtra(CUEFragment.ARG_CUE_API_KEY, System.getProperty("cue.key", "demo"));
        if (System.getProperty("cue.trigger") != null) {
            intent.putExtra(CUEFragment.ARG_CUE_TRIGGER, System.getProperty("cue.trigger"));
        }
        // setup() takes the activity through create, start and resume, as a launch by a host
        // would.
        final CUEActivity activity = Robolectric.buildActivity(CUEActivity.class, intent)
                .setup().get();
        final CUEDataViewModel data = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        // Waits at most 200 rounds of 50 ms, about 10 s of wall time, while the stub server
        // answers on its own thread. The run goes on either way, and the next line reports whether
        // the config arrived.
        for (int i = 0; i < 200 && data.getCueData().getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("data loaded: " + (data.getCueData().getValue() != null));
        // frames come with the clock from here on, so a show keeps its timing (not before: the
        // window would never be laid out)
        ShadowChoreographer.setPaused(true);

        final CUEFragment cueFragment = cueFragment(activity);
        final String screen = System.getProperty("cue.screen");
        // An absent or unknown screen name leaves the screen the activity opened with.
        if ("help".equals(screen)) {
            cueFragment.switchFragment(CUEHelpFragment.newInstance());
        } else if ("info".equals(screen)) {
            cueFragment.switchFragment(CUEInfoFragment.newInstance());
        } else if ("demo".equals(screen)) {
            cueFragment.switchFragment(CUEDemoListFragment.newInstance());
        }
        if (System.getProperty("cue.hear") != null) {
            // The trigger is queued after the choreographer is paused, so a show it starts follows
            // the looper clock from its first frame.
            CUEEngine.getInstance().queueTrigger(System.getProperty("cue.hear"));
        }
        // let the screen (and a show) play for two seconds, drawn as a display would (view
        // animations only move while drawn, at the frame's drawing time)
        final View window = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out window's size. A window of zero width or height would make
        // createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        // 20 steps of 100 ms make the 2000 ms. The sleep keeps wall time roughly level with the
        // looper clock for work that runs on real time.
        for (long played = 0; played < 2000; played += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(window, bitmap);
            Thread.sleep(100);
        }

        // "cue-main" is the tag of the main screen in CUEFragment's child manager. The line below
        // prints null when there is none.
        final Fragment main = cueFragment.getChildFragmentManager().findFragmentByTag("cue-main");
        System.out.println("main fragment: " + (main != null ? main.getClass().getName() : null));
        final List<String> texts = new ArrayList<>();
        collectTexts(window, texts);
        System.out.println("texts on screen: " + texts);

        final File png = new File("target/cue-run.png");
        // Drawn once more at the final clock, so the PNG matches the texts just printed.
        draw(window, bitmap);
        // Creates target/ if it is absent. The result is ignored, since an existing folder is
        // fine.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: " + png.getAbsolutePath());
    }

    /**
     * Draws a frame; Robolectric's window keeps no frame time of its own.
     */
    private static void draw(View window, Bitmap bitmap) throws ReflectiveOperationException {
        // Reads View.mAttachInfo and sets its mDrawingTime to the looper clock (uptimeMillis), so
        // animations step to the current time. A renamed field makes this throw, and an unattached
        // window gives a null attachInfo.
        final Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
        attachInfoField.setAccessible(true);
        final Object attachInfo = attachInfoField.get(window);
        final Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
        window.draw(new Canvas(bitmap));
    }

    /**
     * Depth-first in view-tree order. A view that is not shown (itself or an ancestor hidden) is
     * skipped with its whole subtree, and empty texts are left out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
