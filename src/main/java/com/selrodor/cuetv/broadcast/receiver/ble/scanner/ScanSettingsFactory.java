package com.selrodor.cuetv.broadcast.receiver.ble.scanner;

import android.bluetooth.le.ScanSettings;
import android.os.Build;

public final class ScanSettingsFactory {
    public static final ScanSettingsFactory INSTANCE = new ScanSettingsFactory();

    private ScanSettingsFactory() {
    }

    /**
     * Every call builds new settings, so changes affect only scans started afterwards.
     */
    public final ScanSettings createSettings() {
        // Configure behavior of the android system while scanning for BLE devices.
        ScanSettings.Builder scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY) // Prioritize speed at the cost of power consumption.
                .setReportDelay(0); // Return scan results immediately.

        // Callback type and match settings exist only from M on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSettings.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE) // Report matches even from few or weak advertisements.
                    .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT); // Match as many advertisements as the hardware allows.
        }

        // Legacy and PHY settings exist only from O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanSettings.setLegacy(true) // Report only legacy advertisements.
                .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED); // Scan on all supported PHYs.
        }

        // Construct the scan settings object.
        return scanSettings.build();
    }
}
