/*
 * BLE implementation of the broadcast service. A Bluetooth state listener creates an advertiser
 * when Bluetooth turns on and drops it when it turns off. `broadcast` encodes the data and hands
 * it to whichever advertiser is current, discarding it when there is none. `init`, run on
 * lifecycle start, enables Bluetooth and starts the listener; `release` stops advertising and the
 * listener, so the advertiser field is shared between the listener callback and the broadcast
 * path.
 */
package com.selrodor.cuetv.broadcast.service.ble;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;

import com.selrodor.cuetv.broadcast.service.CUEBroadcastService;
import com.selrodor.cuetv.broadcast.service.ble.advertising.BleAdvertiser;
import com.selrodor.cuetv.broadcast.utils.ble.BluetoothStateListener;
import com.selrodor.cuetv.broadcast.utils.ble.CUEBleUtils;

import com.selrodor.cuetv.broadcast.utils.ble.UuidTriggerDecoder;

public final class CUEBroadcastServiceImpl implements CUEBroadcastService {

    public static final Companion Companion = new Companion();

    private static final String TAG = CUEBroadcastServiceImpl.class.getSimpleName();

    /**
     * `requiredPermissions` returns this array itself, so a caller that changes it changes what
     * later calls return.
     */
    private static final String[] permissions = {
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private final String serviceUuid;
    private final int timeout;
    private BleAdvertiser advertiser;

    private final BluetoothStateListener bluetoothListener;

    public CUEBroadcastServiceImpl(Context context, String serviceUuid) {
        // The default 5000 reaches the advertiser as its timeout: 500 units of 10 ms for sets, or
        // 5000 ms for legacy settings.
        this(context, serviceUuid, 5000);
    }

    public CUEBroadcastServiceImpl(Context context, String serviceUuid, int timeout) {
        this.serviceUuid = serviceUuid;
        this.timeout = timeout;

        this.bluetoothListener = new BluetoothStateListener(context) {
            @Override
            public void isEnabled(boolean enabled) {
                if (enabled) {
                    // Repeated "enabled" reports keep the existing advertiser; after a disable,
                    // the field is null, so the next enable builds a fresh one from the adapter's
                    // current advertiser.
                    if (advertiser == null) {
                        advertiser = BleAdvertiser.instance.create(serviceUuid, timeout);
                    }
                } else {
                    advertiser = null;
                }
            }
        };
    }


    @Override
    public void broadcast(byte[] data) {
        // The local copy keeps the null check and the call on one reference even if the listener
        // swaps the field in between.
        BleAdvertiser advertiser = this.advertiser;
        if (advertiser != null) {
            byte[] payload = UuidTriggerDecoder.Companion.encodePayload(data);
            advertiser.advertise(payload);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void init() {
        // An advertiser exists only once the listener reports Bluetooth enabled; until then
        // `broadcast` drops its data.
        CUEBleUtils.INSTANCE.enableBluetooth();
        bluetoothListener.start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    public void release() {
        BleAdvertiser advertiser = this.advertiser;
        if (advertiser != null) {
            // The field is left set here; only a disabled report from the listener clears it.
            advertiser.stopAdvertising();
        }

        bluetoothListener.stop();
    }

    @Override
    public String[] requiredPermissions() {
        return permissions;
    }

    public static final class Companion {
        private Companion() {}
    }
}
