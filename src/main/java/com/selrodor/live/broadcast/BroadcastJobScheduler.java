/*
 * Schedules and cancels the recurring background job that runs CUEBroadcastReceiverService under
 * the tag "broadcast".
 */
package com.selrodor.live.broadcast;

import android.content.Context;
import android.support.annotation.NonNull;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

class BroadcastJobScheduler {
  static void scheduleBroadcastJob( @NonNull Context context ) {
    // The job with the same tag is cancelled before the new one is built, so repeated calls leave
    // a single job.
    cancelBroadcastJob( context );

    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher( new GooglePlayDriver(context.getApplicationContext()) );
                      Job.Builder builder = dispatcher.newJobBuilder();
                              builder.setService( CUEBroadcastReceiverService.class );
                              builder.setTag( "broadcast" );
                              builder.setConstraints( 2 );
                              builder.setRecurring( true );
                              builder.setReplaceCurrent( true );
                              builder.setLifetime( 1 );
                              // The start and end of the execution window are both 5 seconds.
                              builder.setTrigger( Trigger.executionWindow( 5, 5 ) );
                              builder.setRetryStrategy( RetryStrategy.DEFAULT_EXPONENTIAL );
    dispatcher.mustSchedule( builder.build() );
  }

  static void cancelBroadcastJob( @NonNull Context context ) {
    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher( new GooglePlayDriver(context.getApplicationContext()) );
                          // Cancellation goes by tag only, so this string must match the tag set
                          // in scheduleBroadcastJob.
                          dispatcher.cancel( "broadcast" );
  }
}
