package com.selrodor.live.broadcast;

import android.app.Application;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.firebase.jobdispatcher.JobParameters;
import com.selrodor.live.CUEActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static com.selrodor.live.ModelTestSupport.hostApp;
import static com.selrodor.live.ModelTestSupport.onboarded;
import static com.selrodor.live.broadcast.BroadcastManagerTest.activeScans;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BLE scanning runs while the app is in the foreground; leaving it schedules the broadcast job,
 * returning cancels it; the job's service starts and stops the scanning.
 */
@RunWith(RobolectricTestRunner.class)
public class CUEBroadcastLifecycleTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A fresh process: Robolectric keeps the static ProcessLifecycleOwner (with the observers and
     * activity counts of earlier tests) between tests, and creates the manifest's providers only
     * on use, where a device creates them at process start.
     */
    @Before
    public void freshProcess() {
        // Each field is set to what a new process starts with: no started or resumed activities,
        // and pause and stop already sent.
        LifecycleOwner process = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "mRegistry", new LifecycleRegistry(process));
        ReflectionHelpers.setField(process, "mStartedCounter", 0);
        ReflectionHelpers.setField(process, "mResumedCounter", 0);
        ReflectionHelpers.setField(process, "mPauseSent", true);
        ReflectionHelpers.setField(process, "mStopSent", true);
        // Running the initializer makes ProcessLifecycleOwner track activities again, as it does
        // at process start on a device.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    private List<JobInfo> jobs() {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    @Test
    public void leavingForegroundSchedulesJobReturningCancelsIt() {
        hostApp();
        onboarded();
        ActivityController<CUEActivity> activity = Robolectric.buildActivity(CUEActivity.class).setup();
        // In the foreground, one scan runs and no job is pending.
        assertEquals(1, activeScans().size());
        assertTrue(jobs().isEmpty());

        activity.pause().stop();
        // ProcessLifecycleOwner reports ON_STOP after a short delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // through the stubs/ job dispatcher: a recurring job on any network, for the job's service
        assertEquals(1, jobs().size());
        final JobInfo job = jobs().get(0);
        assertEquals(CUEBroadcastReceiverService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        // the job scans in the background, the foreground's scan has stopped
        assertTrue(activeScans().isEmpty());

        // Returning to the foreground must cancel the job and start a foreground scan again.
        activity.start().resume();
        assertTrue(jobs().isEmpty());
        assertEquals(1, activeScans().size());
        // Destroyed so that the activity does not stay started into the next test.
        activity.pause().stop().destroy();
    }

    @Test
    public void jobServiceStartsAndStopsScanning() {
        CUEBroadcastReceiverService service = Robolectric.setupService(CUEBroadcastReceiverService.class);
        // The service only reads the tag from these parameters here.
        JobParameters job = new JobParameters() {
            @Override
            public String getTag() {
                return "broadcast";
            }
        };

        // true tells the job dispatcher that work is still running after onStartJob returns.
        assertTrue(service.onStartJob(job));
        assertEquals(1, activeScans().size());

        // onStopJob must end the scan that onStartJob began.
        service.onStopJob(job);
        assertTrue(activeScans().isEmpty());

        // the next run scans again
        service.onStartJob(job);
        assertEquals(1, activeScans().size());
    }
}
