/*
 * Runs the selfie cam fragment inside CUEActivity with native graphics, the test server rule and a
 * front camera whose shutter returns a real JPEG. One test follows a heard trigger through the
 * delayed countdown, the capture, a filter choice, saving and sharing. Another checks that backing
 * out during the delay never shows the countdown. The third checks that pausing releases the
 * camera and resuming brings back a previewing one. The preview surface is reported available by
 * hand in each test that needs it.
 */
package com.selrodor.live.fragments;

import static com.selrodor.live.ModelTestSupport.findText;
import static com.selrodor.live.ModelTestSupport.hear;
import static com.selrodor.live.ModelTestSupport.idleUntil;
import static com.selrodor.live.ModelTestSupport.launch;
import static com.selrodor.live.ModelTestSupport.main;
import static com.selrodor.live.ModelTestSupport.onboarded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.selrodor.live.CUEActivity;
import com.selrodor.live.IdResources;
import com.selrodor.live.ModelTestSupport;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * The selfie cam of the sample config (trigger 1.1.2): 3 s delay, then a countdown to 10 s.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CUESelfieCamFragmentTest.JpegCamera.class)
public class CUESelfieCamFragmentTest {

    /**
     * A camera whose shutter gives a JPEG (Robolectric's gives no bytes).
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Builds a 120 by 90 red bitmap and compresses it as a JPEG at quality 90, so the fragment
         * receives decodable bytes. The shutter callback fires before the JPEG callback, and the
         * raw callback is never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            final Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            shutter.onShutter();
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /**
     * As a JUnit rule, the server is set up before each test and torn down after it.
     */
    @Rule
    public final ModelTestSupport.ServerRule server = new ModelTestSupport.ServerRule();

    @Before
    public void setUp() {
        // Camera index 0 is registered as front-facing before each test.
        final Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    @Test
    public void countsDownCapturesAppliesAFilterSavesAndShares() throws Exception {
        onboarded();
        final CUEActivity activity = launch("demo", null);
        final CUESelfieCamFragment selfie = hear(activity, "1.1.2", CUESelfieCamFragment.class);
        final View view = selfie.getView();
        // the device's preview surface becomes available
        final TextureView preview = view.findViewById(IdResources.cue_texture_view);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 600);

        final TextView countDown = view.findViewById(IdResources.selfie_cam_count_down_view);
        // 4 s is past the 3 s delay but short of the 10 s end, so the countdown must be shown with
        // a value strictly between 0 and 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertTrue(countDown.isShown());
        final float secondsLeft = Float.parseFloat(countDown.getText().toString());
        assertTrue(secondsLeft > 0 && secondsLeft < 10);

        // the picture is taken at the end and the edit mode offers the filters
        idleUntil(() -> view.findViewById(IdResources.selfie_cam_filters_recycler_view) != null
                && findText(view, "Blue") != null);
        // Both the plain entry and a named filter must be listed. Clicking Bundled is followed by
        // a wait until the filter image is shown.
        assertNotNull(findText(view, "No filter"));
        final View filterImage = view.findViewById(IdResources.selfie_cam_filters_image);
        findText(view, "Bundled").performClick();
        idleUntil(filterImage::isShown);

        view.findViewById(IdResources.selfie_cam_filters_save_icon).performClick();
        // The Photo saved text is searched from the window's decor view rather than from the
        // fragment's view.
        idleUntil(() -> findText(activity.getWindow().getDecorView(),
                "Photo saved") != null);

        view.findViewById(IdResources.selfie_cam_filters_share_button).performClick();
        // Sharing starts a chooser for result. Its wrapped SEND intent must carry the event text
        // and a content URI under the app's provider authority.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        final Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("At the Demo Event", share.getStringExtra(Intent.EXTRA_TEXT));
        final Uri photo = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.selrodor.live.cue.provider", photo.getAuthority());
    }

    @Test
    public void leavingDuringTheDelayStartsNoCountdown() throws Exception {
        onboarded();
        final CUEActivity activity = launch("demo", null);
        final View view = hear(activity, "1.1.2", CUESelfieCamFragment.class).getView();
        final TextView countDown = view.findViewById(IdResources.selfie_cam_count_down_view);
        // Backing out returns to the light show before the 3 s delay has passed. Idling 4 s
        // afterwards must leave the countdown GONE.
        activity.onBackPressed();
        main(activity, CUELightShowFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.GONE, countDown.getVisibility());
    }

    @Test
    public void cameraIsClosedWhilePausedAndOpenedOnResume() throws Exception {
        onboarded();
        final CUEActivity activity = launch("demo", null);
        final CUESelfieCamFragment selfie = hear(activity, "1.1.2", CUESelfieCamFragment.class);
        final TextureView preview = selfie.getView().findViewById(IdResources.cue_texture_view);
        final SurfaceTexture surface = new SurfaceTexture(0);
        // The same surface is set on the view and passed to the listener, so both refer to one
        // texture.
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 600);
        // The camera is read from the controller's mCamera field. It is read again after resume
        // instead of reusing this reference.
        final Camera camera = ReflectionHelpers.getField(selfie.getCameraController(), "mCamera");

        final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The Instrumentation calls the activity's onPause and onResume directly.
        instrumentation.callActivityOnPause(activity);
        assertTrue(shadowOf(camera).isReleased());
        instrumentation.callActivityOnResume(activity);
        // Work posted during resume runs here before the camera is read back.
        shadowOf(Looper.getMainLooper()).idle();
        final Camera reopened = ReflectionHelpers.getField(selfie.getCameraController(), "mCamera");
        assertTrue(shadowOf(reopened).isPreviewing());
    }
}
