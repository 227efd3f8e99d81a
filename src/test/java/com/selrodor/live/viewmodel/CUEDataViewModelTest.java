package com.selrodor.live.viewmodel;

import static com.selrodor.live.ModelTestSupport.configJson;
import static com.selrodor.live.ModelTestSupport.idleUntil;
import static com.selrodor.live.ModelTestSupport.record;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.selrodor.live.ModelTestSupport;
import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.remote.DownloadRequest;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.IoUtils;
import com.selrodor.live.utils.media.CUEDataRepository;
import com.selrodor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The config job's failure paths: an empty config is refused and the cached one kept, and a config
 * that does not parse gives null data instead of killing the loader.
 */
@RunWith(RobolectricTestRunner.class)
public class CUEDataViewModelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private String cacheFile;
    private CUEDataViewModel viewModel;

    @Before
    public void setUp() {
        AppExecutors.init();
        cacheFile = app.getString(StringIds.cue_data_json_file);
        viewModel = new CUEDataViewModel(app);
    }

    @Test
    public void emptyConfigIsReportedAndTheCacheKept() throws Exception {
        IoUtils.writeFile(app, configJson(), cacheFile);
        StubServer server = ModelTestSupport.startServer(tmp.newFolder(), "empty", "{}");
        try {
            List<Boolean> results = record(viewModel.getDownloadDataResult());
            CUEDataRepository.setApiKey(app, "empty");
            viewModel.downloadJSONToFile(
                    new DownloadRequest(CUEDataRepository.getEndpointUrl(app), cacheFile));
            idleUntil(() -> !results.isEmpty());

            assertEquals(Collections.singletonList(false), results);
            assertEquals(configJson(), IoUtils.readFile(app, cacheFile));
        } finally {
            server.stop();
        }
    }

    @Test
    public void configThatDoesNotParseGivesNullData() throws Exception {
        IoUtils.writeFile(app, "{\"services\":{\"lightShows\":[{\"lightShowJson\":[{\"type\":\"x\"}]}]}}",
                cacheFile);
        List<CUEData> data = record(viewModel.getCueData());

        viewModel.fetch(true);
        idleUntil(() -> !data.isEmpty());

        assertEquals(Collections.singletonList(null), data);
    }
}
