package com.firebase.jobdispatcher;

import android.support.annotation.NonNull;

/**
 * Stand-in for Firebase JobDispatcher's JobService (the library is not served). It is an
 * Android {@link android.app.job.JobService}, so Android's JobScheduler runs it directly; its
 * subclass is declared in the manifest with the BIND_JOB_SERVICE permission.
 */
public abstract class JobService extends android.app.job.JobService {

    /**
     * Returns true while the job's work goes on after the call.
     */
    public abstract boolean onStartJob(@NonNull JobParameters job);

    /**
     * Returns true to have the job retried.
     */
    public abstract boolean onStopJob(@NonNull JobParameters job);

    /**
     * Unlike the library's JobService, a plain bound Service, this one runs directly under
     * Android's JobScheduler.
     */
    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(toJobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(toJobParameters(params));
    }

    private static JobParameters toJobParameters(android.app.job.JobParameters params) {
        // A job scheduled without this extra gets a null tag.
        final String tag = params.getExtras().getString(GooglePlayDriver.EXTRA_TAG);
        return new JobParameters() {
            @Override
            public String getTag() {
                return tag;
            }
        };
    }
}
