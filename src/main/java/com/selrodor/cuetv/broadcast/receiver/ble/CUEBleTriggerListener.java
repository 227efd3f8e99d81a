/*
 * Turns scan results into trigger strings. Each advertisement's service data is looked up under
 * the observer service UUID given at construction, and the bytes are decoded by
 * UuidTriggerDecoder. Only a trigger that differs from the previous one is passed to the listener.
 * lastTrigger is the only mutable state and is shared by every call to onDeviceFound.
 */
package com.selrodor.cuetv.broadcast.receiver.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selrodor.cuetv.broadcast.utils.ble.UuidTriggerDecoder;

import com.selrodor.cuetv.broadcast.receiver.CUEBroadcastClient.OnCueTriggerListener;
import com.selrodor.cuetv.broadcast.receiver.ble.scanner.CUEScanResultListener;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

@Keep
public class CUEBleTriggerListener implements CUEScanResultListener {
    public static final TriggerListenerCompanion Companion = new TriggerListenerCompanion();
    private static final String TAG = CUEBleTriggerListener.class.getSimpleName(); // Tag for logging.
    private static final boolean DEBUG = false;

    @NonNull
    private final ParcelUuid serviceUuid;

    @Nullable
    private final OnCueTriggerListener listener;

    @Nullable
    private String lastTrigger;

    public CUEBleTriggerListener(@NonNull String observerAppServiceUUID,
                                 @Nullable OnCueTriggerListener listener) {
        this.listener = listener;
        // ParcelUuid.fromString parses a standard UUID string, and a malformed one makes
        // construction throw.
        this.serviceUuid = ParcelUuid.fromString(observerAppServiceUUID);
    }

    // Default-argument constructor: bit 2 of the mask drops the listener.
    public /* synthetic */ CUEBleTriggerListener(String observerAppServiceUUID,
                                                 OnCueTriggerListener listener,
                                                 int defaultsMask) {
        // For example, mask 2 passes null, so triggers are still tracked but reported to nobody,
        // while mask 0 keeps the given listener.
        this(observerAppServiceUUID, (defaultsMask & 2) != 0 ? null : listener);
    }

    @Override
    public void onDeviceFound(@NonNull BluetoothDevice device, int rssi, @Nullable ScanRecord record) {
        if (record == null)
            return;

        // Advertisements without service data end here, as do calls with a null record.
        final Map<ParcelUuid, byte[]> scanUuidToData = record.getServiceData();
        if (scanUuidToData == null)
            return;

        if (DEBUG) {
            Log.d(TAG, device.getName() + " " + device.getAddress() + " " + rssi);

            for (Map.Entry<ParcelUuid, byte[]> dataEntry : scanUuidToData.entrySet()) {
                Log.d(TAG, dataEntry.getKey() + " " + Arrays.toString(dataEntry.getValue()));
            }
        }

        // Only data stored under the exact service UUID is used, and entries for other UUIDs are
        // ignored.
        byte[] encodedData = scanUuidToData.get(serviceUuid);
        if (encodedData == null)
            return;

        String trigger = UuidTriggerDecoder.Companion.decode(encodedData);
        // A null decode result is dropped without touching lastTrigger.
        if (trigger != null) {
            onTriggerFound(trigger);
        }
    }

    protected void onTriggerFound(@NonNull String trigger) {
        // Only a change is reported: a sequence A, A, B, A calls the listener with A, B, A.
        // lastTrigger is updated even when no listener is set.
        if (!Objects.equals(this.lastTrigger, trigger)) {
            if (this.listener != null) {
                this.listener.onCueTriggerHeard(trigger);
            }

            this.lastTrigger = trigger;
        }
    }

    public static final class TriggerListenerCompanion {
        private TriggerListenerCompanion() {
        }
    }
}
