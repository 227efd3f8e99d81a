/*
 * Sends quiz scores and user details to three JSON endpoints read from string resources, and
 * reports results through LiveEvents held by the repository. submitScore posts the score on a
 * private HandlerThread, then polls the leaderboard on the same thread after the schedule's
 * interval. It retries until a ranking arrives or the timeout passes, and compares the ranking
 * with the schedule's threshold to decide qualification. startThread must be called before
 * submitScore, and stopThread drops pending work. Every submitScore and submitUserDetails call
 * returns the same shared LiveEvent, so observers also see results from earlier or overlapping
 * requests.
 */
package com.selrodor.live.repository;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.selrodor.live.StringIds;
import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.analytics.AnalyticsTracker;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.viewmodel.LiveEvent;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ScoreRepository {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private final Context appContext;

    /**
     * Handler on the score worker thread. It is null before startThread and after stopThread, and
     * then submitScore queues nothing.
     */
    @Nullable
    private Handler handler;

    /**
     * Shared result channels: each request posts into these same objects rather than into a new
     * LiveData per call.
     */
    private final LiveEvent<Boolean> userDetailsResult = new LiveEvent<>();
    private final LiveEvent<ScoreResult> scoreResult = new LiveEvent<>();
    private final Gson gson = new Gson();
    private final String submitScoreUrl;
    private final String leaderboardUrl;
    private final String userDetailsUrl;

    /**
     * Seeded from the clock and used only for the poll jitter.
     */
    private final Random random = new Random(System.currentTimeMillis());

    public static class UserDetails {

        @SerializedName("name")
        private final String name;

        @SerializedName("phone")
        private final String phone;

        @SerializedName("email")
        private final String email;

        @SerializedName("birthdate")
        private final String birthdate;

        @SerializedName("serviceId")
        private final int serviceId;

        public UserDetails(String name, String phone, String email, String birthdate, int serviceId) {
            this.name = name;
            this.phone = phone;
            this.email = email;
            this.birthdate = birthdate;
            this.serviceId = serviceId;
        }
    }

    public static class ScoreResult {
        private final Ranking ranking;
        private final boolean qualified;

        ScoreResult(Ranking ranking, boolean qualified) {
            this.ranking = ranking;
            this.qualified = qualified;
        }

        public Ranking getRanking() {
            return ranking;
        }

        public boolean isQualified() {
            return qualified;
        }
    }

    public static class Ranking {

        @SerializedName("rank")
        private final int rank;

        @SerializedName("of")
        private final int total;

        public Ranking(int rank, int total) {
            this.rank = rank;
            this.total = total;
        }

        /**
         * Placeholder ranking used on timeout or network failure: rank Integer.MIN_VALUE and total
         * 0, always paired with qualified false.
         */
        public static Ranking empty() {
            return new Ranking(Integer.MIN_VALUE, 0);
        }

        public int getRank() {
            return rank;
        }

        public int getTotal() {
            return total;
        }
    }

    private static class DeviceRequest {

        @SerializedName("serviceId")
        private final int serviceId;

        @SerializedName("deviceId")
        private final String deviceId;

        DeviceRequest(int serviceId, String deviceId) {
            this.serviceId = serviceId;
            this.deviceId = deviceId;
        }
    }

    public static class ScorePayload {

        @SerializedName("serviceId")
        private final int serviceId;

        @SerializedName("deviceId")
        private final String deviceId;

        @SerializedName("correct")
        private final int correct;

        @SerializedName("score")
        private final long score;

        public ScorePayload(int serviceId, int correct, String deviceId, long score) {
            this.serviceId = serviceId;
            this.correct = correct;
            this.deviceId = deviceId;
            this.score = score;
        }

    }

    /**
     * Timing and qualification rules for one submission: intervalMs before the first poll,
     * retryDelayMs between polls, up to jitterMs of random extra delay, timeoutMs measured from
     * the submit, and threshold as the highest rank that still qualifies. demo and mode only
     * choose the analytics event sent on timeout.
     */
    public static class ScoreSchedule {
        private boolean demo;
        private final String mode;
        private final int threshold;
        private final long intervalMs;
        private final long retryDelayMs;
        private final long jitterMs;
        private final long timeoutMs;

        public ScoreSchedule(boolean demo, String mode, int threshold, long intervalMs, long retryDelayMs, long jitterMs, long timeoutMs) {
            this.demo = demo;
            this.mode = mode;
            this.threshold = threshold;
            this.intervalMs = intervalMs;
            this.retryDelayMs = retryDelayMs;
            this.jitterMs = jitterMs;
            this.timeoutMs = timeoutMs;
        }
    }

    /**
     * One submission: the payload is posted, then its serviceId and deviceId drive the leaderboard
     * polls under the schedule.
     */
    public static class ScoreJob {
        private final ScoreSchedule schedule;
        private final ScorePayload payload;

        public ScoreJob(ScoreSchedule schedule, ScorePayload payload) {
            this.schedule = schedule;
            this.payload = payload;
        }
    }

    public ScoreRepository(Context context) {
        // Keeping the application context means the repository does not hold on to an activity
        // passed in.
        appContext = context.getApplicationContext();
        submitScoreUrl = context.getString(StringIds.cue_trivia_submit_score_url);
        leaderboardUrl = context.getString(StringIds.cue_trivia_leaderboard_url);
        userDetailsUrl = context.getString(StringIds.cue_trivia_user_details_url);
    }

    /**
     * Removes queued submit and poll tasks before quitting the looper, so no later retry runs; a
     * poll already running still finishes its current request.
     */
    public void stopThread() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
            handler = null;
        }
    }

    /**
     * Quitting an existing looper discards its pending tasks, then a fresh thread and handler
     * replace it, so calling this twice leaves a single live worker.
     */
    public void startThread() {
        if (handler != null) {
            handler.getLooper().quit();
        }

        HandlerThread thread = new HandlerThread("ScoreRepository");
        thread.start();

        handler = new Handler(thread.getLooper());
    }

    public LiveData<ScoreResult> submitScore(final ScoreJob job) {
        // The task keeps this handler, as stopThread may clear the field while it runs.
        final Handler handler = this.handler;
        // Without a started thread nothing is queued, and the shared LiveEvent is returned
        // untouched.
        if (handler == null) {
            return scoreResult;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                try {
                    final ScorePayload payload = job.payload;
                    final ScoreSchedule schedule = job.schedule;

                    String json = gson.toJson(payload);
                    Response response = postJson(submitScoreUrl, json);
                    // The body is not needed, so the response is closed at once; its status code
                    // stays readable afterwards.
                    response.close();
                    if (!response.isSuccessful()) {
                        // A rejected submit reports null rather than a ScoreResult, unlike a poll
                        // timeout or failure.
                        scoreResult.postValue(null);
                    } else {
                        long postingTime = System.currentTimeMillis() - startTime;
                        // The time spent posting counts toward the interval. For example, interval
                        // 5000 ms, posting 1200 ms and jitter draw 300 ms give a delay of 4100 ms.
                        // A negative result just runs the poll at once. A jitterMs of 0 or less
                        // adds no jitter.
                        long delay = schedule.intervalMs - postingTime +
                                (schedule.jitterMs > 0 ? random.nextInt((int) schedule.jitterMs) : 0);
                        // The poll shares startTime with the submit, so its timeout covers the
                        // whole exchange.
                        handler.postDelayed(createPollTask(payload, schedule, startTime), delay);
                    }
                } catch (IOException e) {
                    Log.w("ScoreRepository", "Failed to send score", e);
                    scoreResult.postValue(null);
                }
            }
        });
        return scoreResult;
    }

    /**
     * The poll reposts itself after retryDelayMs until it gets an HTTP 200, or until the time
     * since the original submit exceeds timeoutMs. A network error ends it at once with an empty,
     * unqualified result.
     */
    private Runnable createPollTask(
            final ScorePayload payload,
            final ScoreSchedule schedule,
            final long startTime) {

        return new Runnable() {
            @Override
            public void run() {
                // Read once, as stopThread may clear the field while this runs.
                final Handler handler = ScoreRepository.this.handler;
                try {
                    // Polls identify the player by serviceId and deviceId only; the score is not
                    // resent.
                    DeviceRequest request = new DeviceRequest(payload.serviceId, payload.deviceId);
                    String json = gson.toJson(request);
                    Response response = postJson(leaderboardUrl, json);
                    // Only exactly 200 counts as a ready ranking; other 2xx codes such as 204 are
                    // treated like failures and retried.
                    if (!response.isSuccessful() || response.code() != HttpURLConnection.HTTP_OK) {
                        response.close();
                        // Example: timeoutMs 30000 and intervalMs 5000 leave about 25 seconds of
                        // retries after the first poll.
                        if (System.currentTimeMillis() - startTime > schedule.timeoutMs) {
                            // Timeouts are tracked in analytics only for the trivia mode, with a
                            // separate event name for demo runs.
                            if (schedule.mode.equals("trivia")) {
                                AnalyticsEvent.Builder eventBuilder = new AnalyticsEvent.Builder(
                                        schedule.demo ? "trivia_timeout_demo" : "trivia_timeout");
                                eventBuilder.addParam("service", String.valueOf(payload.serviceId));
                                AnalyticsTracker.trackEvent(appContext, eventBuilder.build());
                            }

                            scoreResult.postValue(new ScoreResult(Ranking.empty(), false));
                        } else if (handler != null) {
                            handler.postDelayed(this, schedule.retryDelayMs);
                        }
                        return;
                    }
                    // Reads the body into a string, which consumes it, then maps the JSON fields
                    // rank and of onto a Ranking.
                    String resultJson = response.body().string();
                    Ranking result = gson.fromJson(resultJson, Ranking.class);

                    // A lower rank is better: with threshold 10, rank 7 qualifies and rank 11 does
                    // not.
                    boolean qualified = result.rank <= schedule.threshold;
                    scoreResult.postValue(new ScoreResult(result, qualified));
                } catch (IOException e) {
                    Log.w("ScoreRepository", "Failed to send score", e);
                    scoreResult.postValue(new ScoreResult(Ranking.empty(), false));
                }
            }
        };
    }

    /**
     * Runs on the shared disk pool and posts true only for a 2xx response; network errors post
     * false.
     */
    public LiveData<Boolean> submitUserDetails(final UserDetails userDetails) {
        AppExecutors.getInstance().getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = gson.toJson(userDetails);
                    Response response = postJson(userDetailsUrl, json);
                    response.close();
                    userDetailsResult.postValue(response.isSuccessful());
                } catch (IOException e) {
                    Log.w("ScoreRepository", "Failed to send user data", e);
                    userDetailsResult.postValue(false);
                }
            }
        });
        return userDetailsResult;
    }

    /**
     * Builds a new client per call with 30-second connect, read and write timeouts, and runs the
     * request synchronously, so it must be called off the main thread. Callers own the returned
     * Response and must close it.
     */
    private Response postJson(String url, String json) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        Request.Builder request = new Request.Builder();
        request.post(RequestBody.create(JSON_TYPE, json));
        request.url(url);
        return client.newCall(request.build()).execute();
    }
}
