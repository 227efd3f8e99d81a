package com.selrodor.cuetv.broadcast.utils.ble;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth helpers.
 */
public final class CUEBleUtils {
    public static final CUEBleUtils INSTANCE = new CUEBleUtils();

    private CUEBleUtils() {
    }

    /**
     * Asks the adapter to turn on when it is off; it reports on later through ACTION_STATE_CHANGED.
     * Needs BLUETOOTH_ADMIN.
     */
    public final void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or when Bluetooth is already on, nothing is asked and no state change
        // follows.
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }
}
