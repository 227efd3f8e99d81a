package com.selrodor.live.broadcast;

import android.content.Context;
import android.support.annotation.NonNull;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.g;
import com.firebase.jobdispatcher.n;
import com.firebase.jobdispatcher.x;
import com.firebase.jobdispatcher.y;

/**
 * Schedules and cancels the background broadcast job. Both use the tag "broadcast" to find it.
 */
class BroadcastJobScheduler {
  /**
   * The old job is cancelled first, so that repeated ON_STOP events leave only one job with this
   * tag.
   */
  static void scheduleBroadcastJob( @NonNull Context context ) {
    cancelBroadcastJob( context );

    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher( new g(context.getApplicationContext()) );
                      n.b_2 builder = dispatcher.a();
                              builder.a( CUEBroadcastReceiverService.class );
                              builder.a( "broadcast" );
                              builder.a( 2 );
                              builder.a( true );
                              builder.b( true );
                              builder.a( 1 );
                              builder.a( y.a( 5, 5 ) );
                              builder.a( x.e );
    dispatcher.a( builder.i() );
  }

  /**
   * Cancelling by tag works even when no job is scheduled.
   */
  static void cancelBroadcastJob( @NonNull Context context ) {
    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher( new g(context.getApplicationContext()) );
                          dispatcher.a( "broadcast" );
  }
}
