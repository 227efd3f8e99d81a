/*
 * Pre-O advertiser built on the original start/stop API. It uses one `AdvertiseCallback` for its
 * whole life, and the platform identifies the running advertisement by that callback. Each
 * `advertise` first stops the current advertisement through it, then starts again with freshly
 * built settings and data, so at most one advertisement from this instance runs at a time. The
 * callback only logs the outcome of each start.
 */
package com.selrodor.cuetv.broadcast.service.ble.advertising;

import android.annotation.TargetApi;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class LegacyAdvertiser extends BleAdvertiser {

    private static final String TAG = LegacyAdvertiser.class.getSimpleName();

    public static final Companion instance = new Companion();

    /**
     * Start and stop must pass this same object, or the stop would not find the running
     * advertisement.
     */
    private final AdvertiseCallback callback = new Callback();

    public LegacyAdvertiser(String serviceUuid, int timeout) {
        super(serviceUuid, timeout);
    }


    @Override
    public void advertise(byte[] data) {
        // Stopping first keeps the platform from rejecting the start because this callback is
        // already advertising.
        stopAdvertising();
        // The settings timeout is in milliseconds; the platform accepts at most 180000, and 0
        // means no limit.
        AdvertiseSettings settings = instance.buildSettings(getTimeout());
        // The size check runs after the stop, so an oversized message ends the current
        // advertisement and then throws.
        AdvertiseData advertiseData = buildAdvertiseData(getServiceUuid(), data);

        Log.d(TAG, "Starting advertising: " + advertiseData);
        final BluetoothLeAdvertiser advertiser = getAdvertiser();
        if (advertiser != null) {
            advertiser.startAdvertising(settings, advertiseData, callback);
        }
    }


    @Override
    public void stopAdvertising() {
        Log.d(TAG, "Stopping advertising");
        final BluetoothLeAdvertiser advertiser = getAdvertiser();
        if (advertiser != null) {
            advertiser.stopAdvertising(callback);
        }
    }

    private final class Callback extends AdvertiseCallback {
        Callback() {
        }

        @Override
        public void onStartFailure(int errorCode) {
            String text;
            // Known error codes map to a message; any other code returns without logging.
            switch (errorCode) {
                case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                    text = "Previous advertise is still running";
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                    text = "Message is too large";
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                    text = "Feature not supported";
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                    text = "Internal error";
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                    text = "Too many advertisers";
                    break;
                default:
                    return;
            }

            Log.w(TAG, text);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settings) {
            // Logs the settings the platform actually applied.
            Log.d(TAG, "Advertising successfully started: " + settings);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * With the default timeout of 5000, the advertisement runs for 5 s in low-latency mode at
         * high power, unless a later `advertise` replaces it first.
         */
        private final AdvertiseSettings buildSettings(int timeout) {
            return new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                    .setConnectable(false)
                    .setTimeout(timeout)
                    .build();
        }
    }
}
