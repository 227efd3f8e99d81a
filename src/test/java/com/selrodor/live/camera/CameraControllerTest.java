/*
 * Checks CameraController's torch timing against one flash-capable camera "0" in Robolectric's
 * camera shadow. A timed torch switches back off, a plain switch cancels a pending timed one, and
 * a strobe toggles until its end time and then stays dark. Time moves only when torchAfter idles
 * the main looper, so each read is relative to the one before.
 */
package com.selrodor.live.camera;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The torch-only controller of the light show and trivia: timed torch and strobe.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {

    private final CameraController controller = new CameraController();
    private ShadowCameraManager cameraManager;

    @Before
    public void setUp() {
        final Application app = RuntimeEnvironment.getApplication();
        final CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        cameraManager = shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE));
        cameraManager.addCamera("0", characteristics);
        // Camera 0 with its flash flag is registered before initialize, so the camera is already
        // known to the manager when the controller starts.
        controller.initialize(app, -1, false, false);
    }

    /**
     * Advances the main looper clock by ms and reads camera 0's torch; successive calls add up, so
     * reads of 0 then 300 happen at 0 ms and 300 ms.
     */
    private boolean torchAfter(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return cameraManager.getTorchMode("0");
    }

    @Test
    public void timedTorchTurnsBack() {
        controller.torchOnFor(300);
        assertTrue(torchAfter(0));
        assertFalse(torchAfter(300));

        controller.torchOnFor(300);
        // a plain change cancels the timed one
        controller.torchOn();
        assertTrue(torchAfter(400));
    }

    @Test
    public void strobeTogglesThenStopsDark() {
        controller.torchOn();
        // The reads fall at 0, 50, 100 and 160 ms and give off, on, off, off. A toggle every 50 ms
        // would turn the torch on at 150, but the strobe has stopped at 120.
        controller.startStrobe(0, 120, 50);
        assertFalse(torchAfter(0));
        assertTrue(torchAfter(50));
        assertFalse(torchAfter(50));
        // stopped at 120: no toggle at 150
        assertFalse(torchAfter(60));

        controller.startStrobe(0L);
        // A strobe followed by reset must leave the torch dark 200 ms later.
        controller.reset();
        assertFalse(torchAfter(200));
    }
}
