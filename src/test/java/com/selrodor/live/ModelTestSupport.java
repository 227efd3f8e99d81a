package com.selrodor.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrodor.engine.CUEEngine;
import com.selrodor.live.utils.media.PermissionState;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;
import com.selrodor.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the tests: the test config, the stub server, the host's part (what a device
 * and an earlier onboarding leave), CUEActivity as a host starts it, its screens, and waiting for
 * work on other threads while the main looper runs.
 */
public final class ModelTestSupport {

    private ModelTestSupport() {
    }

    /**
     * The stub server for each test: with no configs it serves the sample (stubs/config); else a
     * fresh folder with these keys' configs and the sample's files.
     */
    public static final class ServerRule extends ExternalResource {
        private final String[] keysAndJsons;
        private final TemporaryFolder folder = new TemporaryFolder();
        private StubServer server;

        public ServerRule(String... keysAndJsons) {
            this.keysAndJsons = keysAndJsons;
        }

        @Override
        protected void before() throws Throwable {
            final File sample = new File("stubs/config");
            if (keysAndJsons.length == 0) {
                server = startServer(sample);
                return;
            }
            folder.create();
            final File files = folder.newFolder("files");
            // The sample's files are copied so the given configs can refer to them. listFiles()
            // returns null, and the loop throws, if stubs/config/files is missing.
            for (File file : new File(sample, "files").listFiles()) {
                Files.copy(file.toPath(), new File(files, file.getName()).toPath());
            }
            server = startServer(folder.getRoot(), keysAndJsons);
        }

        @Override
        protected void after() {
            server.stop();
            folder.delete();
        }

        public StubServer get() {
            return server;
        }
    }

    /**
     * The test config (src/test/resources/com/selrodor/live/model-config.json).
     */
    public static String configJson() {
        try (InputStream in = ModelTestSupport.class.getResourceAsStream("model-config.json")) {
            // The "\A" delimiter makes the whole stream one token. An empty resource makes next()
            // throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the stub server on the port the resources name, serving the given configs by key.
     * Other test runs on this machine may hold the port for a while, so binding is retried.
     */
    public static StubServer startServer(File folder, String... keysAndJsons) throws Exception {
        // Each key becomes "<key>.json" in the folder: key "demo" is served from demo.json.
        for (int i = 0; i < keysAndJsons.length; i += 2) {
            Files.write(new File(folder, keysAndJsons[i] + ".json").toPath(),
                    keysAndJsons[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        StubServer server = new StubServer(folder, StubServer.DEFAULT_PORT);
        // Binding is retried every 200 ms for up to 120 s. Only BindException is retried: after
        // the deadline it is rethrown, and any other failure ends the call at once.
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                server.start();
                return server;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * The application as in a fresh process on a device: SoLoader (Fresco) needs the native
     * library folder, and the view models' factory (static) must not keep an earlier test's
     * application.
     */
    public static Application hostApp() {
        final Application app = RuntimeEnvironment.getApplication();
        // SoLoader looks for native libraries in this folder, and the cache folder exists in every
        // test.
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        // The factory's static instance would otherwise keep the first test's application across
        // tests.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        return app;
    }

    /**
     * The user went through onboarding on an earlier run: every permission granted.
     */
    public static void onboarded() {
        final Application app = RuntimeEnvironment.getApplication();
        final PermissionState permissionState = PermissionState.create(app);
        // Grants only what is still missing, then marks the request as done, so onboarding does
        // not ask again.
        shadowOf(app).grantPermissions(permissionState.getMissingPermissions(app));
        permissionState.setRequested();
    }

    /**
     * Starts CUEActivity for the API key (and a deep-link trigger, or null) and waits for the
     * config. The engine stand-in is a singleton: each launch starts with it released.
     */
    public static CUEActivity launch(String apiKey, String trigger) throws Exception {
        // Release comes first: enabling on a still-running engine would keep the last test's
        // state.
        CUEEngine.getInstance().release();
        CUEEngine.getInstance().setTransmittingEnabled(true);
        final Intent intent = new Intent(hostApp(), CUEActivity.class)
                .putExtra(CUEFragment.ARG_CUE_API_KEY, apiKey);
        if (trigger != null) {
            intent.putExtra(CUEFragment.ARG_CUE_TRIGGER, trigger);
        }
        final CUEActivity activity = Robolectric.buildActivity(CUEActivity.class, intent).setup().get();
        final CUEDataViewModel data = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        // Fails with "timed out" if the config does not arrive within idleUntil's 20 s.
        idleUntil(() -> data.getCueData().getValue() != null);
        return activity;
    }

    public static CUEFragment cueFragment(CUEActivity activity) {
        // Null until CUEActivity has added its fragment under "cue-fragment".
        return (CUEFragment) activity.getSupportFragmentManager().findFragmentByTag("cue-fragment");
    }

    /**
     * The main screen, once it is of the given class.
     */
    public static <T extends Fragment> T main(CUEActivity activity, Class<T> type) throws Exception {
        // Waits until the screen has the class, not just any screen, then looks it up again to
        // return it.
        idleUntil(() -> type.isInstance(cueFragment(activity)
                .getChildFragmentManager().findFragmentByTag("cue-main")));
        return type.cast(cueFragment(activity).getChildFragmentManager().findFragmentByTag("cue-main"));
    }

    /**
     * Plays the trigger for the phone to hear and waits for its screen.
     */
    public static <T extends Fragment> T hear(CUEActivity activity, String trigger, Class<T> type) throws Exception {
        CUEEngine.getInstance().queueTrigger(trigger);
        return main(activity, type);
    }

    public static CUEToneViewModel toneViewModel(FragmentActivity activity) {
        final CUEDataViewModel data = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        // Both view models come from the same activity store, so the tone model's factory gets the
        // same data model the activity uses.
        return ViewModelProviders.of(activity, new CUEViewModelFactory(data)).get(CUEToneViewModel.class);
    }

    /**
     * The shown text view of the view (or its children) with this text, or null.
     */
    public static TextView findText(View view, String text) {
        // contentEquals compares characters only, so a styled text still matches. The first match
        // in depth-first order wins.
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

    /**
     * Runs the main looper (advancing its clock) until the condition holds, for at most 20 s.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall time. Each round moves the looper clock 20 ms but sleeps only 10
        // ms, so the looper clock runs about twice as fast. A condition that already holds returns
        // at once without idling.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Observes forever and keeps every value delivered.
     */
    public static <T> List<T> record(LiveData<T> data) {
        List<T> values = new ArrayList<>();
        // The observer is never removed, so the list grows for the rest of the test. LiveData
        // passes on its current value, if it has one, right after subscribing.
        data.observeForever(values::add);
        return values;
    }
}
