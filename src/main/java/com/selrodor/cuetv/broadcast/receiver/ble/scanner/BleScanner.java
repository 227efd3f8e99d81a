/*
 * Declares the start/stop contract for BLE scanners and a factory that picks an implementation by
 * SDK level. It uses PendingIntentBleScanner from Oreo, LollipopBleScanner from Lollipop up to
 * Nougat, and LegacyBleScanner below that.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

public interface BleScanner {
    BleScannerFactory FACTORY = BleScannerFactory.INSTANCE;

    void start();

    void stop();

    final class BleScannerFactory {
        static final BleScannerFactory INSTANCE = new BleScannerFactory();

        private BleScannerFactory() {}

        @NonNull
        public final BleScanner create(@NonNull Context context,
                                       @NonNull CUEScanResultListener listener) {
            final BleScanner scanner;
            // For example, a device at API 24 fails this test and passes the next one, so it gets
            // LollipopBleScanner.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                scanner = new PendingIntentBleScanner(context, listener);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scanner = new LollipopBleScanner(listener);
            } else {
                scanner = new LegacyBleScanner(listener);
            }

            return scanner;
        }
    }
}
