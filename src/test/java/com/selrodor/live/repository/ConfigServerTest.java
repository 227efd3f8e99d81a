package com.selrodor.live.repository;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Looper;

import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.remote.DownloadRequest;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.media.CUEDataRepository;
import com.selrodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sample config (stubs/config) is fetched for its API key from the stub server, cached and
 * parsed, as CUEController's download and fetch do; an unknown key fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigServerTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        server = new StubServer(new File("stubs/config"), StubServer.DEFAULT_PORT);
        server.start();
        app = RuntimeEnvironment.getApplication();
        AppExecutors.init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configOfKeyIsDownloadedAndParsed() {
        CUEDataRepository.setApiKey(app, "demo");
        final String file = app.getString(StringIds.cue_data_json_file);
        assertEquals(Boolean.TRUE, await(new JsonRepository(app).load(
                new DownloadRequest(CUEDataRepository.getEndpointUrl(app), file))));

        final CUEData data = await(new CueDataRepository(app).load());
        assertEquals("Demo Event", data.getTitle());
        // The demo flow plays the resource demo triggers: the sample's items must answer them
        final CUEServices services = data.getServices();
        assertTrue(hasSymbol(services.getLightShows().get(0), app.getString(StringIds.cue_demo_ls_trigger_03)));
        assertTrue(hasSymbol(services.getSelfieCams().get(0), app.getString(StringIds.cue_demo_sc_trigger_03)));
        assertTrue(hasSymbol(services.getTriviaGames().get(0), app.getString(StringIds.cue_demo_trivia_trigger_03)));
        assertEquals(3, services.getUpns().size());
        assertEquals(1, services.getLiveControllers().size());
    }

    private static boolean hasSymbol(CUETriggerable triggerable, String symbol) {
        return CUEDataRepository.findTrigger(triggerable, symbol) != null;
    }

    @Test
    public void unknownKeyFails() {
        CUEDataRepository.setApiKey(app, "no-such-key");
        final String file = app.getString(StringIds.cue_data_json_file);
        assertFalse(await(new JsonRepository(app).load(
                new DownloadRequest(CUEDataRepository.getEndpointUrl(app), file))));
    }

    /**
     * Waits up to 10 s for the first value, running the main looper meanwhile.
     */
    private static <T> T await(LiveData<T> liveData) {
        final Object[] value = new Object[1];
        final boolean[] set = new boolean[1];
        liveData.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T t) {
                value[0] = t;
                set[0] = true;
            }
        });
        final long deadline = System.currentTimeMillis() + 10000;
        while (!set[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no value in time", set[0]);
        @SuppressWarnings("unchecked") final T result = (T) value[0];
        assertNotNull(result);
        return result;
    }
}
