package com.selrodor.live;

import static com.selrodor.live.ModelTestSupport.configJson;
import static com.selrodor.live.ModelTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.IoUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The config job: the JSON for the client's API key downloaded from the (stub) config server,
 * cached in the app's files and parsed to CUEData, for a host activity and for fetchCueTheme.
 */
@RunWith(RobolectricTestRunner.class)
public class CUEControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The host's part, as a device does it: SoLoader (Fresco) needs the native library dir.
        app.getApplicationInfo().nativeLibraryDir = tmp.newFolder("lib").getPath();
        server = ModelTestSupport.startServer(tmp.newFolder("config"), "key1", configJson());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configForTheApiKeyIsDownloadedCachedAndParsed() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        new CUEController(activity, new CUEPermissionController() {
            @Override
            public void requestPermissions(String[] permissions) {
            }

            @Override
            public void onPermissionsAccepted() {
            }
        }, "key1");
        CUEDataViewModel viewModel = ViewModelProviders.of(activity).get(CUEDataViewModel.class);

        idleUntil(() -> viewModel.getCueData().getValue() != null);

        assertEquals(configJson().replace("\n", ""), IoUtils.readFile(app, app.getString(StringIds.cue_data_json_file)));
        CUEData data = viewModel.getCueData().getValue();
        assertEquals(40, data.getServices().getTriviaGames().get(0).getService().getId());
        assertEquals(5, data.getServices().getLightShows().get(0).getSequence().get(0).getType());
        assertEquals("7.7.7", data.getDemoTriggerSelfieCam());
        host.pause().stop().destroy();
    }

    @Test
    public void fetchCueThemeCallsBackOnceTheDataIsThere() throws Exception {
        List<String> calls = new ArrayList<>();
        CUEController.fetchCueTheme(app, "key1", calls::add);

        idleUntil(() -> !calls.isEmpty());

        assertEquals(Collections.singletonList("key1"), calls);
        assertEquals(configJson().replace("\n", ""), IoUtils.readFile(app, app.getString(StringIds.cue_data_json_file)));
    }
}
