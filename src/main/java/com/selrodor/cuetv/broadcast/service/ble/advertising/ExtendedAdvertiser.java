/*
 * API 26+ advertiser built on advertising sets. The first `advertise` starts a set asynchronously
 * with a fresh `SetCallback`. When `onAdvertisingSetStarted` fires for the current callback it
 * stores the set, and later calls update that set in place instead of starting another.
 * `stopAdvertising` stops the set tied to the current callback, and its stopped callback clears
 * the stored set, so the next `advertise` starts over. `callback` and `advertisingSet` are the
 * state shared between the calling thread and the platform callbacks.
 */
package com.selrodor.cuetv.broadcast.service.ble.advertising;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.O)
public final class ExtendedAdvertiser extends BleAdvertiser {

    private static final String TAG = ExtendedAdvertiser.class.getSimpleName();

    public static final Companion instance = new Companion();
    // Written on the caller's thread and in callbacks on the main thread.
    private volatile AdvertisingSetCallback callback;
    /**
     * Null until the current callback's set has started, and again after that set stops.
     */
    private volatile AdvertisingSet advertisingSet;

    public ExtendedAdvertiser(String serviceUuid, int timeout) {
        super(serviceUuid, timeout);
        // Assigning a callback here lets `stopAdvertising` pass a non-null callback even before
        // any `advertise` call.
        this.callback = new SetCallback();
    }

    @Override
    public void advertise(byte[] data) {
        // Building the data first means an oversized payload throws before any platform call.
        AdvertiseData advertiseData = buildAdvertiseData(getServiceUuid(), data);

        // Advertising duration is counted in 10 ms units
        final int duration = getTimeout() / 10;

        // Until onAdvertisingSetStarted stores the set, every call starts a new set, each with a
        // callback of its own, which the platform requires; a set started for a call since
        // replaced is stopped once it starts.
        if (advertisingSet == null) {
            AdvertisingSetParameters parameters = instance.buildParameters();
            Log.d(TAG, "Starting advertising: " + advertiseData);
            final BluetoothLeAdvertiser advertiser = getAdvertiser();
            if (advertiser != null) {
                callback = new SetCallback();
                // With the default 5000 ms timeout, duration is 500 units (5 s); the 0 for max
                // events sets no event limit.
                advertiser.startAdvertisingSet(parameters, advertiseData, null, null, null,
                        duration, 0, callback);
            }
        } else {
            // Advertising is paused while the data changes, and re-enabling with the duration
            // gives the new data a fresh run.
            advertisingSet.enableAdvertising(false, 0, 0);
            advertisingSet.setAdvertisingData(advertiseData);
            advertisingSet.enableAdvertising(true, duration, 0);
        }
    }

    @Override
    public int getMaxMessageSize() {
        // The constructor already required a default adapter, so this one is expected to exist.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Uses the controller's reported limit when positive, capped at, or falling back to, the
        // 31-byte legacy limit, as the sets advertise in legacy mode.
        int maxLength = adapter.getLeMaximumAdvertisingDataLength();
        // For example, a reported 1650 gives min(1650, 31) = 31, and a reported 0 gives 31.
        return maxLength > 0 ? Math.min(maxLength, super.getMaxMessageSize()) : super.getMaxMessageSize();
    }

    @Override
    public void stopAdvertising() {
        Log.d(TAG, "Stopping advertising");
        final BluetoothLeAdvertiser advertiser = getAdvertiser();
        if (advertiser != null) {
            // Only the set tied to the latest callback is stopped here; sets started for
            // superseded callbacks stop themselves when they start.
            advertiser.stopAdvertisingSet(callback);
        }
    }


    private final class SetCallback extends AdvertisingSetCallback {

        SetCallback() {
        }

        @Override
        public void onAdvertisingDataSet(AdvertisingSet set, int status) {
            Log.d(TAG, "Advertising data set: " + status);
        }

        @Override
        public void onAdvertisingEnabled(AdvertisingSet set, boolean enable, int status) {
            Log.d(TAG, "Advertising enabled=" + enable);
        }

        @Override
        public void onAdvertisingSetStarted(AdvertisingSet set, int txPower, int status) {
            // Comparing against the field picks out sets started for a superseded call; those are
            // stopped and never stored.
            if (this != callback) {
                getAdvertiser().stopAdvertisingSet(this);
                return;
            }
            // On a failure status the platform passes a null set, so storing it leaves the next
            // `advertise` starting a new set.
            advertisingSet = set;

            String text;
            // Known status codes map to a message; any other code returns without logging.
            switch (status) {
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
                case AdvertisingSetCallback.ADVERTISE_SUCCESS:
                    text = "Advertising successfully started";
                    break;
                default:
                    return;
            }

            // Success is logged at debug level; every mapped failure is logged as a warning.
            if (status == AdvertisingSetCallback.ADVERTISE_SUCCESS) {
                Log.d(TAG, text);
            } else {
                Log.w(TAG, text);
            }
        }

        @Override
        public void onAdvertisingSetStopped(AdvertisingSet set) {
            // This logs for every stopped set, including superseded ones.
            Log.d(TAG, "Advertising successfully stopped");
            // Clearing it makes the next advertise start a new set; a replaced set's stop leaves
            // the live one.
            if (this == callback) {
                advertisingSet = null;
            }
        }
    }


    public static final class Companion {
        private Companion() {}

        /**
         * Legacy mode keeps packets within the 31-byte limit used by `getMaxMessageSize`. The set
         * is non-connectable, at low transmit power and the longest interval.
         */
        private final AdvertisingSetParameters buildParameters() {
            return new AdvertisingSetParameters.Builder()
                    .setTxPowerLevel(AdvertisingSetParameters.TX_POWER_LOW)
                    .setInterval(AdvertisingSetParameters.INTERVAL_HIGH)
                    .setLegacyMode(true)
                    .setConnectable(false)
                    .build();
        }
    }
}
