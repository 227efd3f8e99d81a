/*
 * Runs trigger reception over Bluetooth LE. start asks CUEBleUtils to enable Bluetooth and starts
 * a BluetoothStateListener, whose isEnabled override creates and starts a scanner through
 * BleScanner.FACTORY when the state is on. Scan results go to one CUEBleTriggerListener, which
 * decodes and filters triggers before calling the caller's listener. stop halts the current
 * scanner, drops it and stops the state listener, and release only calls stop.
 */
package com.selrodor.cuetv.broadcast.receiver.ble;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrodor.cuetv.broadcast.receiver.CUEBroadcastClient;
import com.selrodor.cuetv.broadcast.receiver.ble.scanner.BleScanner;
import com.selrodor.cuetv.broadcast.utils.ble.BluetoothStateListener;
import com.selrodor.cuetv.broadcast.utils.ble.CUEBleUtils;

public final class CUEBleBroadcastClientImpl implements CUEBroadcastClient {
    public static final BleClientCompanion COMPANION = new BleClientCompanion();
    private static final String TAG = CUEBleBroadcastClientImpl.class.getSimpleName(); // Tag for logging.
    /**
     * requiredPermissions returns this same shared array on every call.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    @NonNull
    private final OnCueTriggerListener listener;

    private final CUEBleTriggerListener triggerListener;
    private final BluetoothStateListener bluetoothListener;

    @Nullable
    private BleScanner scanner;

    public CUEBleBroadcastClientImpl(@NonNull final Context context,
                                     @NonNull String observerAppServiceUUID,
                                     @NonNull final OnCueTriggerListener listener) {
        this.listener = listener;
        // This must follow the assignment above, since getListener reads the field that line sets.
        this.triggerListener = new CUEBleTriggerListener(observerAppServiceUUID, getListener());

        bluetoothListener = new BluetoothStateListener(context) {
            @Override
            public void isEnabled(boolean on) {
                if (on) {
                    // The null check keeps a repeated on report from creating a second scanner
                    // while one is held.
                    if (scanner == null) {
                        scanner = BleScanner.FACTORY.create(context, triggerListener);
                        if (scanner != null) {
                            scanner.start();
                        }
                    }
                } else {
                    // An off report only drops the reference, so a later on report builds a fresh
                    // scanner.
                    scanner = null;
                }
            }
        };
    }

    @NonNull
    @Override
    public OnCueTriggerListener getListener() {
        return listener;
    }

    @NonNull
    @Override
    public String[] requiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    @Override
    public void start() {
        CUEBleUtils.INSTANCE.enableBluetooth();

        bluetoothListener.start();
    }

    @Override
    public void stop() {
        if (scanner != null) {
            scanner.stop();
            // A later start makes a new scanner once Bluetooth reports on.
            scanner = null;
        }

        bluetoothListener.stop();
    }

    @Override
    public void release() {
        stop();
    }

    public static final class BleClientCompanion {
        private BleClientCompanion() {
        }
    }
}
