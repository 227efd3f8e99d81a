package com.selrodor.cuetv.broadcast.receiver.ble.scanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Receives each device seen during a scan, whatever scanner produced it.
 */
@Keep
public interface CUEScanResultListener {
    /**
     * @param device a Bluetooth remote device
     * @param rssi the RSSI value for the remote device
     * @param record an object containing record from Bluetooth advertising
     */
    void onDeviceFound(@NonNull BluetoothDevice device, int rssi, @Nullable ScanRecord record);
}
