/*
 * Defines the broadcast service contract and a Companion that connects it to the engine and builds
 * it. `registerBroadcastService` installs a `ReceiverCallback` on the `CUEEngine` singleton, so
 * symbols the engine detects reach the app callback and are then rebroadcast through the given
 * service. `create` checks device support, builds the BLE implementation and, when given a
 * lifecycle, registers it as an observer so lifecycle events drive its start and release.
 */
package com.selrodor.cuetv.broadcast.service;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;

import com.selrodor.cuetv.broadcast.service.ble.CUEBroadcastServiceImpl;
import com.selrodor.engine.CUEEngine;

@Keep
public interface CUEBroadcastService extends LifecycleObserver {

    /**
     * Interface fields are implicitly static and final, so this single instance is shared by all
     * callers as `CUEBroadcastService.Companion`.
     */
    Companion Companion = new Companion();

    String[] requiredPermissions();

    /**
     * The annotation makes an observing lifecycle call this on destroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void release();


    /**
     * Receives the bytes that `ReceiverCallback` derives from the detected indices.
     */
    void broadcast(byte[] data);


    final class Companion {

        private Companion() {}

        @Keep
        public final void registerBroadcastService(CUEBroadcastService broadcastService, CUESymbolsCallback cueSymbolsCallback) {
            // The service passed here is the one whose `broadcast` receives each detection's
            // bytes.
            CUEEngine.getInstance().setReceiverCallback(new ReceiverCallback(cueSymbolsCallback, broadcastService));
        }

        @Keep
        public final boolean isSupported(Context context) {
            // Both conditions must hold; the short-circuit skips the feature query below API 21.
            return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP &&
                    context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }

        @Keep
        public final CUEBroadcastService create(Context context, String serviceUuid, LifecycleOwner lifecycleOwner) {
            if (!isSupported(context)) {
                // `sneakyThrow` never returns; the `throw` only lets the compiler treat this
                // branch as ending, and callers get the checked exception although `create`
                // declares none.
                throw sneakyThrow(new IllegalAccessException("Current device doesn't support CUE broadcast service"));
            }
            CUEBroadcastService service = new CUEBroadcastServiceImpl(context, serviceUuid);
            // Without an owner, no lifecycle event reaches the service, so its start and release
            // must be called by hand.
            if (lifecycleOwner != null) {
                Lifecycle lifecycle = lifecycleOwner.getLifecycle();
                if (lifecycle != null) {
                    lifecycle.addObserver(service);
                }
            }
            return service;
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
