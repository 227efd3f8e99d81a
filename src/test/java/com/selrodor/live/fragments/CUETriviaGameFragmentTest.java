package com.selrodor.live.fragments;

import static com.selrodor.live.ModelTestSupport.hear;
import static com.selrodor.live.ModelTestSupport.idleUntil;
import static com.selrodor.live.ModelTestSupport.launch;
import static com.selrodor.live.ModelTestSupport.main;
import static com.selrodor.live.ModelTestSupport.onboarded;
import static com.selrodor.live.ModelTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrodor.engine.CUEEngine;
import com.selrodor.live.CUEActivity;
import com.selrodor.live.IdResources;
import com.selrodor.live.ModelTestSupport;
import com.selrodor.live.repository.ScoreRepository;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.view.AnswersView;
import com.selrodor.live.view.CountdownProgressBar;
import com.selrodor.live.view.ScoreView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The trivia game of the sample config (trigger 1.1.3, service 3): 3 s of rules, then two
 * questions of 10 s; the first one's answer is the second ("Seven").
 */
@RunWith(RobolectricTestRunner.class)
public class CUETriviaGameFragmentTest {

    /**
     * Read once per class. The path is relative to the working directory of the test run.
     */
    private static final String SAMPLE = sample();

    /**
     * The sample as "demo", and as "nocoupon" without the winner's coupon link.
     */
    @Rule
    public final ModelTestSupport.ServerRule server = new ModelTestSupport.ServerRule("demo", SAMPLE,
            "nocoupon", SAMPLE.replace("\"winnerCouponURL\": \"http://localhost:18765/files/page.html\",", ""));

