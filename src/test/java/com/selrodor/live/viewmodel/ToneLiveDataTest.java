/*
 * Robolectric tests that queue triggers on the engine singleton and read the tones that the tone
 * view model emits. Order matters: the API key and cached config are set before fetch, the parsed
 * config is awaited before the engine listens, and the rows run in sequence because the second
 * 1.1.1 row depends on the first. The second test parses a service with no triggers field and
 * checks three repository helpers against it.
 */
package com.selrodor.live.viewmodel;

import static com.selrodor.live.ModelTestSupport.idleUntil;
import static com.selrodor.live.ModelTestSupport.record;
import static com.selrodor.live.model.CUETriggerable.TYPE_LIGHTSHOW;
import static com.selrodor.live.model.CUETriggerable.TYPE_LIVE;
import static com.selrodor.live.model.CUETriggerable.TYPE_SELFIECAM;
import static com.selrodor.live.model.CUETriggerable.TYPE_TRIVIA;
import static com.selrodor.live.model.CUETriggerable.TYPE_UNKNOWN;
import static com.selrodor.live.model.CUETriggerable.TYPE_UPN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.google.gson.Gson;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.ModelTestSupport;
import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.upn.CUEUpnContainer;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.IoUtils;
import com.selrodor.live.utils.media.CUEDataRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The tone job: a trigger heard by the engine is resolved against the cached config to the tone
 * of its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class ToneLiveDataTest {

    /**
     * The engine is a shared singleton, so tearDown releases it and clears its callback, leaving
     * nothing for the next test.
     */
    private final CUEEngine engine = CUEEngine.getInstance();

    @After
    public void tearDown() {
        engine.release();
        engine.setReceiverCallback(null);
    }

    @Test
    public void heardTriggersResolveToTheToneOfTheirKind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppExecutors.init();
        // The same key is given to the engine before it listens.
        CUEDataRepository.setApiKey(app, "key1");
        IoUtils.writeFile(app, ModelTestSupport.configJson(), app.getString(StringIds.cue_data_json_file));
        CUEDataViewModel data = new CUEDataViewModel(app);
        // The tone view model is made through the factory from this data view model.
        CUEToneViewModel toneViewModel = new CUEViewModelFactory(data).create(CUEToneViewModel.class);
        List<CUETone> tones = record(toneViewModel.getTrigger());
        data.fetch(true);
        // Waits for the parsed config before listening, so no trigger is resolved against missing
        // data.
        idleUntil(() -> data.getCueData().getValue() != null);
        engine.setupWithAPIKey(app, "key1");
        engine.startListening();

        // Each row gives the heard string, the expected tone id and the expected type. The two
        // 1.1.1 rows must stay next to each other, since the second one falls within the cooldown
        // that the first one starts.
        Object[][] table = {
                // heard, tone id, tone type
                {"2.2.2", 20, TYPE_LIGHTSHOW},
                {"{\"mode\":1,\"indices\":\"5.5.5\",\"latency\":0}", CUETone.LIVE_ID, TYPE_LIVE},
                {"1.1.1", 10, TYPE_UPN},
                {"1.1.1", CUETone.UNKNOWN_ID, TYPE_UNKNOWN}, // within the UPN's cooldown
                {"4.4.4", 40, TYPE_TRIVIA},
                {"3.3.3", 30, TYPE_SELFIECAM},
                {"1.2.3", CUETone.DEMO_ID, TYPE_LIGHTSHOW}, // the resource demo trigger
                {"7.7.7", CUETone.DEMO_ID, TYPE_SELFIECAM}, // the config's selfie cam demo trigger
                {"9.9.9", CUETone.UNKNOWN_ID, TYPE_UNKNOWN},
        };
        for (Object[] row : table) {
            // The count before queueing lets the wait end on this trigger's own emission; the last
            // tone emitted is the one checked.
            int heard = tones.size();
            engine.queueTrigger((String) row[0]);
            idleUntil(() -> tones.size() > heard);
            CUETone tone = tones.get(tones.size() - 1);
            // The message names the heard string, so a failing row can be told apart.
            assertEquals(row[0] + ": id", row[1], tone.getId());
            assertEquals(row[0] + ": type", row[2], tone.getType());
        }

        // the selfie cam's demo page transmits the config's own demo trigger, as resolved above
        CUEDemoViewModel demo = new CUEDemoViewModel(app);
        List<String> demoTriggers = record(demo.getDemoResult());
        // The demo is requested with the loaded config and the selfie cam type.
        demo.requestDemo(data.getCueData().getValue(), TYPE_SELFIECAM);
        idleUntil(() -> !demoTriggers.isEmpty());
        // 7.7.7 is the trigger that the table resolved to the selfie cam's demo id.
        assertEquals("7.7.7", demoTriggers.get(0));
    }

    @Test
    public void aServiceWithoutTriggersMatchesNoTrigger() {
        // a config service may leave out "triggers"
        CUEUpnContainer upn = new Gson().fromJson("{\"service\": {\"id\": 10}}", CUEUpnContainer.class);
        // The tone is built from the service itself for 1.1.1 at time 0.
        assertFalse(CUEDataRepository.isToneTriggered(upn, CUETone.fromTrigger(upn, "1.1.1", 0)));
        // The test expects plain results from all three helpers, 0 and false, and no exception for
        // the missing list.
        assertEquals(0, CUEDataRepository.getTriggerTime(upn, "1.1.1", 1000));
        assertFalse(CUEDataRepository.hasAnyTrigger(upn, Collections.singletonList("1.1.1")));
    }
}
