package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;

/**
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (the library is not served). Instead of
 * Google Play services it hands jobs to Android's own JobScheduler: a job's tag becomes its
 * JobScheduler id (the tag's hash) and is kept in its extras.
 */
public final class GooglePlayDriver {

    static final String EXTRA_TAG = "firebase.jobdispatcher.tag";

    private final Context context;

    public GooglePlayDriver(@NonNull Context context) {
        this.context = context;
    }

    private JobScheduler getJobScheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    static int getJobId(@NonNull String tag) {
        return tag.hashCode();
    }

    /**
     * Returns JobScheduler.RESULT_SUCCESS or RESULT_FAILURE. A job that must not replace the
     * current one leaves a pending job of its tag as it is.
     */
    int schedule(@NonNull Job job) {
        final JobScheduler scheduler = getJobScheduler();
        final int id = getJobId(job.tag);
        if (!job.replaceCurrent) {
            // getAllPendingJobs, unlike getPendingJob, exists from API 21
            for (JobInfo pending : scheduler.getAllPendingJobs()) {
                if (pending.getId() == id) {
                    return JobScheduler.RESULT_SUCCESS;
                }
            }
        }

        final PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_TAG, job.tag);

        final JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context, job.service))
                .setExtras(extras)
                // Lifetime.FOREVER keeps the job across boots
                .setPersisted(job.lifetime == 2)
                .setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L,
                        job.retryStrategy.backoffPolicy);

        if (job.recurring) {
            // The period is windowEnd alone; the library also derives a flex window from
            // windowStart, which this stub drops.
            builder.setPeriodic(job.trigger.windowEnd * 1000L);
        } else {
            builder.setMinimumLatency(job.trigger.windowStart * 1000L);
            builder.setOverrideDeadline(job.trigger.windowEnd * 1000L);
        }

        for (int constraint : job.constraints) {
            switch (constraint) {
                case 1:
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
                    break;
                case 2:
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    break;
                case 4:
                    builder.setRequiresCharging(true);
                    break;
                case 8:
                    builder.setRequiresDeviceIdle(true);
                    break;
                default:
                    break;
            }
        }

        return scheduler.schedule(builder.build());
    }

    void cancel(@NonNull String tag) {
        getJobScheduler().cancel(getJobId(tag));
    }
}
