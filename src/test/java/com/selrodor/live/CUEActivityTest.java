package com.selrodor.live;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.TextureView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUEOnboardingFragment;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.utils.media.PermissionState;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;
import com.selrodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CUEActivity as a host starts it: the stub server serves a config with a light show (colour,
 * torch, image and sound at once) and a live trigger; the engine stand-in plays the triggers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CUEActivityTest {

    private static final String CONFIG = "{\"services\":{"
            + "\"lightShows\":[{\"service\":{\"id\":1,\"modifiedDate\":1,"
            + "\"triggers\":[{\"symbol\":\"1.1.1\",\"timeOffset\":0}]},\"lightShowJson\":["
            + "{\"time\":0,\"duration\":0.2,\"type\":5,\"colors\":[\"#E53935\",\"#1E88E5\",\"#43A047\"],"
            + "\"secondaryProb\":0,\"tertiaryProb\":0},"
            + "{\"time\":0,\"duration\":5,\"type\":0},"
            + "{\"time\":0,\"duration\":0.5,\"type\":12,\"url\":\"http://localhost:18765/files/p.png\"},"
            + "{\"time\":0,\"duration\":5,\"type\":44,\"url\":\"bundle://cue_answer_correct.wav\","
            + "\"volume\":0.5}]}],"
            + "\"liveManagers\":[{\"service\":{\"id\":7,\"modifiedDate\":1,\"triggers\":[]},"
            + "\"liveManagerTriggers\":[{\"symbol\":\"1.3.1\",\"flash\":{\"time\":0,\"duration\":0.2,"
            + "\"type\":5,\"colors\":[\"#FDD835\"],\"secondaryProb\":0,\"tertiaryProb\":0}}]}]}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private Application app;
    private CUEActivity activity;

    @Before
    public void setUp() throws Exception {
        Files.write(folder.newFile("test.json").toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        Files.copy(new File("stubs/config/files/picture_2.png").toPath(),
                new File(folder.newFolder("files"), "p.png").toPath());
        server = new StubServer(folder.getRoot(), StubServer.DEFAULT_PORT);
        server.start();
        app = RuntimeEnvironment.getApplication();
        // SoLoader (Fresco) needs the native library folder that a device sets
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        // the engine stand-in is a singleton: start each test with it released
        CUEEngine.getInstance().release();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void grantAll() {
        final PermissionState permissionState = PermissionState.create(app);
        shadowOf(app).grantPermissions(permissionState.getMissingPermissions(app));
        permissionState.setRequested();
    }

    private void launch(String trigger) throws InterruptedException {
        final Intent intent = new Intent(app, CUEActivity.class)
                .putExtra(CUEFragment.ARG_CUE_API_KEY, "test");
        if (trigger != null) {
            intent.putExtra(CUEFragment.ARG_CUE_TRIGGER, trigger);
        }
        activity = Robolectric.buildActivity(CUEActivity.class, intent).setup().get();
        final CUEDataViewModel data = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        for (int i = 0; i < 200 && data.getCueData().getValue() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull(data.getCueData().getValue());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment mainFragment() {
        final Fragment cueFragment = activity.getSupportFragmentManager().getFragments().get(0);
        return cueFragment.getChildFragmentManager().findFragmentByTag("cue-main");
    }

    private CUEToneViewModel toneViewModel() {
        final CUEDataViewModel data = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        return ViewModelProviders.of(activity, new CUEViewModelFactory(data)).get(CUEToneViewModel.class);
    }

    private int backgroundColor() {
        final View background = activity.findViewById(IdResources.light_show_color_background);
        return ((ColorDrawable) background.getBackground()).getColor();
    }

    @Test
    public void startsWithOnboardingWhilePermissionsAreMissing() throws Exception {
        launch(null);
        assertTrue(mainFragment() instanceof CUEOnboardingFragment);
    }

    @Test
    public void startsWithLightShowOnceGranted() throws Exception {
        grantAll();
        launch(null);
        assertTrue(mainFragment() instanceof CUELightShowFragment);
    }

    @Test
    public void acceptingOnboardingStartsListening() throws Exception {
        launch(null);
        final ShadowActivity shadowActivity = shadowOf(activity);
        // event page, then microphone and camera pages whose requests the user grants
        for (int page = 0; page < 3; page++) {
            activity.findViewById(IdResources.cue_onboarding_submit).performClick();
            idle();
            final ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
            if (page > 0) {
                assertNotNull(request);
                shadowOf(app).grantPermissions(request.requestedPermissions);
                final int[] results = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode,
                        request.requestedPermissions, results);
                idle();
            }
        }
        assertTrue(PermissionState.create(app).hasRequested());
        CUEEngine.getInstance().queueTrigger("1.1.1");
        idle();
        assertNull(toneViewModel().getTrigger().getValue());

        // the location page is optional: skipping it ends onboarding
        activity.findViewById(IdResources.cue_onboarding_skip).performClick();
        idle();
        assertTrue(mainFragment() instanceof CUELightShowFragment);
        assertTrue(PermissionState.create(app).isPermissionsGranted());
        CUEEngine.getInstance().queueTrigger("1.1.1");
        idle();
        assertEquals("1.1.1", toneViewModel().getTrigger().getValue().getTrigger());
    }

    @Test
    public void heardLightShowTriggerPlaysItsEffects() throws Exception {
        final CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        final CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", characteristics);
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        grantAll();
        launch(null);
        // the light show's texture view gets its surface, as on a device
        final TextureView textureView = activity.findViewById(IdResources.cue_texture_view);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);

        CUEEngine.getInstance().queueTrigger("1.1.1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(0xFFE53935, backgroundColor());
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        final SimpleDraweeView image = activity.findViewById(IdResources.light_show_image_foreground);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getController());
    }

    @Test
    public void liveTriggerSetsItsColour() throws Exception {
        grantAll();
        launch(null);
        CUEEngine.getInstance().queueTrigger("{\"mode\":1,\"indices\":\"1.3.1\",\"latency\":0.0}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0xFFFDD835, backgroundColor());
    }

    @Test
    public void deepLinkTriggerFiresOnce() throws Exception {
        grantAll();
        final List<String> tones = new ArrayList<>();
        launch("1.1.1");
        final Observer<CUETone> observer = tone -> tones.add(tone.getType() + ":" + tone.getTrigger());
        toneViewModel().getTrigger().observe(activity, observer);
        // resolved as the light show's tone
        assertEquals(Collections.singletonList("2:1.1.1"), tones);
        assertNull(activity.getIntent().getStringExtra(CUEFragment.ARG_CUE_TRIGGER));

        // another data update does not fire it again
        ViewModelProviders.of(activity).get(CUEDataViewModel.class).fetch(true);
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(1, tones.size());
    }
}
