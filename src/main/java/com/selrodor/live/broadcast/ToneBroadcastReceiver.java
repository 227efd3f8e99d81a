/*
 * Carries tone codes inside the app through LocalBroadcastManager. sendTone posts a code under a
 * private action, and a subclass registered with register gets each non-empty code in
 * onToneReceived. The registered flag lets unregister act at most once after each register.
 */
package com.selrodor.live.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract
class ToneBroadcastReceiver
extends BroadcastReceiver {
  static private final String ACTION = "com.selrodor.live.broadcast.TONE_RECEIVED";
  static private final String EXTRA  = "extra:tone";

  static public boolean sendTone( @NonNull Context context, String code ) {
    Intent broadcast = new Intent( ACTION );
           broadcast.putExtra( EXTRA, code );

    // Returns false when no receiver is registered for the action, which callers use to fall back
    // to another path.
    return LocalBroadcastManager.getInstance( context ).sendBroadcast( broadcast );
  }

  private final AtomicBoolean registered = new AtomicBoolean( false );

  protected abstract void onToneReceived( @NonNull String code );

  public void register( @NonNull Context context ) {
    IntentFilter filter = new IntentFilter ( ACTION );

    LocalBroadcastManager.getInstance( context ).registerReceiver( this, filter );

    registered.set( true );
  }

  public void unregister( @NonNull Context context ) {
    // compareAndSet clears the flag and gates the unregister in one step, so a second unregister,
    // or one without a prior register, does nothing.
    if ( registered.compareAndSet( true, false )) {
      LocalBroadcastManager.getInstance( context ).unregisterReceiver( this );
    }
  }

  @Override
  public void onReceive( Context context, Intent intent ) {
    if ( !intent.getAction().equals(ACTION) ) {
      return; // INCOMPATIBLE FILTER
    }

    String code = intent.getStringExtra( EXTRA );
    // Null or empty codes are dropped.
    if ( !TextUtils.isEmpty( code ) ) {
      onToneReceived( code );
    }
  }
}
