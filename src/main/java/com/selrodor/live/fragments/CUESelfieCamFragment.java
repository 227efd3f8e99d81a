/*
 * Runs a timed front-camera selfie capture that a detected tone starts, then lets the user pick a
 * filter overlay and save or share the picture. When CUE data arrives, the first selfie cam
 * triggered by the tone sets the title, bottom image and filter carousel, and schedules a
 * countdown that ends in a capture. The JPEG goes to the view model, whose capture, upload and
 * name results come back through three observers. A ready photo switches the screen into edit
 * mode, an uploaded picture is shared or saved, and a name result arms forwarding. Forwarding to
 * the selfie cam's URL happens on the first resume after the fragment was stopped while armed.
 */
package com.selrodor.live.fragments;

import android.support.v4.util.Pair;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.SnapHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import com.selrodor.live.IdResources;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.SelfieCamListener;
import com.selrodor.live.StringIds;
import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.analytics.AnalyticsTracker;
import com.selrodor.live.camera.CameraController;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.selfiecam.Filter;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.media.CUEDataRepository;
import com.selrodor.live.utils.media.ClientImageCache;
import com.selrodor.live.utils.media.PictureUtils;
import com.selrodor.live.view.AutoFitTextureView;
import com.selrodor.live.viewmodel.CUESelfieCamViewModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the camera callback so the shutter flash and the captured JPEG come back here;
 * getCameraController, getTone, getPermissionController and CAPTURE_PERMISSIONS are inherited, not
 * defined in this class.
 */
@Keep
public class CUESelfieCamFragment extends CUECameraFragment implements CameraController.CameraCallback {
    private static final String TAG = "CUESelfieCamFragment";

    /**
     * Upload request types; the picture observer switches on these same strings to choose between
     * sharing and saving.
     */
    private static final String PICTURE_TYPE_SAVE = "save";
    private static final String PICTURE_TYPE_SHARE = "share";

    /**
     * Duration in ms of each step of the edit-mode transition: the camera slide-up, the bottom
     * image fade and the filters fade-in.
     */
    private static final long TRANSITION_DURATION = 300L;
    /**
     * Length in ms of the shutter flash fade.
     */
    private static final int SHUTTER_ANIMATION_DURATION = 1000;

    /**
     * Width-to-height ratio of 4:5, handed to the texture view in onCreateView.
     */
    private static final int CAMERA_ASPECT_RATION_WIDTH = 4;
    private static final int CAMERA_ASPECT_RATION_HEIGHT = 5;

    /**
     * Tick period in ms of the countdown timer, so the tenth-of-a-second text is refreshed often.
     */
    private static final int COUNT_DOWN_INTERVAL = 25;
    /**
     * Length in ms of the countdown before a retake fires the shutter.
     */
    private static final int RETAKE_PREPARE_DURATION = 5000;

    /**
     * Request code for permission requests made through the fragment itself (the save path);
     * capture permissions go through the permission controller instead.
     */
    private static final int REQUEST_PERMISSIONS = 4;
    private static final int REQUEST_SHARE = 5;

    /**
     * Needed only for saving to the gallery and checked when the save control is pressed.
     */
    private static final String[] SAVE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @SuppressWarnings("SpellCheckingInspection")
    @SuppressLint("DefaultLocale")
    private static String formatCountDownText(long remainingTime) {
        // Formats milliseconds as seconds with one decimal, e.g. 1250 becomes 1.25 and prints as
        // 1.3 with half-up rounding; the default locale decides the decimal separator.
        return String.format("%.1f", (float) remainingTime / 1000);
    }

