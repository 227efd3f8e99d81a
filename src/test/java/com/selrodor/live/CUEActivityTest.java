/*
 * Drives CUEActivity end to end under Robolectric: the server rule serves CONFIG for the key
 * "test", and each test launches the activity, queues triggers on the CUEEngine singleton and runs
 * the main looper by hand. Calling onboarded() before launch decides whether onboarding or the
 * light show comes first. Timed effects are reached with idleFor, which advances the looper's
 * clock. Results are read from views, the camera and audio shadows, started activities and the
 * tone view model.
 */
package com.selrodor.live;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.TextureView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUEOnboardingFragment;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.utils.media.PermissionState;
import com.selrodor.live.viewmodel.CUEDataViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.selrodor.live.ModelTestSupport.launch;
import static com.selrodor.live.ModelTestSupport.main;
import static com.selrodor.live.ModelTestSupport.onboarded;
import static com.selrodor.live.ModelTestSupport.toneViewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CUEActivity as a host starts it: the stub server serves a config with a light show (colour,
 * torch, image and sound at once), a show with two links and a live trigger; the engine stand-in
 * plays the triggers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CUEActivityTest {

    /**
     * Light show 1 (symbol 1.1.1) has four entries all starting at time 0, light show 2 (symbol
     * 1.1.7) carries an alert and two link entries, and live manager 7 has an empty trigger list,
     * so its symbols 1.3.1 and 1.3.3 come from liveManagerTriggers, each with an inline flash.
     */
    private static final String CONFIG = "{\"services\":{"
            + "\"lightShows\":[{\"service\":{\"id\":1,\"modifiedDate\":1,"
            + "\"triggers\":[{\"symbol\":\"1.1.1\",\"timeOffset\":0}]},\"lightShowJson\":["
            + "{\"time\":0,\"duration\":0.2,\"type\":5,\"colors\":[\"#E53935\",\"#1E88E5\",\"#43A047\"],"
            + "\"secondaryProb\":0,\"tertiaryProb\":0},"
            + "{\"time\":0,\"duration\":5,\"type\":0},"
            + "{\"time\":0,\"duration\":0.5,\"type\":12,\"url\":\"http://localhost:18765/files/picture_2.png\"},"
            + "{\"time\":0,\"duration\":5,\"type\":44,\"url\":\"bundle://cue_answer_correct.wav\","
            + "\"volume\":0.5}]},"
            + "{\"service\":{\"id\":2,\"modifiedDate\":1,\"triggers\":[{\"symbol\":\"1.1.7\"}]},"
            + "\"alertTitle\":\"Leave the show?\",\"alertBody\":\"A page opens.\",\"alertButtonTitle\":\"Open\","
            + "\"lightShowJson\":[{\"time\":0,\"duration\":1,\"type\":40,\"url\":\"http://localhost/asked\"},"
            + "{\"time\":0,\"duration\":1,\"type\":42,\"url\":\"http://localhost/autoplay\"}]}],"
            + "\"liveManagers\":[{\"service\":{\"id\":7,\"modifiedDate\":1,\"triggers\":[]},"
            + "\"liveManagerTriggers\":[{\"symbol\":\"1.3.1\",\"flash\":{\"time\":0,\"duration\":0.2,"
            + "\"type\":5,\"colors\":[\"#FDD835\"],\"secondaryProb\":0,\"tertiaryProb\":0}},"
            + "{\"symbol\":\"1.3.3\",\"flash\":{\"time\":0,\"duration\":0.2,\"type\":50}}]}]}}";

    /**
     * Every launch in this class passes the key "test", the one this rule serves CONFIG under.
     */
    @Rule
    public final ModelTestSupport.ServerRule server = new ModelTestSupport.ServerRule("test", CONFIG);

    private final Application app = RuntimeEnvironment.getApplication();
    private CUEActivity activity;

    /**
     * Runs only the main looper tasks already due; it does not advance the clock, so timed effects
     * need idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast makes the test fail with ClassCastException if the background view's drawable is
     * not a plain colour.
     */
    private int backgroundColor() {
        final View background = activity.findViewById(IdResources.light_show_color_background);
        return ((ColorDrawable) background.getBackground()).getColor();
    }

    /**
     * No onboarded() call here, so the permissions are missing and launch lands on onboarding.
     */
    @Test
    public void startsWithOnboardingWhilePermissionsAreMissing() throws Exception {
        activity = launch("test", null);
        main(activity, CUEOnboardingFragment.class);
    }

    /**
     * Same launch as above, but after onboarded(), so the light show fragment is shown.
     */
    @Test
    public void startsWithLightShowOnceGranted() throws Exception {
        onboarded();
        activity = launch("test", null);
        main(activity, CUELightShowFragment.class);
    }

    @Test
    public void acceptingOnboardingStartsListening() throws Exception {
        activity = launch("test", null);
        final ShadowActivity shadowActivity = shadowOf(activity);
        // event page, then microphone and camera pages whose requests the user grants
        for (int page = 0; page < 3; page++) {
            activity.findViewById(IdResources.cue_onboarding_submit).performClick();
            idle();
            final ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
            // The first page requests nothing, so only pages 1 and 2 have a request to grant and
            // answer.
            if (page > 0) {
                assertNotNull(request);
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
                // permission is reported granted.
                final int[] results = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode,
                        request.requestedPermissions, results);
                idle();
            }
        }
        assertTrue(PermissionState.create(app).hasRequested());
        // Permissions are granted but onboarding is not finished, so the queued trigger must not
        // reach the tone view model yet.
        CUEEngine.getInstance().queueTrigger("1.1.1");
        idle();
        assertNull(toneViewModel(activity).getTrigger().getValue());

        // the location page is optional: skipping it ends onboarding
        activity.findViewById(IdResources.cue_onboarding_skip).performClick();
        main(activity, CUELightShowFragment.class);
        assertTrue(PermissionState.create(app).isPermissionsGranted());
        // Once onboarding is done, the same trigger reaches the tone stream.
        CUEEngine.getInstance().queueTrigger("1.1.1");
        idle();
        assertEquals("1.1.1", toneViewModel(activity).getTrigger().getValue().getTrigger());
    }

    /**
     * Starts on the light show, on a phone with a torch.
     */
    private CameraManager launchWithTorch() throws Exception {
        // A camera "0" with FLASH_INFO_AVAILABLE set makes the device report a torch, which the
        // torch assertions read back by that id.
        final CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        final CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", characteristics);
        onboarded();
        activity = launch("test", null);
        // the light show's texture view gets its surface, as on a device
        final TextureView textureView = activity.findViewById(IdResources.cue_texture_view);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        return cameraManager;
    }

    @Test
    public void heardLightShowTriggerPlaysItsEffects() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports 5000 ms of duration and no preparation delay, so the sound
        // entry's player can start within the idle below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Collects the shadow of each player created, to count the players and check their state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        final CameraManager cameraManager = launchWithTorch();

        CUEEngine.getInstance().queueTrigger("1.1.1");
        // Advances the clock by 500 ms and runs what came due; the torch and sound entries last 5
        // s, so both are still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The first of the three colours, #E53935, with full alpha added.
        assertEquals(0xFFE53935, backgroundColor());
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        // One sound entry gives exactly one player, and it must be started.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // at the sound's volume of 0.5
        final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Half the music stream's maximum in integer division, so a maximum of 15 gives 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        final SimpleDraweeView image = activity.findViewById(IdResources.light_show_image_foreground);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getController());
    }

    @Test
    public void showLinksOpenAtOnceOnlyWhenAutoplay() throws Exception {
        onboarded();
        activity = launch("test", null);
        // Symbol 1.1.7 plays light show 2, whose two link entries are handled differently.
        CUEEngine.getInstance().queueTrigger("1.1.7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The autoplay link starts an activity at once, and the null from the next call shows that
        // the other link has not.
        assertEquals("http://localhost/autoplay", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the other link waits for the show's alert
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the alert with its positive button opens the remaining link.
        assertEquals("http://localhost/asked", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void liveTriggerSetsItsColour() throws Exception {
        onboarded();
        activity = launch("test", null);
        // A live trigger arrives as JSON with mode, indices and latency; indices 1.3.1 select the
        // live manager flash with its single colour.
        CUEEngine.getInstance().queueTrigger("{\"mode\":1,\"indices\":\"1.3.1\",\"latency\":0.0}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0xFFFDD835, backgroundColor());
    }

    @Test
    public void repeatedLiveTorchTurnsOffAfterTheLast() throws Exception {
        final CameraManager cameraManager = launchWithTorch();
        // Two live triggers 1000 ms apart; the torch must be on after each.
        for (int i = 0; i < 2; i++) {
            CUEEngine.getInstance().queueTrigger("{\"mode\":1,\"indices\":\"1.3.3\",\"latency\":0.0}");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        }
        // off 3 s after the second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The clock now stands 1000 plus 2100 ms, 3.1 s, past the second trigger, beyond the 3 s
        // after which the torch must be off.
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void deepLinkTriggerFiresOnce() throws Exception {
        onboarded();
        final List<String> tones = new ArrayList<>();
        // The trigger given to launch must come out as a tone once and be removed from the intent.
        activity = launch("test", "1.1.1");
        final Observer<CUETone> observer = tone -> tones.add(tone.getType() + ":" + tone.getTrigger());
        // Observing after the launch still yields the tone, exactly once.
        toneViewModel(activity).getTrigger().observe(activity, observer);
        // resolved as the light show's tone
        assertEquals(Collections.singletonList("2:1.1.1"), tones);
        // The intent extra holding the trigger is cleared after use.
        assertNull(activity.getIntent().getStringExtra(CUEFragment.ARG_CUE_TRIGGER));

        // another data update does not fire it again
        ViewModelProviders.of(activity).get(CUEDataViewModel.class).fetch(true);
        // Twenty rounds of idling and 20 ms sleeps, about 400 ms, give the fetch time to finish
        // and post its result.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(20);
        }
        // Still one tone: the data update did not replay the trigger.
        assertEquals(1, tones.size());
    }
}
