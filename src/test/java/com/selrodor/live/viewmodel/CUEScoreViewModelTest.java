package com.selrodor.live.viewmodel;

import static com.selrodor.live.ModelTestSupport.idleUntil;
import static com.selrodor.live.ModelTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.selrodor.live.ModelTestSupport;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.repository.ScoreRepository.ScoreResult;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The trivia score job against the stub score server: the score submitted and its rank returned,
 * and the prize form posted with its fields.
 */
@RunWith(RobolectricTestRunner.class)
public class CUEScoreViewModelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private CUEData data;
    private TriviaGame game;
    private CUEScoreViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        AppExecutors.init();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server = ModelTestSupport.startServer(tmp.newFolder());
        data = new Gson().fromJson(ModelTestSupport.configJson(), CUEData.class);
        game = data.getServices().getTriviaGames().get(0);
        viewModel = new CUEScoreViewModel(app);
    }

    @After
    public void tearDown() {
        viewModel.stopScoring();
        server.stop();
    }

    @Test
    public void triviaScoreIsSubmittedAndItsRankReturned() throws Exception {
        // Another player of the same game, with a lower score
        HttpURLConnection other = (HttpURLConnection) new URL(
                "http://localhost:" + server.getPort() + "/trivia/score").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write("{\"serviceId\":40,\"deviceId\":\"other\",\"correct\":500}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, other.getResponseCode());
        viewModel.startScoring();
        List<ScoreResult> results = record(viewModel.getScoreResult());

        viewModel.requestTriviaScore(data, game.getService(), false, 700, game.getNumberOfWinners());
        idleUntil(() -> !results.isEmpty());

        ScoreResult result = results.get(0);
        assertEquals(1, result.getRanking().getRank());
        assertEquals(2, result.getRanking().getTotal());
        assertTrue(result.isQualified());
        Map<String, String> posted = server.getScores().get(1);
        assertEquals("40", posted.get("serviceId"));
        assertEquals("device-1", posted.get("deviceId"));
        assertEquals("700", posted.get("correct"));
    }

    @Test
    public void prizeFormIsPostedWithItsFields() throws Exception {
        List<Boolean> sent = record(viewModel.getSubmitResult());

        viewModel.submitCode(game.getService(), "Ada Lovelace", "ada@example.com", "555-0100");
        idleUntil(() -> !sent.isEmpty());

        assertTrue(sent.get(0));
        Map<String, String> form = server.getUserDetails().get(0);
        assertEquals("Ada Lovelace", form.get("name"));
        assertEquals("ada@example.com", form.get("email"));
        assertEquals("555-0100", form.get("phone"));
        assertEquals("40", form.get("serviceId"));
    }
}
