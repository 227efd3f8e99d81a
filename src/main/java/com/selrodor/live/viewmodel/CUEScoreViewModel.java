/*
 * Submits scores and user details through a repository and exposes each outcome as LiveData.
 * Light-show and trivia scores both pass through submitScore. It builds a payload from the
 * service, the device ID and the score, and a schedule from timing values in the CUE data. It then
 * sets the job on a switchMap that calls the repository. User details follow their own
 * request-to-result chain. startScoring and stopScoring pass straight through to the repository's
 * thread control.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.repository.ScoreRepository;
import com.selrodor.live.repository.ScoreRepository.ScoreJob;
import com.selrodor.live.repository.ScoreRepository.ScorePayload;
import com.selrodor.live.repository.ScoreRepository.ScoreResult;
import com.selrodor.live.repository.ScoreRepository.ScoreSchedule;
import com.selrodor.live.repository.ScoreRepository.UserDetails;
import com.selrodor.live.utils.media.CUEDataRepository;

import java.util.Random;

public class CUEScoreViewModel extends AndroidViewModel {

    private ScoreRepository repository;

    /**
     * Read once in the constructor and sent with every score payload and every set of user
     * details.
     */
    private final String deviceId;
    /**
     * Seeded with the construction time and used only to draw light show session IDs.
     */
    private final Random random;

    private final MutableLiveData<ScoreJob> scoreRequest = new MutableLiveData<>();
    /**
     * Only the latest job's result is observed, because switchMap drops the LiveData of earlier
     * jobs.
     */
    private final LiveData<ScoreResult> scoreResult = Transformations
            .switchMap(scoreRequest, new Function<ScoreJob, LiveData<ScoreResult>>() {
        @Override
        public LiveData<ScoreResult> apply(ScoreJob scoreJob) {
            return repository.submitScore(scoreJob);
        }
    });

    private final MutableLiveData<UserDetails> submitRequest = new MutableLiveData<>();
    private final LiveData<Boolean> submitResult = Transformations.
            switchMap(submitRequest, new Function<UserDetails, LiveData<Boolean>>() {
        @Override
        public LiveData<Boolean> apply(UserDetails payload) {
            return repository.submitUserDetails(payload);
        }
    });

    public CUEScoreViewModel(Application application) {
        super(application);
        this.deviceId = CUEDataRepository.getAndroidId(application);
        this.repository = new ScoreRepository(application);
        this.random = new Random(System.currentTimeMillis());
    }

    public LiveData<ScoreResult> getScoreResult() {
        return scoreResult;
    }

    public void startScoring() {
        repository.startThread();
    }

    public void stopScoring() {
        repository.stopThread();
    }

    public LiveData<Boolean> getSubmitResult() {
        return submitResult;
    }

    public void requestLightShowScore(CUEData cueData, CUEService service, boolean demo,
                                     int threshold) {
        // Light show sessions get a random ID in the range 0 to Integer.MAX_VALUE minus 1. Trivia
        // callers supply their score instead.
        int sessionId = random.nextInt(Integer.MAX_VALUE);
        submitScore(cueData, service, demo, "lightshow", sessionId, threshold);
    }

    public void requestTriviaScore(CUEData cueData, CUEService service, boolean demo,
                                     int correct, int threshold) {
        submitScore(cueData, service, demo, "trivia", correct, threshold);
    }

    private void submitScore(CUEData cueData, CUEService service, boolean demo,
            String serviceType, int correct, int threshold) {
        // A null service or cueData makes this throw before any request is set.
        final ScorePayload scorePayload = new ScorePayload(
                service.getId(),
                correct,
                deviceId,
                service.getModifiedDate()
        );
        // The timing values are copied out as primitives when the score is submitted, so a later
        // data refresh does not change a job that is already built.
        final long rankQueryDelayTime = cueData.getRankQueryDelayTime();
        final long rankQueryRetryInterval = cueData.getRankQueryRetryInterval();
        final long triviaMaxDelayTime = cueData.getTriviaMaxDelayTime();
        final long rankerQueryTimeout = cueData.getRankerQueryTimeout();
        final ScoreSchedule schedule = new ScoreSchedule(demo, serviceType, threshold,
                rankQueryDelayTime, rankQueryRetryInterval,
                triviaMaxDelayTime, rankerQueryTimeout);
        // setValue must run on the main thread.
        scoreRequest.setValue(new ScoreJob(schedule, scorePayload));
    }

    public void submitCode(CUEService service, String name, String email, String phone) {
        // The payload takes name, phone, email, which is a different order from this method's
        // name, email, phone.
        UserDetails payload = new UserDetails(name, phone, email, deviceId, service.getId());
        submitRequest.setValue(payload);
    }

}
