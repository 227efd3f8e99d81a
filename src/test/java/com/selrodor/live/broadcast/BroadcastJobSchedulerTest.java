package com.selrodor.live.broadcast;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The broadcast job lands in Android's JobScheduler (through the stubs/ job dispatcher) and
 * leaves it when cancelled by its tag.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobSchedulerTest {

    @Test
    public void jobIsScheduledOnceAndCancelledByTag() {
        final Context context = RuntimeEnvironment.getApplication();
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Repeated ON_STOP events leave a single job
        BroadcastJobScheduler.scheduleBroadcastJob(context);
        BroadcastJobScheduler.scheduleBroadcastJob(context);

        final List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        final JobInfo job = jobs.get(0);
        assertEquals(CUEBroadcastReceiverService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

        BroadcastJobScheduler.cancelBroadcastJob(context);
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());
    }
}
