/*
 * Hosts the CUE screens in one child container, where each screen replaces the last under a shared
 * tag. Once the activity is created it builds the controller, broadcast lifecycle and fragment
 * manager, and observes the same activity-scoped data and tone view models the controller uses.
 * Startup shows onboarding unless permissions were requested and granted before; otherwise the
 * light show starts. New data replays a one-shot deep-link trigger through the tone view model,
 * and each tone is routed through CUEFragmentManager to pick the next screen. Arguments take
 * precedence over the activity intent for the trigger, the API key and the navigation menu flag.
 */
package com.selrodor.live;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrodor.live.broadcast.CUEBroadcastLifecycle;
import com.selrodor.live.fragments.ActiveToneFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUEOnboardingFragment;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.media.PermissionState;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

@Keep
public class CUEFragment extends Fragment
        implements CUEPermissionController, CUEControllerHolder {
    private static final boolean DEBUG = false;
    /**
     * The navigation menu is on unless the arguments or intent turn it off.
     */
    private static final boolean DEFAULT_HAS_NAVIGATION_MENU = true;
    private static final String TAG = "CUEFragment";
    /**
     * Tag of the single child in the container; dispatchTriggerTone, requestPermissions and
     * CUEFragmentManager find the current screen by it.
     */
    private static final String MAIN_FRAGMENT_TAG = "cue-main";

    /**
     * Argument key for a deep link trigger.
     */
    public static final String ARG_CUE_TRIGGER = "arg:trigger";

    /**
     * Argument key for a custom API key.
     */
    public static final String ARG_CUE_API_KEY = "arg:api_key";

    private CUEFragmentManager mCUEFragmentManager;

    /**
     * Set in onActivityCreated, so the holder and permission methods depend on that having run.
     */
    private CUEController mCUEController;

    /**
     * Each non-null data value tries the deep link; the trigger is removed on first use, so later
     * updates find none.
     */
    private final Observer<CUEData> mCueDataObserver = new Observer<CUEData>() {
        @Override
        public void onChanged(@Nullable CUEData cueData) {
            if (cueData == null) {
                return;
            }
            triggerDeepLink();
        }
    };

    /**
     * Observed with the activity as owner, so tones can arrive while this fragment is detached;
     * triggerTone returns early when it is not added.
     */
    private final Observer<CUETone> mToneObserver = new Observer<CUETone>() {
        @Override
        public void onChanged(@Nullable CUETone cueTone) {
            if (cueTone == null) {
                return;
            }
            triggerTone(cueTone);
        }
    };

    private CUEBroadcastLifecycle mBroadcastLifecycle;
    private CUEToneViewModel mToneViewModel;

    /**
     * Reads the trigger once and removes it from wherever it was found, so the same deep link
     * fires only once. Arguments are checked by key, but the intent fallback runs whenever extras
     * exist and returns null if they lack the key.
     */
    @Nullable
    private String dumpDeepLinkTrigger() {
        // check arguments first
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(ARG_CUE_TRIGGER)) {
            final String trigger = arguments.getString(ARG_CUE_TRIGGER);
            arguments.remove(ARG_CUE_TRIGGER);
            return trigger;
        }

        // fall-back to activity intent
        final Bundle extras = requireActivity().getIntent().getExtras();
        if (extras != null) {
            final String trigger = extras.getString(ARG_CUE_TRIGGER);
            // getExtras() returns a copy: remove the trigger from the intent itself.
            requireActivity().getIntent().removeExtra(ARG_CUE_TRIGGER);
            return trigger;
        }

        return null;
    }

    /**
     * Same lookup order as the trigger, without removal, so the key can be read again; a key
     * present in the arguments wins even if its value is null.
     */
    @Nullable
    private String getApiKey() {
        // check arguments first
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(ARG_CUE_API_KEY)) {
            return arguments.getString(ARG_CUE_API_KEY);
        }

        // fall-back to activity intent
        final Bundle extras = requireActivity().getIntent().getExtras();
        if (extras != null) {
            return extras.getString(ARG_CUE_API_KEY);
        }

        return null;
    }

    /**
     * A flag in the arguments overrides the intent; with neither source holding it, the default
     * true is returned.
     */
    private boolean hasNavigationMenu() {
        // check arguments first
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("arg:enable_navigation_menu")) {
            return arguments.getBoolean("arg:enable_navigation_menu",
                    DEFAULT_HAS_NAVIGATION_MENU);
        }

        // fall-back to activity intent
        final Bundle extras = requireActivity().getIntent().getExtras();
        if (extras != null) {
            return extras.getBoolean("arg:enable_navigation_menu",
                    DEFAULT_HAS_NAVIGATION_MENU);
        }

        return DEFAULT_HAS_NAVIGATION_MENU;
    }

    private void triggerDeepLink() {
        final String trigger = dumpDeepLinkTrigger();
        // TextUtils.isEmpty is true for null as well, so a missing or empty trigger does nothing.
        if (TextUtils.isEmpty(trigger)) {
            return;
        }

        // Posted: this observer hears new data before the tone view model has mapped it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mToneViewModel.processTone(trigger);
            }
        });
    }

    /**
     * A tone passes three gates: a running active screen keeps it unless forced, a detached
     * fragment drops it, and CUEFragmentManager may handle it in place or reject it by returning
     * null. Only a returned fragment replaces the current screen.
     */
    private void triggerTone(@NonNull CUETone tone) {
        // skip the tone while the current fragment is still running
        if (dispatchTriggerTone(tone)) {
            return;
        }

        // only attached fragments can trigger tones
        if (!isAdded()) {
            return;
        }

        // if fragment manager returns null, then tone is rejected
        final Fragment fragment = mCUEFragmentManager.triggerTone(tone);
        if (fragment == null) {
            return;
        }

        // Tones of these three types switch screens with state loss allowed; every other type
        // passes false.
        final boolean allowStateLoss = (
                tone.getType() == CUETriggerable.TYPE_SELFIECAM
                        || tone.getType() == CUETriggerable.TYPE_UPN
                        || tone.getType() == CUETriggerable.TYPE_TRIVIA
        );

        // run fragment manager to schedule fragment shift
        switchFragment(fragment, allowStateLoss);
    }

    /**
     *
     * @param tone trigger for processing
     *
     * @return true if tone should not be dispatched for processing
     */
    protected boolean dispatchTriggerTone(@NonNull CUETone tone) {
        // Forced tones always go through. Otherwise a tone is held back only while the current
        // screen is an ActiveToneFragment reporting isRunning; any other screen, or none, lets it
        // through.
        if (tone.isForced()) {
            return false;
        }

        final Fragment fragment = getChildFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        if (fragment instanceof ActiveToneFragment) {
            final ActiveToneFragment activeFragment = (ActiveToneFragment) fragment;
            return activeFragment.isRunning();
        }

        return false;
    }

    /**
     * The controller, broadcast lifecycle and fragment manager are created before the observers
     * are attached, because the observer callbacks use them. Data is observed on the view
     * lifecycle, tones on the activity.
     */
    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = requireActivity();

        mBroadcastLifecycle = new CUEBroadcastLifecycle(activity.getApplicationContext());
        // The controller registers itself on the activity's lifecycle in its constructor;
        // getApiKey supplies the argument or intent key, or null.
        mCUEController = new CUEController(activity, this, getApiKey());
        mCUEFragmentManager = new CUEFragmentManager(getChildFragmentManager(), MAIN_FRAGMENT_TAG);

        // Same activity-scoped view models as CUEController's, so both see the same data and
        // trigger.
        final CUEDataViewModel dataViewModel = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        LiveDataUtils.reObserve(dataViewModel.getCueData(), getViewLifecycleOwner(), mCueDataObserver);

        final ViewModelProvider.Factory factory = new CUEViewModelFactory(dataViewModel);
        mToneViewModel = ViewModelProviders.of(activity, factory).get(CUEToneViewModel.class);
        LiveDataUtils.reObserve(mToneViewModel.getTrigger(), activity, mToneObserver);

        final PermissionState permissionState = PermissionState.create(requireContext());
        // Onboarding shows if permissions were never requested or are not granted.
        if (!permissionState.hasRequested() || !permissionState.isPermissionsGranted()) {
            switchFragment(CUEOnboardingFragment.newInstance(), false);
        } else {
            // Permissions were granted on an earlier launch: start as when onboarding ends.
            onEngineReady();
        }
    }

    @Nullable
    @CallSuper
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_main, container, false);
    }

    /**
     * Subclasses overriding this must call super, which starts broadcasts and shows the light
     * show; it is reached at startup with earlier grants and after onPermissionsAccepted.
     */
    @CallSuper
    public void onEngineReady() {
        mBroadcastLifecycle.start();
        switchFragment(CUELightShowFragment.newInstance());
    }

    /**
     * Moves past onboarding only when listening really starts; on false, the onboarding screen
     * stays.
     */
    @Override
    public void onPermissionsAccepted() {
        if (mCUEController.startListening()) {
            onEngineReady();
        }
    }

    /**
     * The permissions array is ignored; a request only shows onboarding, and only when onboarding
     * is not already the current screen.
     */
    @Override
    public void requestPermissions(String[] permissions) {
        // prevent consecutive onboarding screens
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        if (fragment instanceof CUEOnboardingFragment) {
            return;
        }

        switchFragment(CUEOnboardingFragment.newInstance(), false);
    }

    /**
     * Each holder method forwards to the controller created in onActivityCreated.
     */
    @Override
    public void setMode(@CUEController.Mode int mode) {
        mCUEController.setMode(mode);
    }

    @Override
    public void startToneListening() {
        mCUEController.startListening();
    }

    @Override
    public void stopToneListening() {
        mCUEController.stopListening();
    }

    /**
     * Replaces the main fragment.
     *
     * @param fragment Fragment which is about to replace the previous one.
     */
    public void switchFragment(@NonNull Fragment fragment) {
        switchFragment(fragment, false);
    }

    /**
     * Replaces the main fragment.
     *
     * @param fragment  Fragment which is about to replace the previous one.
     * @param stateLoss Set this to true to allow state loss.
     */
    public void switchFragment(@NonNull Fragment fragment, boolean stateLoss) {
        // The navigation flag is written into the incoming fragment's arguments, with a new bundle
        // if it had none, so every screen gets this fragment's setting.
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle(1);
        }

        final boolean hasNavigationMenu = hasNavigationMenu();
        arguments.putBoolean("arg:enable_navigation_menu", hasNavigationMenu);

        fragment.setArguments(arguments);
        // Replaced under the shared tag, so later lookups by MAIN_FRAGMENT_TAG find the new
        // screen.
        SupportFragmentUtils.replaceFragment(getChildFragmentManager(), IdResources.cue_fragment_container,
                fragment, MAIN_FRAGMENT_TAG, stateLoss);
    }
}
