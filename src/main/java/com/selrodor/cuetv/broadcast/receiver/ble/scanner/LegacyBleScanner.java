/*
 * Scans with the pre-Lollipop BluetoothAdapter.startLeScan API under BaseBleScanner's duty cycle.
 * The raw advertisement bytes from each callback are turned into a ScanRecord by the
 * parseFromBytes method found by reflection. The record is then handed to the listener with the
 * device and RSSI.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class LegacyBleScanner extends BaseBleScanner {
    @NonNull
    private final CUEScanResultListener listener;

    @Nullable
    private final Method parseMethod;

    @NonNull
    private final BluetoothAdapter.LeScanCallback leScanCallback;

    public LegacyBleScanner(@NonNull CUEScanResultListener listener) {
        this.listener = listener;

        Method parseMethod = null;
        // The class, which comes with Lollipop, and its parser are looked up by name via
        // reflection; if either is not found, parseMethod stays null and records are passed on as
        // null.
        try {
            // getMethods lists public methods only, and the first one named parseFromBytes is
            // taken.
            for (Method method : Class.forName("android.bluetooth.le.ScanRecord").getMethods()) {
                if (method.getName().equals("parseFromBytes")) {
                    parseMethod = method;
                    break;
                }
            }
        } catch (ClassNotFoundException ignored) {}

        this.parseMethod = parseMethod;
        this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                try {
                    Object parsedRecord = null;
                    // With no parser or no bytes, the listener gets a null record, which
                    // CUEBleTriggerListener ignores.
                    if (scanRecord != null && LegacyBleScanner.this.parseMethod != null) {
                        parsedRecord = LegacyBleScanner.this.parseMethod.invoke(null, scanRecord);
                    }
                    listener.onDeviceFound(device, rssi, (ScanRecord) parsedRecord);
                } catch (Throwable thrown) {
                    // Failures escape onLeScan unchanged, including InvocationTargetException
                    // wrapping a parser error. rethrow always throws, so this throw statement only
                    // satisfies the compiler.
                    throw LegacyBleScanner.<RuntimeException>rethrow(thrown);
                }
            }
        };
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    protected void startScanning() {
        // The scan is skipped while the adapter is disabled, and the handler still retries after
        // the next pause.
        if (!getBluetoothAdapter().isEnabled()) return;

        getBluetoothAdapter().startLeScan(leScanCallback);
    }

    @Override
    protected void stopScanning() {
        // Exceptions while stopping are swallowed, so stop and startScanCycle, which both reach
        // this, do not fail here.
        try {
            if (!getBluetoothAdapter().isEnabled()) return;

            getBluetoothAdapter().stopLeScan(leScanCallback);
        } catch (Exception ignored) {}
    }
}
