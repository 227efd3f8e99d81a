/*
 * Base for the BLE advertisers. Construction takes the platform LE advertiser from the default
 * adapter and keeps the service UUID and timeout for subclasses. `buildAdvertiseData` packs a
 * payload as service data under that UUID after checking it against `getMaxMessageSize`, which
 * subclasses may override. The Companion picks the advertising-set implementation on API 26 and
 * above, and the legacy one below.
 */
package com.selrodor.cuetv.broadcast.service.ble.advertising;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Build;
import android.os.ParcelUuid;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class BleAdvertiser {

    public static final Companion instance = new Companion();

    private final String serviceUuid;
    private final int timeout;

    private BluetoothLeAdvertiser advertiser;

    public BleAdvertiser(String serviceUuid, int timeout) {
        this.serviceUuid = serviceUuid;
        this.timeout = timeout;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IllegalStateException("Bluetooth adapter is not available");
        }

        // The platform may return null here when Bluetooth is off, so subclasses check for null
        // before each use.
        advertiser = adapter.getBluetoothLeAdvertiser();
    }


    public int getMaxMessageSize() {
        // 31 bytes is the legacy advertising payload limit.
        return 31;
    }


    protected final String getServiceUuid() {
        return serviceUuid;
    }


    protected final int getTimeout() {
        return timeout;
    }


    protected final BluetoothLeAdvertiser getAdvertiser() {
        return advertiser;
    }


    public abstract void advertise(byte[] data);

    public abstract void stopAdvertising();


    public final AdvertiseData buildAdvertiseData(String serviceUuid, byte[] data) {
        int maxDataLength = getMaxMessageSize();
        // The check covers only the data bytes; the UUID and field headers add to the packet, and
        // a packet the platform still finds too large is reported through the subclass callbacks.
        if (data.length > maxDataLength) {
            throw new IllegalArgumentException("Message is too big: " + data.length + ". Max is " + maxDataLength);
        }

        // A malformed UUID string makes this throw `IllegalArgumentException`.
        ParcelUuid uuid = ParcelUuid.fromString(serviceUuid);
        return new AdvertiseData.Builder()
                .addServiceData(uuid, data)
                .build();
    }

    public static final class Companion {
        private Companion() {}

        public final BleAdvertiser create(String serviceUuid, int timeout) {
            // Advertising sets arrived in API 26 (O).
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new ExtendedAdvertiser(serviceUuid, timeout)
                    : new LegacyAdvertiser(serviceUuid, timeout);
        }
    }
}
