/*
 * Defines a trigger client whose start, stop and release methods are bound to lifecycle events, so
 * an observed owner drives scanning without further calls. Companion.create builds the Bluetooth
 * LE implementation and, when given an owner with a lifecycle, registers the client as its
 * observer. Decoded triggers reach the caller through OnCueTriggerListener.
 */
package com.selrodor.cuetv.broadcast.receiver;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrodor.cuetv.broadcast.receiver.ble.CUEBleBroadcastClientImpl;

@Keep
public interface CUEBroadcastClient extends LifecycleObserver {

    Companion COMPANION = Companion.INSTANCE;

    @Keep
    interface OnCueTriggerListener {
        void onCueTriggerHeard(@NonNull String trigger);
    }

    final class Companion {
        static final Companion INSTANCE = new Companion(); // A singleton instance.

        private Companion() {
        }

        /**
         * Always returns the BLE implementation. With a null owner, or one whose getLifecycle
         * returns null, nothing is registered, and the caller must call start, stop and release
         * itself.
         */
        @Keep
        @NonNull
        public final CUEBroadcastClient create(@NonNull Context context,
                                               @NonNull String observerAppServiceUUID,
                                               @NonNull OnCueTriggerListener listener,
                                               @Nullable LifecycleOwner lifecycleOwner) {
            CUEBroadcastClient client = new CUEBleBroadcastClientImpl(context, observerAppServiceUUID, listener);
            if (lifecycleOwner != null) {
                Lifecycle lifecycle = lifecycleOwner.getLifecycle();
                if (lifecycle != null) {
                    lifecycle.addObserver(client);
                }
            }
            return client;
        }
    }

    @NonNull
    OnCueTriggerListener getListener();

    @NonNull
    String[] requiredPermissions();

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void start();

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void stop();

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void release();

}
