/*
 * Gives subclasses a duty-cycled scan. start and stop toggle a ScanHandler on the main looper that
 * calls the subclass's startScanning, waits the scan duration, calls stopScanning, waits the pause
 * and repeats. isScanning makes repeated start or stop calls no-ops, and start does nothing while
 * the adapter is disabled. Subclasses supply only the two scanning hooks and reach the adapter
 * through getBluetoothAdapter.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

public abstract class BaseBleScanner implements BleScanner {
    private static final String TAG = BaseBleScanner.class.getSimpleName();
    @NonNull
    private final BluetoothAdapter bluetoothAdapter;
    // Mask 2 selects the default pause duration.
    private final ScanHandler scanHandler = new ScanHandler(10000L, 0L, 2);
    private boolean isScanning;

    static {
        new BaseScannerCompanion();
    }

    protected abstract void startScanning();

    protected abstract void stopScanning();


    public BaseBleScanner() {
        // On a device without a Bluetooth adapter, construction fails with IllegalStateException,
        // so later code uses the field without null checks.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (this.bluetoothAdapter == null) {
            throw new IllegalStateException("Bluetooth is not available");
        }
    }

    @Override
    public void start() {
        // A disabled adapter leaves isScanning false, so a later start can still begin the cycle.
        if (!bluetoothAdapter.isEnabled()) {
            Log.w(TAG, "Bluetooth is not enabled");
            return;
        }

        if (isScanning) {
            Log.w(TAG, "Scanner has already been started");
            return;
        }

        scanHandler.startScanCycle();
        this.isScanning = true;
        Log.d(TAG, "Scanner started");
    }

    @Override
    public void stop() {
        if (!this.isScanning) return;

        this.scanHandler.stopScanCycle();
        this.isScanning = false;
        Log.d(TAG, "Scanner stopped");
    }

    protected final BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    // Alternates scanning and pausing through delayed messages.
    private final class ScanHandler extends Handler {
        private final int STOP_MESSAGE = 2;
        private final int START_MESSAGE = 1;
        private final long scanDurationMillis;
        private final long pauseDurationMillis;

        public ScanHandler(long scanDurationMillis, long pauseDurationMillis) {
            // Messages are handled on the main thread, but the first startScanning in
            // startScanCycle runs on whichever thread called start.
            super(Looper.getMainLooper());
            this.scanDurationMillis = scanDurationMillis;
            this.pauseDurationMillis = pauseDurationMillis;
        }

        public /* synthetic */ ScanHandler(long scanDurationMillis, long pauseDurationMillis, int defaultsMask) {
            // Bit 1 substitutes the 10000 ms scan default and bit 2 the 1000 ms pause default.
            // With mask 2, the given 10000 is kept for scanning and 0 is replaced by 1000.
            this((defaultsMask & 1) != 0 ? 10000L : scanDurationMillis,
                    (defaultsMask & 2) != 0 ? 1000L : pauseDurationMillis);
        }

        public final void startScanCycle() {
            // Clearing queued messages first means a restart never leaves two START/STOP chains
            // running.
            this.stopScanCycle();
            // Scanning starts at once; the queued STOP then switches the cycle to pausing.
            BaseBleScanner.this.startScanning();
            this.sendEmptyMessageDelayed(this.STOP_MESSAGE, this.scanDurationMillis);
        }

        public final void stopScanCycle() {
            // This removes every pending message, ending the cycle before the hook stops the
            // current scan.
            this.removeCallbacksAndMessages(null);
            BaseBleScanner.this.stopScanning();
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            int what = msg.what;
            if (what == this.START_MESSAGE) {
                BaseBleScanner.this.startScanning();
                this.sendEmptyMessageDelayed(this.STOP_MESSAGE, this.scanDurationMillis);
            } else if (what == this.STOP_MESSAGE) {
                BaseBleScanner.this.stopScanning();
                this.sendEmptyMessageDelayed(this.START_MESSAGE, pauseDurationMillis);
            }
        }
    }

    public static final class BaseScannerCompanion {
        private BaseScannerCompanion() {}
    }
}