    /**
     * Save, retake and share controls of the filters layout, disabled during a retake and
     * re-enabled when the next photo is ready; empty until that layout is inflated.
     */
    private final List<View> mFilterLayoutControls = new ArrayList<>(5);
    /**
     * Carries the delayed countdown start; resetCountDown clears every message on it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives the URI of a processed capture; null values and results arriving while detached are
     * ignored.
     */
    private final Observer<Uri> mPhotoObserver = new Observer<Uri>() {
        @Override
        public void onChanged(@Nullable Uri capture) {
            if (capture == null) {
                return;
            }

            if (getActivity() == null) {
                return;
            }

            mPhoto = capture;
            onPhotoReady(capture);
        }
    };
    /**
     * Fires once the view model resolved a name for the forwarding URL; it only arms forwarding,
     * which onResume performs after a stop.
     */
    private final Observer<String> mShareObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String value) {
            if (value == null) {
                return;
            }

            if (getActivity() == null) {
                return;
            }

            mForwardingEnabled = true;
        }
    };
    /**
     * Receives the upload result as a (type, URI) pair; a missing type or URI is reported as an
     * error and nothing else happens.
     */
    private final Observer<Pair<String, Uri>> mPictureObserver = new Observer<Pair<String, Uri>>() {
        @Override
        public void onChanged(@Nullable Pair<String, Uri> pair) {
            if (pair == null) {
                return;
            }

            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            final String pictureType = pair.first;
            if (pictureType == null) {
                AnalyticsTracker.trackError(requireContext(), "Selfiecam: No type is defined");
                return;
            }

            final Uri uri = pair.second;
            if (uri == null) {
                AnalyticsTracker.trackError(requireContext(), "Selfiecam: No picture created");
                return;
            }

            switch (pictureType) {
                case PICTURE_TYPE_SHARE:
                    // Share path: hands the URI and share text to PictureUtils.shareMedia with
                    // REQUEST_SHARE and keeps its result, then asks for the forwarding URL's name
                    // so mShareObserver can arm forwarding, and reports the result to the
                    // listener.
                    mResult = PictureUtils.shareMedia(
                            CUESelfieCamFragment.this,
                            uri, "",
                            mSelfieCam.getShareText(),
                            REQUEST_SHARE);
                    mSelfieCamViewModel.requestName(mSelfieCam.getForwardingURL());
                    if (mListener != null) {
                        mListener.onSelfieCamResult(mResult);
                    }
                    break;
                case PICTURE_TYPE_SAVE:
                    // Save path: keeps the gallery result; a null result shows the generic error
                    // snackbar instead of the open action.
                    mResult = PictureUtils.saveToGallery(
                            activity,
                            uri, "",
                            mSelfieCam.getShareText());
                    displayPictureSavedMessage(mResult);
            }
        }
    };

    private SelfieCamListener mListener;
    private View mRootContainer;
    private View mCameraLayout;
    private TextView mTitleView;
    private AutoFitTextureView mCameraView;
    private View mFiltersLayout;
    private SimpleDraweeView mFilterImage;
    private TextView mCountDownView;
    private CountDownTimer mCountDownTimer;
    private SimpleDraweeView mBottomImageView;
    private View mShutterView;
    private SimpleDraweeView mSelfieCamImage;
    private ViewStub mFiltersStub;
    private SnapHelper mSnapHelper;
    private CUESelfieCamViewModel mSelfieCamViewModel;

    // Pending information
    private boolean mLeftToShare;
    /**
     * The current capture; while it is non-null takePicture does nothing, so retakePhoto clears it
     * before a new countdown.
     */
    private Uri mPhoto;
    /**
     * Last result of sharing or saving.
     */
    private Uri mResult;
    /**
     * Set by a name result and cleared by forwardTo; together with mLeftToShare it gates
     * forwarding in onResume.
     */
    private boolean mForwardingEnabled;
    /**
     * Source URL of the filter overlay currently shown, null before any selection or for the
     * no-filter entry; sent with each upload and used to skip repeated filter updates.
     */
    private String mLastUsedSource;
    private RecyclerView mFiltersList;
    private FilterAdapter mFiltersAdapter;
    /**
     * Selfie cam chosen in startSelfieCam; forwarding needs it to be non-null.
     */
    private SelfieCam mSelfieCam;

    @Keep
    public static CUESelfieCamFragment newInstance(CUETone cueTone) {
        if (cueTone == null) {
            throw new IllegalArgumentException("tone shouldn't be null");
        }

        final CUESelfieCamFragment cueSelfieCamFragment = new CUESelfieCamFragment();

        final Bundle arguments = new Bundle(1);
        arguments.putParcelable("cue:tone", cueTone);
        cueSelfieCamFragment.setArguments(arguments);

        return cueSelfieCamFragment;
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press by popping the whole back stack.
        goBack();

        return true;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSelfieCamViewModel = ViewModelProviders.of(this)
                .get(CUESelfieCamViewModel.class);
        // The view model is scoped to this fragment, and its three results are observed with this
        // fragment as lifecycle owner.
        LiveDataUtils.reObserve(mSelfieCamViewModel.getCaptureResult(), this, mPhotoObserver);
        LiveDataUtils.reObserve(mSelfieCamViewModel.getUploadResult(), this, mPictureObserver);
        LiveDataUtils.reObserve(mSelfieCamViewModel.getNameResult(), this, mShareObserver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is the host only when it implements SelfieCamListener; otherwise every
        // listener callback is skipped.
        if (context instanceof SelfieCamListener) {
            mListener = (SelfieCamListener) context;
        }
    }

    @Override
    protected void onCUEDataUpdate(CUEData data) {
        super.onCUEDataUpdate(data);

        // Nothing starts without selfie cams or capture permissions; a missing permission is
        // requested through the permission controller and the start is skipped for this update.
        final List<SelfieCam> selfieCams = data.getServices().getSelfieCams();
        if (selfieCams == null) {
            return;
        }

        if (!hasPermissionsOrRequest(CAPTURE_PERMISSIONS, false)) {
            return;
        }

        final CUETone tone = getTone();
        final String trigger = tone.getTrigger();

        // Only the first selfie cam triggered by the current tone is started.
        for (SelfieCam selfieCam : selfieCams) {
            if (!CUEDataRepository.isToneTriggered(selfieCam, tone)) {
                continue;
            }

            if (mListener != null) {
                mListener.onSelfieCamStarted(tone);
            }

            final long cueInitialRenderTime = CUEDataRepository.getTriggerTime(
                    selfieCam,
                    trigger,
                    tone.getDetectionLatency());
            // Deadline on the System.currentTimeMillis clock used later: tone time minus trigger
            // time plus duration, e.g. 10000 - 2000 + 5000 = 13000.
            final long deadline = tone.getTimestamp()
                    - cueInitialRenderTime
                    + selfieCam.getDuration();
            startSelfieCam(selfieCam, deadline);

            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only caches views here; the filters layout is inflated from its stub later, in edit
        // mode.
        final View view = inflater.inflate(LayoutIds.cue_fragment_selfie_cam, container, false);
        mRootContainer = view;
        mCameraLayout = view.findViewById(IdResources.selfie_cam_camera_layout);
        mTitleView = view.findViewById(IdResources.selfie_cam_title_view);
        mCameraView = view.findViewById(IdResources.cue_texture_view);
        mCountDownView = view.findViewById(IdResources.selfie_cam_count_down_view);
        mBottomImageView = view.findViewById(IdResources.selfie_cam_bottom_image_view);
        mFiltersStub = view.findViewById(IdResources.selfie_cam_filters_stub);
        mFilterImage = view.findViewById(IdResources.selfie_cam_filters_image);
        mSelfieCamImage = view.findViewById(IdResources.selfie_cam_image);
        mShutterView = view.findViewById(IdResources.selfie_cam_shutter_view);

        // The bottom image is scaled to fit inside its view without cropping.
        mBottomImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

        mCameraView.setAspectRatio(
                CAMERA_ASPECT_RATION_WIDTH,
                CAMERA_ASPECT_RATION_HEIGHT
        );

        return view;
    }

    @Override
    public void onDetach() {
        mListener = null;

        super.onDetach();
    }

    @Override
    public void onPictureTaken(byte[] jpeg, int rotationDegrees) {
        // The JPEG is processed by the view model; its result reaches mPhotoObserver.
        mSelfieCamViewModel.requestCapture(jpeg, rotationDegrees);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-requests capture permissions if they are missing; the result is not used here.
        hasPermissionsOrRequest(CAPTURE_PERMISSIONS, false);

        // Forwards only when the fragment was stopped since the last resume and a name result
        // arrived; mLeftToShare is then reset so this happens at most once per stop.
        if (mLeftToShare && mForwardingEnabled && mSelfieCam != null) {
            forwardTo();
        }
        mLeftToShare = false;
    }

    @Override
    public void onShutter() {
        // Flash overlay: shown fully opaque, faded to transparent over SHUTTER_ANIMATION_DURATION
        // ms on a hardware layer, then removed from layout.
        mShutterView.setVisibility(View.VISIBLE);
        mShutterView.setAlpha(1f);
        mShutterView.animate()
                .alpha(0f)
                .withLayer()
                .setDuration(SHUTTER_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mShutterView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onStop() {
        // Stopping cancels a pending or running countdown so no capture fires in the background.
        resetCountDown();
        // Marks a stop so the next onResume may forward.
        mLeftToShare = true;
        super.onStop();
    }

    @Override
    protected int getCameraType() {
        return CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    protected boolean hasAutoFocus() {
        return true;
    }

    @Override
    protected boolean isCaptureEnabled() {
        return true;
    }

    @Override
    protected boolean isToneRequired() {
        return true;
    }

    /**
     * Returns true only if every permission is already granted, and an empty array counts as
     * granted. Otherwise it starts a request, through the fragment with REQUEST_PERMISSIONS or
     * through the permission controller, and returns false, so the caller must act again once
     * granted. Throws when detached.
     */
    private boolean hasPermissionsOrRequest(String[] permissions, boolean useFragmentRequest) {
        final Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Not attached to activity");
        }

        boolean hasPermissions = true;
        boolean alreadyGranted = true;
        // Once a permission is missing, the && short-circuits and later permissions are not
        // checked.
        for (final String permission : permissions) {
            alreadyGranted = alreadyGranted && (
                    activity.checkCallingOrSelfPermission(permission) ==
                            PackageManager.PERMISSION_GRANTED
            );
        }

        if (!alreadyGranted) {
            if (useFragmentRequest) {
                requestPermissions(permissions, REQUEST_PERMISSIONS);
            } else {
                getPermissionController().requestPermissions(permissions);
            }
            hasPermissions = false;
        }

        return hasPermissions;
    }

    private void displayPictureSavedMessage(final Uri uri) {
        // A null URI means saving produced no picture.
        if (uri == null) {
            Snackbar.make(
                    mRootContainer,
                    getString(StringIds.cue_generic_error_message),
                    Snackbar.LENGTH_SHORT
            ).show();
        } else {
            final Snackbar snackbar = Snackbar.make(
                    mRootContainer,
                    getString(StringIds.selfie_cam_open_saved_message),
                    Snackbar.LENGTH_LONG
            );

            // The action opens the saved picture with PictureUtils.viewMedia.
            snackbar.setAction(StringIds.selfie_cam_open_saved_picture,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PictureUtils.viewMedia(mRootContainer.getContext(), uri);
                        }
                    });

            snackbar.show();
        }
    }

    private void forwardTo() {
        // Reads the selfie cam once; forwarding is disarmed before the URL check, so an empty URL
        // still consumes the name result.
        final SelfieCam selfieCam = mSelfieCam;
        if (selfieCam == null) {
            return;
        }

        mForwardingEnabled = false;

        final String url = selfieCam.getForwardingURL();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final String title = selfieCam.getForwardingTitle();
        final String summary = selfieCam.getForwardingBody();
        // With neither title nor body the URL opens directly; otherwise a dialog asks first,
        // offering only an open button.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(summary)) {
            PictureUtils.openWithViewer(requireContext(), url);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(title);
            builder.setMessage(summary);
            builder.setPositiveButton(StringIds.selfie_cam_forwarding_dialog_open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PictureUtils.openWithViewer(requireContext(), url);
                }
            });
            builder.show();
        }
    }

    private void goBack() {
        // Pops back to the bottom entry inclusively, emptying the stack, and runs it at once;
        // needs at least one back-stack entry.
        final FragmentManager fragmentManager = requireFragmentManager();
        fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.executePendingTransactions();
    }

    private void inflateFiltersLayout() {
        // Runs once: a ViewStub can be inflated only one time, so an existing layout returns
        // early.
        if (!isAdded()) {
            return;
        }

        if (mFiltersLayout != null) {
            return;
        }

        final Context context = requireContext();
        mFiltersLayout = mFiltersStub.inflate();
        // Starts invisible; transitToEditMode fades it in.
        mFiltersLayout.setAlpha(0f);

        mFiltersList = mFiltersLayout.findViewById(IdResources.selfie_cam_filters_recycler_view);
        // Save button
        final View.OnClickListener onSaveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicture();
            }
        };
        final View saveIcon = mFiltersLayout.findViewById(IdResources.selfie_cam_filters_save_icon);
        saveIcon.setOnClickListener(onSaveClickListener);
        final View saveText = mFiltersLayout.findViewById(IdResources.selfie_cam_filters_save_text);
        saveText.setOnClickListener(onSaveClickListener);

        // Retake
        final View.OnClickListener onRetakeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retakePhoto();
            }
        };
        final View retakeIcon = mFiltersLayout.findViewById(IdResources.selfie_cam_filters_retake_icon);
        retakeIcon.setOnClickListener(onRetakeClickListener);
        final View retakeText = mFiltersLayout.findViewById(IdResources.selfie_cam_filters_retake_text);
        retakeText.setOnClickListener(onRetakeClickListener);

        // Share
        final View shareButton = mFiltersLayout.findViewById(IdResources.selfie_cam_filters_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePicture();
            }
        });

        // These five controls match the list's initial capacity and are toggled together on retake
        // and photo ready.
        mFilterLayoutControls.add(saveIcon);
        mFilterLayoutControls.add(saveText);
        mFilterLayoutControls.add(retakeIcon);
        mFilterLayoutControls.add(retakeText);
        mFilterLayoutControls.add(shareButton);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false);
        mFiltersList.setLayoutManager(layoutManager);
        // LinearSnapHelper settles on the child nearest the center, which is treated as the
        // selected filter.
        mSnapHelper = new LinearSnapHelper();
        mSnapHelper.attachToRecyclerView(mFiltersList);
        mFiltersList.setAdapter(mFiltersAdapter);

        // Starts in the middle of the very long virtual list so the user can scroll both ways; see
        // getStartPosition.
        final int startPosition = mFiltersAdapter.getStartPosition();
        mFiltersList.scrollToPosition(startPosition);
        final ViewTreeObserver viewTreeObserver = mFiltersList.getViewTreeObserver();
        // After the first layout the start item exists, so it is centered without animation and
        // the listener removes itself to run only once.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final View firstView = layoutManager.findViewByPosition(startPosition);
                scrollToFilterPosition(firstView, false);
                viewTreeObserver.removeOnGlobalLayoutListener(this);
            }
        });

        // Every scroll step re-reads the centered child and selects its filter; onFilterSelected
        // skips repeats of the same URL.
        mFiltersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final View centerView = mSnapHelper.findSnapView(layoutManager);
                final int position = mFiltersList.getChildLayoutPosition(centerView);
                onFilterSelected(position);
            }
        });
    }

    private void onFilterSelected(int position) {
        // The position maps into the filter list by modulo, so any carousel position is valid.
        final String filterUrl = mFiltersAdapter.getFilter(position).getUrl();

        if (mLastUsedSource != null) {
            if (mLastUsedSource.equals(filterUrl)) {
                return;
            }
        }

        // An empty or null URL, as for the no-filter entry, clears and hides the overlay.
        if (TextUtils.isEmpty(filterUrl)) {
            mFilterImage.setImageResource(0);
            mFilterImage.setVisibility(View.GONE);
        } else {
            // A positive id means the image is available as a local resource; otherwise the URL is
            // loaded by Fresco.
            final int imageResId = ClientImageCache.getResourceId(
                    requireContext(),
                    filterUrl);
            if (imageResId > 0) {
                mFilterImage.setImageResource(imageResId);
            } else {
                mFilterImage.setImageURI(filterUrl);
            }
            mFilterImage.setVisibility(View.VISIBLE);
        }

        mLastUsedSource = filterUrl;
    }

    private void onPhotoReady(Uri photo) {
        mPhoto = photo;

        // Edit mode starts only after Fresco has set the final image, so the camera view is not
        // hidden before the photo is drawn.
        final AbstractDraweeController controller = Fresco
                .newDraweeControllerBuilder()
                .setUri(mPhoto)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        transitToEditMode();
                    }
                })
                .build();

        mSelfieCamImage.setVisibility(View.VISIBLE);
        mSelfieCamImage.setController(controller);

        // Re-enables the controls disabled by retakePhoto; on the first photo the list is still
        // empty.
        for (View control : mFilterLayoutControls) {
            control.setEnabled(true);
        }
    }

    private void resetCountDown() {
        // Also drops a countdown start that is still waiting for the configured delay.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        // Hides the countdown text whether or not a timer was running.
        mCountDownView.setVisibility(View.GONE);
    }

    private void retakePhoto() {
        // Controls stay disabled until onPhotoReady, so save and share cannot act on a cleared
        // photo.
        for (View control : mFilterLayoutControls) {
            control.setEnabled(false);
        }

        // Clearing the photo lets takePicture capture again when the countdown ends.
        mPhoto = null;

        mSelfieCamImage.setVisibility(View.GONE);
        mCameraView.setVisibility(View.VISIBLE);
        final CameraController cameraController = getCameraController();
        // The camera is reinitialized and reconfigured with the texture's current size and the
        // display rotation before the preview restarts, since edit mode stopped it.
        cameraController.initialize(
                requireContext(),
                getCameraType(),
                isCaptureEnabled(),
                hasRecorder()
        );
        final int displayRotation = requireActivity().getWindowManager().getDefaultDisplay().getRotation();
        cameraController.configure(
                mCameraView.getSurfaceTexture(),
                mCameraView.getWidth(),
                mCameraView.getHeight(),
                displayRotation,
                true);
        cameraController.startPreview();

        startCountDown(RETAKE_PREPARE_DURATION);
    }

    private void savePicture() {
        // Saving needs storage permission; when a request is started, this press is dropped and
        // must be repeated.
        if (!hasPermissionsOrRequest(SAVE_PERMISSIONS, true)) {
            return;
        }

        final Uri uri = mPhoto;
        if (uri == null) {
            return;
        }

        // The upload result comes back to mPictureObserver tagged as a save.
        mSelfieCamViewModel.requestUpload(PICTURE_TYPE_SAVE, this.mPhoto, this.mLastUsedSource);
    }

    /**
     * Scrolls by the snap helper's distance from the target to the center; a null distance means
     * there is nothing to scroll.
     */
    private void scrollToFilterPosition(View target, boolean smoothly) {
        final RecyclerView.LayoutManager layoutManager = mFiltersList.getLayoutManager();
        final int[] distanceToCenter = mSnapHelper.calculateDistanceToFinalSnap(layoutManager, target);
        if (distanceToCenter == null) {
            return;
        }

        if (smoothly) {
            mFiltersList.smoothScrollBy(distanceToCenter[0], distanceToCenter[1]);
        } else {
            mFiltersList.scrollBy(distanceToCenter[0], distanceToCenter[1]);
        }
    }

    private void sharePicture() {
        final Uri uri = mPhoto;
        if (uri == null) {
            return;
        }

        // The upload result comes back to mPictureObserver tagged as a share.
        mSelfieCamViewModel.requestUpload(PICTURE_TYPE_SHARE, this.mPhoto, this.mLastUsedSource);
    }

    private void startCountDown(final long remainingTime) {
        // Cancels any earlier timer or pending start so only one countdown runs.
        resetCountDown();

        mCountDownView.setVisibility(View.VISIBLE);
        // Ticks every 25 ms to update the text; if remainingTime is not positive, CountDownTimer
        // calls onFinish right away.
        mCountDownTimer = new CountDownTimer(remainingTime, COUNT_DOWN_INTERVAL) {
            @Override
            public void onFinish() {
                mCountDownView.setVisibility(View.GONE);
                // takePicture runs on the network executor and still skips when a photo is held.
                AppExecutors
                        .getInstance()
                        .getNetworkExecutor()
                        .execute(new Runnable() {
                            @Override
                            public void run() {
                                takePicture();
                            }
                        });
            }

            @Override
            public void onTick(long millisUntilFinished) {
                mCountDownView.setText(formatCountDownText(millisUntilFinished));
            }
        }.start();
    }

    private void startSelfieCam(final SelfieCam selfieCam, final long deadline) {
        // Stored first because forwarding and later steps read it.
        mSelfieCam = selfieCam;
        final Context context = requireContext();
        // The event name differs for demo tones, and the trigger is added as a parameter.
        final AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder(
                (getTone().isDemo() ? "selfie_cam_demo" : "selfie_cam")
        );
        builder.addParam("trigger", getTone().getTrigger());
        AnalyticsTracker.trackEvent(context, builder.build());

        if (mListener != null) {
            mListener.onSelfieCamStarted(getTone());
        }
        // Clears any countdown or pending start from an earlier selfie cam.
        resetCountDown();

        mTitleView.setText(selfieCam.getTitleText());

        final String bottomImageUrl = selfieCam.getBottomImageUrl();
        // An empty URL clears the bottom image; a positive resource id loads locally, otherwise
        // the URL is loaded.
        if (TextUtils.isEmpty(bottomImageUrl)) {
            mBottomImageView.setImageResource(0);
        } else {
            final int bottomImageResId = ClientImageCache.getResourceId(
                    requireContext(),
                    bottomImageUrl);
            if (bottomImageResId > 0) {
                mBottomImageView.setImageResource(bottomImageResId);
            } else {
                mBottomImageView.setImageURI(bottomImageUrl);
            }
        }

        getCameraController().startPreview();

        // The adapter is built here but attached only when the filters layout inflates; tapping a
        // filter centers it smoothly, and the scroll listener then selects it.
        mFiltersAdapter = new FilterAdapter(requireContext(), selfieCam, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFiltersList.getChildAdapterPosition(v);
                scrollToFilterPosition(v, true);
            }
        });

        // Example: deadline 13000 at time 10500 shows 2.5 at once; the text then stays until the
        // delay passes.
        final long remainingTime = deadline - System.currentTimeMillis();

        mCountDownView.setText(formatCountDownText(remainingTime));
        mCountDownView.setVisibility(View.VISIBLE);
        // After getDelay() ms the countdown starts with the remaining time recomputed, so the
        // delay does not push the capture past the deadline.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountDown(deadline - System.currentTimeMillis());
            }
        }, selfieCam.getDelay());
    }

    private void takePicture() {
        // Skips capture while a photo is held, so a late countdown cannot replace it.
        if (mPhoto == null) {
            getCameraController().takePicture(this);
        }
    }

    private void transitToEditMode() {
        // On a retake the filters layout already exists, so only the camera view is hidden and
        // edit mode remains.
        mCameraView.setVisibility(View.GONE);
        if (mFiltersLayout != null) {
            return;
        }

        final int titleHeight = mTitleView.getHeight();
        // Slides the camera layout up by the title height while the bottom image fades out in
        // parallel.
        mCameraLayout.animate()
                .translationY(-titleHeight)
                .setDuration(TRANSITION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animation can end after the fragment is detached; then no view is
                        // touched.
                        if (!isAdded()) {
                            return;
                        }

                        mBottomImageView.setVisibility(View.GONE);
                        mTitleView.setVisibility(View.GONE);
                        // The translation is reset once the title is gone from layout.
                        mCameraLayout.setTranslationY(0f);
                        inflateFiltersLayout();
                        mFiltersLayout
                                .animate()
                                .alpha(1f)
                                .setDuration(CUESelfieCamFragment.TRANSITION_DURATION)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The preview stops only after the filters are fully
                                        // visible.
                                        getCameraController().stopPreview();
                                    }
                                }).start();
                    }
                })
                .start();

        mBottomImageView.animate()
                .alpha(0f)
                .setDuration(TRANSITION_DURATION)
                .start();
    }

    /**
     * Endless carousel: a huge item count is mapped onto the filter list by modulo.
     */
    private static class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
        @Override
        public int getItemCount() {
            // Integer.MAX_VALUE positions, so scrolling practically never reaches an end.
            return Integer.MAX_VALUE;
        }

        @Override
        public void onBindViewHolder(final FilterViewHolder viewHolder, int position) {
            viewHolder.label.setText(getFilterName(position));
        }

        final Filter getFilter(int position) {
            // Assumes a non-empty list; position 5 with three filters gives index 2.
            return filters.get(position % filters.size());
        }

        /**
         * middle = 2147483647 / 2 = 1073741823. With three filters plus the no-filter entry (size
         * 4), 1073741823 % 4 = 3, so 1073741820 - 1 = 1073741819, which maps to index 3, the
         * no-filter entry. With three filters and no such entry the remainder is 0 and the start
         * maps to index 0.
         */
        final int getStartPosition() {
            final int middle = getItemCount() / 2;

            return middle - (middle % filters.size()) - (noFilterOption ? 1 : 0);
        }

        private final LayoutInflater inflater;
        private final View.OnClickListener clickListener;
        /**
         * When true the no-filter entry is last, and the start position lands on it.
         */
        private final boolean noFilterOption;
        private final List<Filter> filters;

        private FilterAdapter(Context context, SelfieCam selfieCam, View.OnClickListener listener) {
            inflater = LayoutInflater.from(context);
            clickListener = listener;
            noFilterOption = selfieCam.hasNoFilterOption();
            // A copy: the selfie cam's own list is unmodifiable.
            filters = new ArrayList<>(selfieCam.getFilters());

            if (noFilterOption) {
                // Appended to the copy, so the no-filter entry becomes the last filter and has a
                // null URL.
                filters.add(new Filter(
                        context.getString(StringIds.selfie_cam_no_filter), null)
                );
            }
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final View view = inflater.inflate(
                    LayoutIds.cue_li_selfie_cam_filter_text,
                    viewGroup,
                    false);
            // Each item shares the fragment's click listener, which centers the tapped view.
            view.setOnClickListener(clickListener);
            return new FilterViewHolder(view);
        }

        String getFilterName(int position) {
            return getFilter(position).getName();
        }

        static class FilterViewHolder extends RecyclerView.ViewHolder {
            private final TextView label;

            /*package*/
            FilterViewHolder(View itemView) {
                super(itemView);
                // The item layout's root is used directly as the label, so it must be a TextView.
                label = (TextView) itemView;
            }
        }
    }
}
