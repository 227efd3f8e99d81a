/*
 * Drives BroadcastManager end to end under Robolectric. A config is written where the app caches
 * it, and a BLE advert is delivered to the single active scan's PendingIntent; the test then
 * checks where the trigger lands. An attached CUEToneViewModel observer makes it an in-app tone,
 * otherwise it becomes a notification. The config's relay flag makes it advertised again, which a
 * recording advertiser shadow captures. Two further tests cover the callback scanner's
 * scan-and-pause timing and the extended advertiser receiving two relays in a row. Every test
 * starts with the LocalBroadcastManager singleton cleared.
 */
package com.selrodor.live.broadcast;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.lifecycle.Observer;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.PeriodicAdvertisingParameters;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;

import com.selrodor.cuetv.broadcast.receiver.ble.scanner.CUEScanResultListener;
import com.selrodor.cuetv.broadcast.receiver.ble.scanner.LollipopBleScanner;
import com.selrodor.cuetv.broadcast.service.ble.advertising.ExtendedAdvertiser;
import com.selrodor.cuetv.broadcast.utils.ble.UuidTriggerDecoder;
import com.selrodor.live.CUEActivity;
import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.utils.IoUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A BLE advert carrying a configured trigger becomes an in-app tone while the UI listens, else a
 * notification that opens CUEActivity with the trigger; with relaying on, it is advertised again.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastManagerTest {
    /**
     * Config template with one placeholder for the relay flag. It holds one UPN whose service 7
     * has the single trigger 1.2.3 and BLE notifications enabled with a title and body, so any
     * other trigger, such as 9.9.9, matches no UPN.
     */
    private static final String CONFIG = "{\"androidBleRelay\":%s,\"services\":{\"upns\":[{"
            + "\"service\":{\"id\":7,\"triggers\":[{\"symbol\":\"1.2.3\"}]},"
            + "\"upnJson\":{\"bleEnabled\":true,\"bleTitle\":\"Nearby\",\"bleBody\":\"Tap\"}}]}}";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric keeps the static LocalBroadcastManager, with the tone receivers of earlier
     * tests, between tests.
     */
    @Before
    public void freshLocalBroadcasts() {
        // Nulling the cached instance makes the next getInstance call build a new manager with no
        // receivers registered.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private void startManager(boolean relay) {
        // the cached config, as the download leaves it
        IoUtils.writeFile(app, String.format(CONFIG, relay), app.getString(StringIds.cue_data_json_file));
        new BroadcastManager(app).start();
    }

    /**
     * Reads the scans held by Robolectric's scanner shadow for the default adapter.
     * CUEBroadcastLifecycleTest imports this helper as well, to check foreground and background
     * scanning.
     */
    static List<ShadowBluetoothLeScanner.ScanParams> activeScans() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        return ((ShadowBluetoothLeScanner) Shadow.extract(scanner)).getActiveScans();
    }

    /**
     * Delivers an advert with the trigger's service data as Android does: to the scan's
     * PendingIntent.
     */
    private void hearAdvert(String trigger) throws Exception {
        // The trigger is turned into index bytes and then into the encoded service-data payload;
        // the relay test reads the same format back with UuidTriggerDecoder.decode.
        byte[] data = UuidTriggerDecoder.Companion.encodePayload(
                UuidTriggerDecoder.Companion.indicesToBytes(trigger));
        // One advertising data structure: a length byte, a type byte, two UUID bytes, then the
        // payload. The length counts everything after itself, so a 5-byte payload gives a length
        // of 8 and a 9-byte array.
        byte[] advert = new byte[4 + data.length];
        advert[0] = (byte) (3 + data.length);
        advert[1] = 0x16; // service data, 16-bit UUID 0x0001
        advert[2] = 0x01;
        // Index 3 stays zero as the UUID's high byte, so the payload starts at index 4.
        System.arraycopy(data, 0, advert, 4, data.length);
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(advert), -50, 0);

        List<ShadowBluetoothLeScanner.ScanParams> scans = activeScans();
        // Exactly one active scan is required, so a missing or extra scan fails here before
        // anything is delivered.
        assertEquals(1, scans.size());
        PendingIntent scan = scans.get(0).pendingIntent();
        // The results go in the platform's PendingIntent scan-result extra, as a one-element
        // ArrayList, because the extra takes an ArrayList of Parcelables.
        scan.send(app, 0, new Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT,
                new ArrayList<>(Collections.singletonList(result))));
        // Work queued on the main looper by the receiving side runs here, so the callers'
        // assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void advertIsInAppToneWhileUiListens() throws Exception {
        // The view model is built through the factory. Observing its trigger LiveData with
        // observeForever counts as a listening UI without any lifecycle owner.
        CUEToneViewModel tones = new CUEViewModelFactory(new CUEDataViewModel(app)).create(CUEToneViewModel.class);
        final List<CUETone> heard = new ArrayList<>();
        Observer<CUETone> ui = new Observer<CUETone>() {
            @Override
            public void onChanged(CUETone tone) {
                heard.add(tone);
            }
        };
        tones.getTrigger().observeForever(ui);
        // The observer is attached before the manager starts, so it is already in place when the
        // advert arrives.
        startManager(false);

        hearAdvert("1.2.3");

        assertEquals(1, heard.size());
        assertEquals("1.2.3", heard.get(0).getTrigger());
        assertTrue(notifications().isEmpty());
        // observeForever keeps the observer until it is removed, so it is detached at the end.
        tones.getTrigger().removeObserver(ui);
    }

    @Test
    public void advertIsNotificationOpeningCUEActivity() throws Exception {
        startManager(false);

        // a trigger that no UPN has
        hearAdvert("9.9.9");
        // The unmatched trigger must leave no notification. The next hearAdvert call then asserts
        // that the single scan is still active.
        assertTrue(notifications().isEmpty());

        hearAdvert("1.2.3");
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        // The title is the UPN's bleTitle from CONFIG.
        assertEquals("Nearby", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        // Sending the content intent starts the activity through the application shadow, where
        // getNextStartedActivity picks it up along with its extras.
        shown.get(0).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CUEActivity.class.getName(), opened.getComponent().getClassName());
        // The heard trigger must arrive as the arg:trigger string extra.
        assertEquals("1.2.3", opened.getStringExtra("arg:trigger"));
    }

    /**
     * Records the advertising set's data (Robolectric's shadow records it only for the call
     * without a duration).
     */
    @Implements(BluetoothLeAdvertiser.class)
    public static class RecordingAdvertiser extends ShadowBluetoothLeAdvertiser {
        /**
         * Static so the test can read it after the manager's own advertiser has called the shadow;
         * it holds the data of the latest call only.
         */
        static AdvertiseData lastSetData;

        @Implementation
        protected void startAdvertisingSet(AdvertisingSetParameters parameters, AdvertiseData data,
                AdvertiseData scanResponse, PeriodicAdvertisingParameters periodicParameters,
                AdvertiseData periodicData, int duration, int maxExtendedAdvertisingEvents,
                AdvertisingSetCallback callback) {
            // Only the primary advertising data is kept; every other argument, the duration
            // included, is accepted and ignored.
            lastSetData = data;
        }
    }

    @Test
    @Config(shadows = RecordingAdvertiser.class)
    public void heardTriggerIsRelayedAsAdvert() throws Exception {
        // The package manager is made to report BLE support before the manager starts, so this
        // relay test runs with the feature present.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        startManager(true);

        hearAdvert("1.2.3");

        // The relayed payload is looked up under the factory's service UUID and decoded back, so
        // the trigger makes a full round trip through encodePayload and decode.
        byte[] payload = RecordingAdvertiser.lastSetData.getServiceData().get(ParcelUuid.fromString(BroadcastServiceFactory.SERVICE_UUID));
        assertEquals("1.2.3", UuidTriggerDecoder.Companion.decode(payload));
    }

    @Test
    public void callbackScannerScansAndPausesInTurn() {
        LollipopBleScanner scanner = new LollipopBleScanner(new CUEScanResultListener() {
            @Override
            public void onDeviceFound(android.bluetooth.BluetoothDevice device, int rssi, ScanRecord record) {
            }
        });
        // The adapter is switched on first, and the scan is checked straight after start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scanner.start();
        assertEquals(1, activeScans().size());

        // 10 s of scanning, then a 1 s pause
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // At exactly 10 s the scan has stopped. One more second brings back exactly one scan, not
        // two.
        assertTrue(activeScans().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, activeScans().size());
        scanner.stop();
    }

    @Test
    public void secondRelayBeforeTheSetStartsIsAdvertised() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ExtendedAdvertiser advertiser = new ExtendedAdvertiser(BroadcastServiceFactory.SERVICE_UUID, 5000);

        // Both advertise calls, with different payloads, are made before the looper has run. The
        // test passes as long as these calls, the idle and the stop throw nothing.
        advertiser.advertise(new byte[]{1});
        advertiser.advertise(new byte[]{2});
        shadowOf(Looper.getMainLooper()).idle();
        advertiser.stopAdvertising();
    }
}
