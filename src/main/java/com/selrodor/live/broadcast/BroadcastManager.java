package com.selrodor.live.broadcast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrodor.cuetv.broadcast.receiver.CUEBroadcastClient;
import com.selrodor.cuetv.broadcast.service.CUEBroadcastService;
import com.selrodor.cuetv.broadcast.service.ble.CUEBroadcastServiceImpl;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Scans for BLE triggers (BleTriggerProcessor turns them into tones or notifications) and relays
 * them when the relay service is available. Building one starts nothing, so it may be built only
 * to read its permissions.
 */
class BroadcastManager {
    private final @Nullable CUEBroadcastService mBroadcastService;
    private final @NonNull CUEBroadcastClient mClient;

    BroadcastManager(@NonNull Context context) {
        // The service is nullable, so every use below checks it first.
        mBroadcastService = BroadcastServiceFactory.createBroadcastService(context);
        BleTriggerProcessor processor = new BleTriggerProcessor(context, mBroadcastService);
        mClient = CUEBroadcastClient.COMPANION.create(context, BroadcastServiceFactory.SERVICE_UUID, processor,
                null);
    }

    /**
     * The permissions of the scanner and of the relay service.
     */
    String[] getPermissions() {
        // The set drops permissions both ask for and keeps the client's permissions first.
        Set<String> permissions = new LinkedHashSet<>(Arrays.asList(mClient.requiredPermissions()));
        if (mBroadcastService != null) {
            permissions.addAll(Arrays.asList(mBroadcastService.requiredPermissions()));
        }
        return permissions.toArray(new String[0]);
    }

    /**
     * The service and the client have no lifecycle owner, so they are started and stopped here.
     */
    void start() {
        // The service is set up before the client starts and released after it stops. init()
        // exists only on CUEBroadcastServiceImpl, so any other implementation fails the cast.
        if (mBroadcastService != null) {
            ((CUEBroadcastServiceImpl) mBroadcastService).init();
        }
        mClient.start();
    }

    void stop() {
        mClient.stop();
        if (mBroadcastService != null) {
            mBroadcastService.release();
        }
    }
}