    private static String sample() {
        try {
            return new String(Files.readAllBytes(Paths.get("stubs/config/demo.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped because a static initializer cannot throw a checked exception.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void rulesThenAScoredQuestionThenTheRankAndThePrizeForm() throws Exception {
        onboarded();
        // A fixed ANDROID_ID, so the posted deviceId can be checked.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        // a volume within the game's range (30 % to 60 %) is kept
        final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // Two fifths of the maximum is 40 %, inside the kept range; with a maximum of 15 it is 6,
        // after integer division.
        final int volume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 2 / 5;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        final CUEActivity activity = launch("demo", null);
        final View rules = hear(activity, "1.1.3", CUETriviaInstructionsFragment.class).getView();
        // The game must leave a volume inside its range unchanged.
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("How to play", ((TextView) rules.findViewById(IdResources.instructionalview_title)).getText());

        final View game = main(activity, CUETriviaGameFragment.class).getView();
        final TextView question = game.findViewById(IdResources.cue_trivia_question);
        final AnswersView answers = game.findViewById(IdResources.cue_trivia_answers_layout);
        idleUntil(() -> "How many colours does a rainbow have?".contentEquals(question.getText()));
        // Child 1 is the second answer, the correct one.
        assertEquals("Seven", ((TextView) answers.getChildAt(1)).getText());

        // answered half-way through the question: about half of the 1000 points
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        answers.getChildAt(1).performClick();
        final ScoreView score = game.findViewById(IdResources.cue_trivia_score_view);
        final int points = Integer.parseInt(score.getText().toString());
        // The range of 300 to 700 allows for the time that passed before the 6 s wait.
        assertTrue(points > 300 && points < 700);
        final CountdownProgressBar timer = game.findViewById(IdResources.cue_trivia_count_down);
        // the last quarter of the time has the expiring colour
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // An opaque ARGB red is expected in the last quarter of the timer.
        assertEquals(0xFFE53935, timer.getProgressTintList().getDefaultColor());
        // and the next question starts with the bar's own colour (white reads as none)
        idleUntil(() -> question.getText().toString().startsWith("Which sense"));
        assertNull(timer.getProgressTintList());

        // the second question goes unanswered; then the score is sent and the rank comes back
        idleUntil(() -> question.getText().toString().startsWith("Winner"));
        assertEquals("Winner You are number 1 of 1.", question.getText().toString());
        // The score is posted with the points shown on screen as "correct".
        final Map<String, String> posted = server.get().getScores().get(0);
        assertEquals("3", posted.get("serviceId"));
        assertEquals("device-1", posted.get("deviceId"));
        assertEquals(String.valueOf(points), posted.get("correct"));

        // an empty field is refused, then the filled form is posted
        final EditText name = game.findViewById(IdResources.cue_trivia_form_fullname);
        final TextInputLayout nameLayout = game.findViewById(IdResources.cue_trivia_form_fullname_layout);
        final View submit = game.findViewById(IdResources.cue_trivia_form_submit);
        ((EditText) game.findViewById(IdResources.cue_trivia_form_email)).setText("ada@example.com");
        ((EditText) game.findViewById(IdResources.cue_trivia_form_phone)).setText("555-0100");
        submit.performClick();
        // The error appears on the name's layout.
        assertEquals("Please enter your full name", nameLayout.getError().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Even after 500 ms, nothing was posted for the refused form.
        assertTrue(server.get().getUserDetails().isEmpty());

        name.setText("Ada Lovelace");
        submit.performClick();
        idleUntil(() -> !server.get().getUserDetails().isEmpty());
        final Map<String, String> form = server.get().getUserDetails().get(0);
        assertEquals("Ada Lovelace", form.get("name"));
        assertEquals("ada@example.com", form.get("email"));
        assertEquals("555-0100", form.get("phone"));
        assertEquals("3", form.get("serviceId"));

        // the winner claims the prize: the coupon link opens
        idleUntil(() -> "Claim prize".contentEquals(((TextView) submit).getText()));
        submit.performClick();
        // The button now opens the demo config's winnerCouponURL.
        assertEquals("http://localhost:18765/files/page.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * The score server going down still ends each request in a result: the rank poll in no rank,
     * the score in null and the prize form in false; a schedule without jitter polls as well.
     */
    @Test
    public void scoreServerDownEndsEachRequestInAResult() throws Exception {
        // The executors must exist before the repository posts any work.
        AppExecutors.init();
        final ScoreRepository repository = new ScoreRepository(RuntimeEnvironment.getApplication());
        repository.startThread();
        final ScoreRepository.ScoreJob job = new ScoreRepository.ScoreJob(
                new ScoreRepository.ScoreSchedule(false, "trivia", 1, 1000, 1000, 0, 20000),
                new ScoreRepository.ScorePayload(3, 500, "device-1", 0));
        final List<ScoreRepository.ScoreResult> results = record(repository.submitScore(job));
        // the submit has its answer once it queues the poll, which waits a second on the clock
        final Looper scoreLooper = ReflectionHelpers.<Handler>getField(repository, "handler").getLooper();
        // The server stops only after the poll is queued, so the submit has succeeded and the poll
        // is what fails.
        idleUntil(() -> shadowOf(scoreLooper).getNextScheduledTaskTime().toMillis() > 0);
        server.get().stop();
        idleUntil(() -> !results.isEmpty());
        // Integer.MIN_VALUE stands for "no rank".
        assertEquals(Integer.MIN_VALUE, results.get(0).getRanking().getRank());

        // This submit runs while the server is down, so its result is null.
        repository.submitScore(job);
        final List<Boolean> sent = record(repository.submitUserDetails(
                new ScoreRepository.UserDetails("Ada", "555-0100", "ada@example.com", "", 3)));
        // Waits for both requests, since they end on their own schedules.
        idleUntil(() -> results.size() > 1 && !sent.isEmpty());
        assertNull(results.get(1));
        assertEquals(Boolean.FALSE, sent.get(0));
        // Ends the repository's handler thread so that it does not run into later tests.
        repository.stopThread();
    }

    /**
     * Heard with 6 s of latency, so the device is past the first question's start; the game has
     * no coupon for the winner.
     */
    @Test
    public void lateTriggerShowsTheQuestionAtOnceAndTheWinnerIsAskedToSubmit() throws Exception {
        onboarded();
        final CUEActivity activity = launch("nocoupon", null);
        // Queued straight into the engine with a latency of 6000 ms, as if heard 6 s late.
        CUEEngine.getInstance().queueTrigger("{\"mode\":0,\"indices\":\"1.1.3\",\"latency\":6000.0}");
        final View game = main(activity, CUETriviaGameFragment.class).getView();
        final TextView question = game.findViewById(IdResources.cue_trivia_question);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After only 500 ms the first question is already showing, without 3 s of rules before it.
        assertEquals("How many colours does a rainbow have?", question.getText().toString());

        idleUntil(() -> question.getText().toString().startsWith("Winner"));
        // Without winnerCouponURL, the winner's button stays "Submit".
        assertEquals("Submit", ((TextView) game.findViewById(IdResources.cue_trivia_form_submit)).getText().toString());
    }
}
