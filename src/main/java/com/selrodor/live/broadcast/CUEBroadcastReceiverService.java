/*
 * Job service that owns a BroadcastManager built in onCreate; it starts the manager when the job
 * starts and stops it when the job is stopped.
 */
package com.selrodor.live.broadcast;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class CUEBroadcastReceiverService
extends JobService {
  private BroadcastManager broadcastManager;

  @Override
  public boolean onStartJob( JobParameters params ) {
    broadcastManager.start();
    return true;
  }

  @Override
  public boolean onStopJob( JobParameters params ) {
    broadcastManager.stop();
    return true;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    broadcastManager = new BroadcastManager( getApplicationContext() );
  }
}
