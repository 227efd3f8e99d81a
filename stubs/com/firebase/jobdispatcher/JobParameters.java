package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's JobParameters (the library is not served): what a
 * {@link JobService} is told of the job it runs.
 */
public interface JobParameters {

    String getTag();
}
