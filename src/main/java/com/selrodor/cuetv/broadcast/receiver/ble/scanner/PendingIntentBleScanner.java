/*
 * Scans from Oreo on by handing the system a PendingIntent instead of a callback. start registers
 * a CUEBleScannerReceiver and starts a scan that delivers results as ACTION_BLE_SCAN broadcasts,
 * which the receiver forwards to the listener. The class does not extend BaseBleScanner, so there
 * is no scan/pause cycle: one scan runs from start until stop. pendingIntent doubles as the
 * started flag that stop checks.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@TargetApi(Build.VERSION_CODES.O)
public final class PendingIntentBleScanner implements BleScanner {
    static {
        new PendingIntentScannerCompanion();
    }

    @NonNull
    private final CUEScanResultListener listener;

    @NonNull
    private final Context context;

    @NonNull
    private final BluetoothAdapter bluetoothAdapter;

    @NonNull
    private final CUEBleScannerReceiver receiver;

    @Nullable
    private PendingIntent pendingIntent;

    public PendingIntentBleScanner(@NonNull Context context,
                                   @NonNull CUEScanResultListener listener) {
        this.listener = listener;
        // The application context keeps the receiver registration and the PendingIntent
        // independent of any Activity passed in.
        this.context = context.getApplicationContext();

        this.receiver = new CUEBleScannerReceiver() {
            @Override
            public void onDeviceFound(@NonNull BluetoothDevice device,
                                      int rssi, @Nullable ScanRecord scanRecord) {
                listener.onDeviceFound(device, rssi, scanRecord);
            }
        };

        //noinspection ConstantConditions
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //noinspection ConstantConditions
        if (bluetoothAdapter == null) {
            throw new IllegalStateException("Bluetooth is not available");
        }
    }

    @Override
    public void start() {
        // The receiver is registered before the scan starts so no early broadcast is missed, and
        // register ignores a second call.
        receiver.register(context);

        ScanSettings scanSettings = ScanSettingsFactory.INSTANCE.createSettings();
        Intent scanIntent = new Intent(CUEBleScannerReceiver.ACTION_BLE_SCAN);
        // Restricting the intent to this package keeps the broadcast within this app.
        scanIntent.setPackage(context.getPackageName());
        // A fixed request code with FLAG_UPDATE_CURRENT reuses the same PendingIntent each start,
        // so stopScan can match the one used in startScan. It is mutable, as the system adds the
        // scan results to it (Android 12 requires the flag).
        pendingIntent = PendingIntent.getBroadcast(context, 42, scanIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        if (pendingIntent != null) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(null, scanSettings, pendingIntent);
            }
        }
    }

    @Override
    public void stop() {
        // Unregistering only when a PendingIntent is stored means that stop before start, or a
        // second stop, does nothing.
        if (pendingIntent != null) {
            receiver.unregister(context);

            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(pendingIntent);
            }
        }

        // The field is cleared unconditionally, so the next start calls getBroadcast again.
        pendingIntent = null;
    }

    public static final class PendingIntentScannerCompanion {
        private PendingIntentScannerCompanion() {}
    }
}
