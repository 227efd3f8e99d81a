/*
 * Scans through BluetoothLeScanner with a ScanCallback under BaseBleScanner's duty cycle. Each
 * single or batched result is forwarded to the listener as device, RSSI and parsed record.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class LollipopBleScanner extends BaseBleScanner {
    @NonNull private final CUEScanResultListener listener;

    @NonNull private final ScanCallback scanCallback;

    public LollipopBleScanner(@NonNull CUEScanResultListener listener) {
        this.listener = listener;

        this.scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                listener.onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    listener.onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord());
                }
            }

            @Override
            public void onScanFailed(final int errorCode) {
                // A failed scan surfaces as an IllegalStateException whose message is the numeric
                // error code.
                throw new IllegalStateException(String.valueOf(errorCode));
            }
        };
    }

    @Override
    protected void startScanning() {
        if (!getBluetoothAdapter().isEnabled()) return;

        // The settings come from ScanSettingsFactory, which PendingIntentBleScanner also uses.
        final ScanSettings scanSettings = ScanSettingsFactory.INSTANCE.createSettings();
        final BluetoothLeScanner scanner = getBluetoothAdapter().getBluetoothLeScanner();
        // A null filter list reports every advertisement, and selection by service UUID happens
        // later in the listener. getBluetoothLeScanner can return null once Bluetooth is off,
        // which leaves this cycle without a scan.
        if (scanner != null) scanner.startScan(null, scanSettings, scanCallback);
    }

    @Override
    protected void stopScanning() {
        try {
            if (!getBluetoothAdapter().isEnabled()) return;

            final BluetoothLeScanner scanner = getBluetoothAdapter().getBluetoothLeScanner();
            // The same callback instance must be passed here as to startScan, since the scanner
            // identifies the scan by it.
            if (scanner != null) scanner.stopScan(scanCallback);
        } catch (Exception ignored) {}
    }
}
