package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

/**
 * Stand-in for Firebase JobDispatcher's RetryStrategy (the library is not served): the back-off
 * that Android's JobScheduler applies when a job asks to be retried.
 */
public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL =
            new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30);

    final int backoffPolicy;
    final int initialBackoffSeconds;

    private RetryStrategy(int backoffPolicy, int initialBackoffSeconds) {
        this.backoffPolicy = backoffPolicy;
        this.initialBackoffSeconds = initialBackoffSeconds;
    }
}
