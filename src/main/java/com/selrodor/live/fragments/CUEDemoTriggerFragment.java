/*
 * Shows one demo page. When CUE data arrives it asks a shared CUEDemoViewModel for a trigger
 * matching the demo type stored in its arguments. Meanwhile it loops a loading animation. The
 * observer stores the returned URI and plays the animation's closing frames; when the animation
 * ends, the button is enabled only if a URI exists. Tapping the button notifies the parent
 * listener, queues the trigger on CUEEngine after saving the volume, and disables the button for a
 * short delay. onStart enables engine transmitting; onStop restores the saved volume and disables
 * transmitting.
 */
package com.selrodor.live.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.IdResources;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.RawIds;
import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.media.VolumeUtils;
import com.selrodor.live.viewmodel.CUEDemoViewModel;

@Keep
public class CUEDemoTriggerFragment extends CUECameraFragment {

    private static final String BUNDLE_ARG_DEMO_TYPE = "cue:demo_type";
    /**
     * Delay in milliseconds before the submit button is enabled again after a tap: 1500 ms is 1.5
     * s.
     */
    private static final long BUTTON_DISABLED_DELAY = 1500;

    private DemoLoadingListener mListener;

    @Keep
    static CUEDemoTriggerFragment newInstance(int type) {
        CUEDemoTriggerFragment fragment = new CUEDemoTriggerFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt(BUNDLE_ARG_DEMO_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private LottieAnimationView mIconImage;
    private TextView mDemoTitle, mDemoDescription;
    private View mDemoSubmitButton;

    private String mTriggerUri;
    private CUEDemoViewModel mViewModel;

    /**
     * Posted on the main-looper handler after each tap, so the button is re-enabled on the UI
     * thread.
     */
    private final Runnable mEnableDemoButton = new Runnable() {
        @Override
        public void run() {
            mDemoSubmitButton.setEnabled(true);
        }
    };

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Null means no volume is saved. It is set on the first play and cleared in onStop, so
     * repeated taps keep the level from before the first one.
     */
    private Integer mPreviousVolume = null;

    @Override
    protected int getCameraType() {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    /**
     * The volume is saved before the first queuing, so onStop can restore the level the user had;
     * nothing happens once the fragment is detached.
     */
    private synchronized void playDemoTrack(String trackUri) {
        if (!isAdded()) {
            return;
        }

        // Normalization runs on every play, but only the value returned by the first call is
        // stored.
        final int previousVolume = VolumeUtils.normalizeVolume(requireContext());
        if (null == mPreviousVolume) {
            mPreviousVolume = previousVolume;
        }

        // Queues the trigger on the engine singleton, whose transmitting was enabled in onStart.
        CUEEngine.getInstance().queueTrigger(trackUri);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The model is scoped to the activity, so other fragments of that activity share it and
        // its result. Observing through the view lifecycle owner ties result delivery to this
        // page's view.
        mViewModel = ViewModelProviders.of(requireActivity()).get(CUEDemoViewModel.class);
        LiveDataUtils.reObserve(mViewModel.getDemoResult(), getViewLifecycleOwner(), mTriggerObserver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = SupportFragmentUtils.getListener(this, DemoLoadingListener.class);
    }

    @Override
    protected void onCUEDataUpdate(@NonNull CUEData cueData) {
        // Reads the type stored by newInstance; getArguments() returns a bundle only when the
        // fragment was created that way.
        int demoType = getArguments().getInt(BUNDLE_ARG_DEMO_TYPE);
        mViewModel.requestDemo(cueData, demoType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_demo_page, container, false);
    }

    @Override
    public void onDetach() {
        // Drops the reference to the parent once detached.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        CUEEngine.getInstance().setTransmittingEnabled(true);
    }

    @Override
    public void onStop() {
        // Restores the volume only if a play saved one, then clears it so the next visit saves a
        // fresh level.
        if (null != mPreviousVolume) {
            VolumeUtils.restoreVolume(requireContext(), mPreviousVolume);
            mPreviousVolume = null;
        }

        CUEEngine.getInstance().setTransmittingEnabled(false);
        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIconImage = view.findViewById(IdResources.cue_demo_image);
        // The loading animation is set every time, before the code checks whether a trigger URI is
        // already known.
        mIconImage.setAnimation(RawIds.cue_demo_loading);

        if (null == mTriggerUri) {
            // Until the trigger is ready, only the loading frames are played.
            mIconImage.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    // Checked again here because the result can arrive before the composition
                    // finishes loading; in that case no cap is applied. Otherwise playback stops
                    // at frame 120.
                    if (null == mTriggerUri) {
                        mIconImage.setMaxFrame(120);
                    }
                }
            });
        }

        // Moves the page to its ready state once the animation stops. The ready texts are set in
        // every case, but the button is enabled only when a URI was received.
        mIconImage.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDemoSubmitButton.setEnabled(null != mTriggerUri);
                mDemoTitle.setText(StringIds.cue_demo_ready);
                mDemoDescription.setText(StringIds.cue_demo_ready_description);
            }
        });

        // The listeners above read these views only when they fire, so assigning them after the
        // listeners are added is enough.
        mDemoTitle = view.findViewById(IdResources.cue_demo_title);
        mDemoTitle.setText(StringIds.cue_demo_loading);

        mDemoDescription = view.findViewById(IdResources.cue_demo_description);
        mDemoDescription.setText(StringIds.cue_demo_loading_description);

        mDemoSubmitButton = view.findViewById(IdResources.cue_demo_submit);
        // Starts disabled; only the animation-end listener enables it.
        mDemoSubmitButton.setEnabled(false);
        mDemoSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order per tap: notify the parent, disable the button, play the trigger, then
                // schedule re-enabling 1500 ms later.
                mListener.onDemoLoadingFinished(mTriggerUri);
                mDemoSubmitButton.setEnabled(false);
                playDemoTrack(mTriggerUri);

                mUiHandler.postDelayed(mEnableDemoButton, BUTTON_DISABLED_DELAY);
            }
        });
    }

    private final Observer<String> mTriggerObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String result) {
            // A null result counts as failure. The field is still overwritten with null, so the
            // end listener keeps the button disabled.
            boolean success = null != result;
            mTriggerUri = result;

            if (success) {
                // Example: the loading animation is capped at frame 120. On success it is stopped,
                // set to play once, restricted to frames 120–180 and restarted, so it reaches its
                // end and shows the ready state.
                mIconImage.cancelAnimation();
                mIconImage.setRepeatCount(0);
                mIconImage.setMinAndMaxFrame(120, 180);
                mIconImage.playAnimation();
            }
        }
    };

    /**
     * Implemented by a parent found in onAttach; it receives the current trigger URI on each tap
     * of the submit button.
     */
    interface DemoLoadingListener {
        void onDemoLoadingFinished(String uri);
    }

}
