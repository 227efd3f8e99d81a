package com.selrodor.cuetv.broadcast.utils.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

/**
 * Reports whether Bluetooth is on: the current state when started, then each change to on or off
 * until stopped.
 */
public abstract class BluetoothStateListener {

    /**
     * Held as the application context, so the registration cannot keep an activity alive; stop()
     * is still needed to unregister.
     */
    @NonNull
    private final Context context;

    private boolean registered;

    /**
     * Only settled states are reported; turning on, turning off and a missing extra (read as
     * ERROR) are ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                isEnabled(true);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                isEnabled(false);
            }
        }
    };

    public BluetoothStateListener(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Called with true once Bluetooth is on, with false once it is off.
     */
    public abstract void isEnabled(boolean on);

    public void start() {
        // A second start neither registers twice nor reports the state again.
        if (registered) {
            return;
        }

        // Registered before the current state is read, so a change in between is not lost; the
        // same state may then be reported twice.
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registered = true;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no adapter reports off.
        isEnabled(adapter != null && adapter.isEnabled());
    }

    /**
     * Stopping twice does no harm.
     */
    public void stop() {
        if (!registered) {
            return;
        }

        context.unregisterReceiver(receiver);
        registered = false;
    }
}
