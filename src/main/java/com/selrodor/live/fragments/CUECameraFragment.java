/*
 * Abstract base for fragments that drive a camera preview on a TextureView and tie it to the
 * fragment lifecycle and to tone listening. onViewCreated registers the fragment as the surface
 * listener. When the surface appears, the subclass's camera type is used to initialize the shared
 * CameraController, which is then configured with the surface size and display rotation, and
 * onCameraReady runs. onPause stops listening and releases the camera, and onResume reverses both.
 * The permission controller and controller holder are set in onAttach and the view model in
 * onActivityCreated, so their getters return null before those callbacks.
 */
package com.selrodor.live.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.selrodor.live.CUEControllerHolder;
import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.IdResources;
import com.selrodor.live.camera.CameraController;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;

abstract class CUECameraFragment extends ActiveToneFragment implements TextureView.SurfaceTextureListener {

    /**
     * Runtime permissions for audio recording and camera, shared with subclasses.
     */
    protected static final String[] CAPTURE_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    private static final String TAG = CUECameraFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Created with the fragment so subclasses can use it before the surface is ready; it is
     * released on pause and when the surface goes away.
     */
    private CameraController mCameraController = new CameraController();

    private CUEDataViewModel mCueDataViewModel;
    /**
     * Set in onAttach; startToneListening and stopToneListening dereference it, so it must be set
     * before onResume or onPause runs.
     */
    private CUEControllerHolder mCueControllerHolder;
    private CUEPermissionController mPermissionController;

    protected CameraController getCameraController() {
        return mCameraController;
    }

    protected CUEControllerHolder getCueControllerHolder() {
        return mCueControllerHolder;
    }

    protected CUEDataViewModel getCueDataViewModel() {
        return mCueDataViewModel;
    }

    protected CUEPermissionController getPermissionController() {
        return mPermissionController;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = requireActivity();
        // Scoped to the activity, so every fragment of the same activity gets the same view model
        // instance.
        mCueDataViewModel = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPermissionController = SupportFragmentUtils.getListener(this, CUEPermissionController.class);
        mCueControllerHolder = SupportFragmentUtils.getListener(this, CUEControllerHolder.class);
    }

    /**
     * Default hook run only after initialize and configure both succeed; subclasses may override
     * it to add work around the preview.
     */
    protected void onCameraReady(@SuppressWarnings("unused") @NonNull final SurfaceTexture surface) {
        mCameraController.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Listening stops on pause so tones are not heard while the fragment is in the background,
        // and the camera is closed for other apps until onResume opens it again.
        stopToneListening();
        mCameraController.release();
    }

    @Override
    public void onResume() {
        super.onResume();

        startToneListening();
        // A surface kept through the pause gets the camera back, if its preview is on screen.
        final View view = getView();
        final TextureView textureView = view != null
                ? view.findViewById(IdResources.cue_texture_view) : null;
        // TextureView reports a surface as available only once, when it is created, so a surface
        // that outlived the pause would never restart the camera unless this path is replayed by
        // hand.
        if (textureView != null && textureView.isAvailable() && textureView.isShown()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(),
                    textureView.getHeight());
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        int cameraType = getCameraType();
        // Integer.MIN_VALUE marks a fragment with no camera, so initialization, configuration and
        // preview are all skipped.
        if (cameraType == Integer.MIN_VALUE) return;

        try {
            // Capture, recorder and autofocus flags come from the overridable hooks below, which
            // all default to false.
            mCameraController.initialize(requireContext(), cameraType, isCaptureEnabled(), hasRecorder());
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not initialize camera");

            // Returning here skips configure and onCameraReady, so no preview is started after a
            // failed initialization.
            displayGenericErrorMessage();
            return;
        }

        Activity activity = requireActivity();

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The display rotation, one of the Surface.ROTATION_* values, is passed with the surface
        // size so the controller can account for orientation.
        int rotation = display.getRotation();

        boolean autoFocus = hasAutoFocus();

        mCameraController.configure(surface, width, height, rotation, autoFocus);

        onCameraReady(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mCameraController.release();
        // Returning true tells the TextureView it may release the SurfaceTexture itself, which is
        // safe because the camera has already let go of it.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextureView textureView = view.findViewById(IdResources.cue_texture_view);

        if (textureView != null) {
            // Without this listener the surface callbacks never arrive and the camera never
            // starts; a missing view only logs a warning.
            textureView.setSurfaceTextureListener(this);
        } else {
            Log.w(TAG, "Fail to get TextureView by R.id.cue_texture_view ID");
        }
    }

    protected void startToneListening() {
        mCueControllerHolder.startToneListening();
    }

    protected void stopToneListening() {
        mCueControllerHolder.stopToneListening();
    }

    /**
     * Return Integer.MIN_VALUE to opt out of the camera; any other value is passed to the
     * controller as is.
     */
    protected abstract int getCameraType();

    protected boolean isCaptureEnabled() {
        return false;
    }

    protected boolean hasRecorder() {
        return false;
    }

    protected boolean hasAutoFocus() {
        return false;
    }
}
