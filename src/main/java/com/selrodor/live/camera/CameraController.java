package com.selrodor.live.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Camera of the tone screens: preview and capture for the selfie cam, torch and strobe for the
 * light show and trivia. A camera type of -1 means torch only; any other type is the facing
 * ({@link CameraInfo#CAMERA_FACING_FRONT} or BACK) of the camera to open. Calls made before
 * {@link #initialize} or after {@link #release} do nothing.
 */
@SuppressWarnings("deprecation")
public class CameraController {
    private static final String TAG = "CameraController";

    /**
     * Never a facing, so it cannot clash with CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
     */
    private static final int TORCH_ONLY = -1;
    /**
     * Each tick toggles, so 50 ms on and 50 ms off gives ten flashes a second.
     */
    private static final int DEFAULT_STROBE_PERIOD = 50;

    /**
     * Gets the shutter and the picture on the main thread.
     */
    public interface CameraCallback {
        void onShutter();

        void onPictureTaken(byte[] jpeg, int rotationDegrees);
    }

    /**
     * All timed torch work runs on the main looper, so the runnables below never run at the same
     * time.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private Camera mCamera;
    private int mCameraId = -1;
    // camera id of the torch when it is switched through CameraManager (M and up, torch only)
    private String mTorchCameraId;
    private int mPictureRotation;

    private boolean mTorchOn;
    private int mStrobePeriod = DEFAULT_STROBE_PERIOD;

    /**
     * Toggles and reposts itself; only removeCallbacks in stopStrobe or stopEffects ends it.
     */
    private final Runnable mStrobeTick = new Runnable() {
        @Override
        public void run() {
            setTorch(!mTorchOn);
            mHandler.postDelayed(this, mStrobePeriod);
        }
    };

    private final Runnable mStrobeStop = new Runnable() {
        @Override
        public void run() {
            stopStrobe();
        }
    };

    /**
     * Fires once, to undo torchOnFor or torchOffFor; torchOn and torchOff cancel it.
     */
    private final Runnable mTorchToggle = new Runnable() {
        @Override
        public void run() {
            setTorch(!mTorchOn);
        }
    };

    /**
     * Opens the camera of the type; throws a RuntimeException when there is none.
     */
    @SuppressLint("MissingPermission")
    public void initialize(@NonNull Context context, int cameraType, boolean captureEnabled,
            boolean hasRecorder) {
        // Closes any open camera first, so initialize may be called again to switch the facing.
        release();
        mContext = context.getApplicationContext();

        // From M the torch is switched through CameraManager without opening a camera. Below M the
        // back camera is opened for its flash.
        if (cameraType == TORCH_ONLY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Null when no camera has a flash; setTorch then only records the state.
            mTorchCameraId = findTorchCamera();
            return;
        }

        final int facing = cameraType == TORCH_ONLY ? CameraInfo.CAMERA_FACING_BACK : cameraType;
        final CameraInfo info = new CameraInfo();
        // The first camera with the facing is taken.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                mCameraId = id;
                break;
            }
        }
        if (mCameraId < 0) {
            throw new RuntimeException("No camera facing " + facing);
        }
        // Camera.open also throws a RuntimeException when the camera is in use or the permission
        // is missing.
        mCamera = Camera.open(mCameraId);
    }

    /**
     * Points the preview at the surface, turned for the display rotation.
     */
    public void configure(SurfaceTexture surface, int width, int height, int displayRotation,
            boolean autoFocus) {
        if (mCamera == null) {
            return;
        }

        final CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        // displayRotation counts quarter turns (0 to 3), so degrees is 0, 90, 180 or 270.
        final int degrees = displayRotation * 90;
        final int displayOrientation;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // Orientation 270 at rotation 1 gives (270 + 90) % 360 = 0 for the picture and 0 for
            // the display.
            mPictureRotation = (info.orientation + degrees) % 360;
            // the front preview is mirrored
            displayOrientation = (360 - mPictureRotation) % 360;
        } else {
            // Adding 360 keeps the value positive: orientation 90 at rotation 3 gives (90 - 270 +
            // 360) % 360 = 180.
            mPictureRotation = (info.orientation - degrees + 360) % 360;
            displayOrientation = mPictureRotation;
        }
        mCamera.setDisplayOrientation(displayOrientation);

        final Camera.Parameters parameters = mCamera.getParameters();
        final List<String> focusModes = parameters.getSupportedFocusModes();
        // When the mode is not supported, the parameters are left untouched.
        if (autoFocus && focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        }

        try {
            mCamera.setPreviewTexture(surface);
        } catch (IOException e) {
            throw new RuntimeException("Could not set the preview texture", e);
        }
    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Turns the effects and the torch off and closes the camera.
     */
    public void release() {
        // reset() runs first, so the torch is turned off through the camera while it is still
        // open.
        reset();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        mCameraId = -1;
        mTorchCameraId = null;
    }

    /**
     * Turns torch and strobe off.
     */
    public void reset() {
        stopEffects();
        torchOff();
    }

    /**
     * Takes a JPEG; may be called from any thread, the callback runs on the main thread.
     */
    public void takePicture(@NonNull final CameraCallback callback) {
        // Read once, so the check and the call use the same camera.
        final Camera camera = mCamera;
        if (camera == null) {
            return;
        }

        // Captured now, so the callback reports the rotation at the time of the shot even if
        // configure runs again.
        final int rotation = mPictureRotation;
        camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                // Posted to the main looper whatever thread the camera calls back on.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onShutter();
                    }
                });
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPictureTaken(data, rotation);
                    }
                });
            }
        });
    }

    public void torchOn() {
        // Cancelling the pending toggle keeps an earlier torchOnFor or torchOffFor from flipping
        // the torch later.
        mHandler.removeCallbacks(mTorchToggle);
        setTorch(true);
    }

    public void torchOff() {
        mHandler.removeCallbacks(mTorchToggle);
        setTorch(false);
    }

    /**
     * Torch on now, off again after the duration (ms).
     */
    public void torchOnFor(long duration) {
        torchOn();
        // The toggle flips whatever state the torch has when it fires.
        mHandler.postDelayed(mTorchToggle, duration);
    }

    /**
     * Torch off now, on again after the duration (ms).
     */
    public void torchOffFor(long duration) {
        torchOff();
        mHandler.postDelayed(mTorchToggle, duration);
    }

    /**
     * Interval (ms) between two toggles of the strobe.
     */
    public void setStrobePeriod(int period) {
        // Read at each tick, so a running strobe takes the new period from its next toggle.
        mStrobePeriod = period;
    }

    /**
     * Starts the strobe after the delay (ms).
     */
    public void startStrobe(long delayMs) {
        // Removing first keeps two tick chains from toggling against each other.
        mHandler.removeCallbacks(mStrobeTick);
        mHandler.postDelayed(mStrobeTick, delayMs);
    }

    /**
     * Strobes with the period from the delay on, for the duration (all in ms).
     */
    public void startStrobe(int delay, int duration, int period) {
        setStrobePeriod(period);
        startStrobe(delay);
        // The stop counts from now, so it adds the delay: delay 1000 and duration 3000 stop 4000
        // ms from now.
        stopStrobeAt(delay + duration);
    }

    /**
     * Stops the strobe the given time (ms) from now.
     */
    public void stopStrobeAt(long msFromNow) {
        mHandler.removeCallbacks(mStrobeStop);
        mHandler.postDelayed(mStrobeStop, msFromNow);
    }

    /**
     * Stops the strobe now and leaves the torch off.
     */
    public void stopStrobe() {
        mHandler.removeCallbacks(mStrobeTick);
        mHandler.removeCallbacks(mStrobeStop);
        // Off, not the state from before the strobe.
        setTorch(false);
    }

    /**
     * Cancels the strobe and the timed torch changes; the torch stays as it is.
     */
    public void stopEffects() {
        // The torch keeps whatever state the last tick left.
        mHandler.removeCallbacks(mStrobeTick);
        mHandler.removeCallbacks(mStrobeStop);
        mHandler.removeCallbacks(mTorchToggle);
    }

    /**
     * The id of the first camera with a flash, or null when none has one.
     */
    private String findTorchCamera() {
        final CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                final Boolean flash = manager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            throw new RuntimeException("Could not read the cameras", e);
        }
        return null;
    }

    private void setTorch(boolean on) {
        // The state is kept even with nothing to switch, so a later toggle flips from it.
        mTorchOn = on;
        if (mCamera != null) {
            final Camera.Parameters parameters = mCamera.getParameters();
            // A camera with no flash modes has no flash; its parameters are left alone.
            if (parameters.getSupportedFlashModes() == null) {
                return;
            }
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH
                    : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        } else if (mTorchCameraId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            try {
                manager.setTorchMode(mTorchCameraId, on);
            } catch (CameraAccessException e) {
                // Logged, not thrown, since this runs from handler ticks on the main thread.
                Log.w(TAG, "Could not switch the torch", e);
            }
        }
    }
}
