package com.firebase.jobdispatcher;

import android.app.job.JobScheduler;
import android.support.annotation.NonNull;

/**
 * Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (the library is not served): it
 * builds jobs and hands scheduling and cancelling by tag to its driver, which uses Android's own
 * JobScheduler.
 */
public final class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(@NonNull GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Throws when the job could not be scheduled.
     */
    public void mustSchedule(@NonNull Job job) {
        if (driver.schedule(job) != JobScheduler.RESULT_SUCCESS) {
            throw new IllegalStateException("Failed to schedule job " + job.getTag());
        }
    }

    /**
     * Returns 0 (the dispatcher's success).
     */
    public int cancel(@NonNull String tag) {
        driver.cancel(tag);
        // Always 0; the library can also return failure codes.
        return 0;
    }
}
