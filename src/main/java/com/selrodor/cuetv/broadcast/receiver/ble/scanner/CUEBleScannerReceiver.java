/*
 * Receives ACTION_BLE_SCAN broadcasts whose extras carry a list of scan results and passes each
 * one to onDeviceFound, which subclasses implement. register and unregister track isRegistered, so
 * repeated calls are no-ops and unregisterReceiver is never called for a receiver that is not
 * registered.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.O)
@Keep
public abstract class CUEBleScannerReceiver extends BroadcastReceiver implements CUEScanResultListener {
    public static final ScannerReceiverCompanion Companion = new ScannerReceiverCompanion();

    public static final String ACTION_BLE_SCAN = "com.selrodor.cuetv.broadcast.ble.scanner.ACTION_BLE_SCAN";

    private boolean isRegistered;

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        ArrayList<ScanResult> scans = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        // Broadcasts without the result list are ignored, and null entries or results without a
        // device are skipped one by one.
        if (scans == null) return;
        for (ScanResult scan : scans) {
            if (scan == null || scan.getDevice() == null) continue;
            onDeviceFound(scan.getDevice(), scan.getRssi(), scan.getScanRecord());
        }
    }

    public final void register(@NonNull Context context) {
        if (isRegistered) return;

        // The receiver is registered as not exported, so broadcasts from other apps do not reach
        // it.
        context.registerReceiver(this, new IntentFilter(ACTION_BLE_SCAN), Context.RECEIVER_NOT_EXPORTED);
        isRegistered = true;
    }

    public final void unregister(@NonNull Context context) {
        if (!isRegistered) return;

        context.unregisterReceiver(this);
        isRegistered = false;
    }

    public static final class ScannerReceiverCompanion {
        private ScannerReceiverCompanion() {
        }
    }
}
