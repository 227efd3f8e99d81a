package com.selrodor.live.broadcast;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Low level API class for broadcast
 */
public class CUEBroadcastLifecycle
implements LifecycleObserver {
    private static final boolean DEBUG = false;
    private static final String TAG = "CUEBroadcastLifecycle";

    private final @NonNull Context mContext;
    private final BroadcastManager mBroadcastManager;

    public CUEBroadcastLifecycle(@NonNull Context context){
        mContext = context.getApplicationContext();
        mBroadcastManager = new BroadcastManager(mContext);
    }

    public String[] getPermissions(){
        return mBroadcastManager.getPermissions();
    }

    /**
     * ON_STOP of the process lifecycle fires when the last activity leaves the foreground; the job,
     * with a manager of its own, keeps broadcasting while the app is in the background.
     */
    @Keep
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        if ( DEBUG ) {
            Log.d( TAG, "onBackground()" );
        }

        mBroadcastManager.stop();

        // SCHEDULE BACKGROUND JOB
        BroadcastJobScheduler.scheduleBroadcastJob( mContext );
    }

    /**
     * ON_START fires when the first activity becomes visible. The manager is started before the
     * job is cancelled, so broadcasting never pauses between the two.
     */
    @Keep
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        if ( DEBUG ) {
            Log.d( TAG, "onForeground()" );
        }

        // START IMMEDIATELY
        mBroadcastManager.start();

        // CANCEL BACKGROUND JOB
        BroadcastJobScheduler.cancelBroadcastJob( mContext );
    }

    /**
     * Observing is only registered here, so no job is scheduled or cancelled until this is called.
     */
    public void start() {
        if ( DEBUG ) {
            Log.d( TAG, "start()" );
        }

        // WATCH LIFECYCLE FOR CHANGES
        ProcessLifecycleOwner.get()
                .getLifecycle().addObserver( this );
    }

    /**
     * Stopping only removes the observer. A job that is already scheduled stays scheduled, and the
     * manager is not stopped.
     */
    public void stop() {
        if ( DEBUG ) {
            Log.d( TAG, "stop()" );
        }

        // STOP WATCHING LIFECYCLE
        ProcessLifecycleOwner.get()
                .getLifecycle().removeObserver( this );
    }
}
