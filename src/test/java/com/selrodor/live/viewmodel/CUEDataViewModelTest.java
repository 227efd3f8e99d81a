/*
 * Robolectric tests that run the config view model against the rule's server and its cache file,
 * collecting its LiveData through record. One test seeds the cache and then runs two downloads,
 * each waited on before the next; the other seeds a config that does not parse and fetches it.
 */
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The config job's failure paths: an empty config or an unknown key (404) is reported as a
 * failed download and the cached config kept, and a config that does not parse gives null data
 * instead of killing the loader.
 */
@RunWith(RobolectricTestRunner.class)
public class CUEDataViewModelTest {

    /**
     * The rule is given "empty" with "{}", and the first test uses "empty" as the API key whose
     * config is that empty object.
     */
    @Rule
    public final ModelTestSupport.ServerRule server = new ModelTestSupport.ServerRule("empty", "{}");

    private final Application app = RuntimeEnvironment.getApplication();
    private String cacheFile;
    private CUEDataViewModel viewModel;

    @Before
    public void setUp() {
        AppExecutors.init();
        // The cache file name comes from the same string resource in both tests, so the seeded
        // file is the one the view model uses.
        cacheFile = app.getString(StringIds.cue_data_json_file);
        viewModel = new CUEDataViewModel(app);
    }

    @Test
    public void emptyOrMissingConfigIsReportedAndTheCacheKept() throws Exception {
        IoUtils.writeFile(app, configJson(), cacheFile);
        List<Boolean> results = record(viewModel.getDownloadDataResult());
        // an empty config, then a key that the server does not know (404)
        for (String key : new String[]{"empty", "no-such-key"}) {
            // The count before each request lets the wait end on that request's own result, so the
            // two results cannot be mixed up.
            int reported = results.size();
            CUEDataRepository.setApiKey(app, key);
            viewModel.downloadJSONToFile(new DownloadRequest(CUEDataRepository.getEndpointUrl(app), cacheFile));
            idleUntil(() -> results.size() > reported);
        }

        // Both downloads are reported as false, and the cache still holds the seeded config
        // unchanged.
        assertEquals(Arrays.asList(false, false), results);
        assertEquals(configJson(), IoUtils.readFile(app, cacheFile));
    }

    @Test
    public void configThatDoesNotParseGivesNullData() throws Exception {
        // The light show entry has type "x", which is meant not to parse.
        IoUtils.writeFile(app, "{\"services\":{\"lightShows\":[{\"lightShowJson\":[{\"type\":\"x\"}]}]}}",
                cacheFile);
        List<CUEData> data = record(viewModel.getCueData());

        viewModel.fetch(true);
        idleUntil(() -> !data.isEmpty());

        // Exactly one emission, and it is null.
        assertEquals(Collections.singletonList(null), data);
    }
}
