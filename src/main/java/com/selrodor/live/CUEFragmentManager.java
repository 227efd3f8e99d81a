/*
 * Decides, for each tone, whether to open a new screen, hand the tone to the current one, or drop
 * it. The current screen is found in the wrapped FragmentManager by the tag given at construction.
 * triggerTone returns a fragment only when the caller should show it, and null when the tone was
 * ignored or handled in place. triggerDemoTone maps demo-id tones to screens without looking at
 * the current one.
 */
package com.selrodor.live;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selrodor.live.fragments.BaseLightShowFragment;
import com.selrodor.live.fragments.CUEDemoListFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUESelfieCamFragment;
import com.selrodor.live.fragments.CUETriviaGameFragment;
import com.selrodor.live.fragments.CUETriviaInstructionsFragment;
import com.selrodor.live.fragments.CUEUpnFragment;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETriggerable;

@Keep
public class CUEFragmentManager {
    private static final String TAG = "CUEFragmentManager";
    private static final boolean DEBUG = false;

    private final String mFragmentTag;
    private final FragmentManager mFragmentManager;

    public CUEFragmentManager(FragmentManager fragmentManager, String fragmentTag) {
        mFragmentManager = fragmentManager;
        mFragmentTag = fragmentTag;
    }

    /**
     * Builds a fresh screen for trivia, selfie cam, light show or UPN, and null for any other
     * type. Trivia opens its instructions rather than the game, and a light show receives the tone
     * before it is shown.
     */
    @Nullable
    private Fragment triggerFragment(@NonNull CUETone tone) {
        switch (tone.getType()) {
            case CUETriggerable.TYPE_TRIVIA:
                return CUETriviaInstructionsFragment.newInstance(tone);

            case CUETriggerable.TYPE_SELFIECAM:
                return CUESelfieCamFragment.newInstance(tone);

            case CUETriggerable.TYPE_LIGHTSHOW:
                final BaseLightShowFragment show = CUELightShowFragment.newInstance();
                show.triggerTone(tone);
                return show;

            case CUETriggerable.TYPE_UPN:
                return CUEUpnFragment.newInstance(tone);

            default:
                return null;
        }
    }

    /**
     * Null unless the tone carries the demo id; unlike triggerFragment it has no UPN case and
     * builds a BaseLightShowFragment.
     */
    @Nullable
    public Fragment triggerDemoTone(CUETone tone) {
        if (tone.getId() != CUETone.DEMO_ID) {
            return null;
        }

        switch (tone.getType()) {
            case CUETriggerable.TYPE_TRIVIA:
                return CUETriviaInstructionsFragment.newInstance(tone);

            case CUETriggerable.TYPE_SELFIECAM:
                return CUESelfieCamFragment.newInstance(tone);

            case CUETriggerable.TYPE_LIGHTSHOW:
                final BaseLightShowFragment show = BaseLightShowFragment.newInstance();
                show.triggerTone(tone);
                return show;

            default:
                return null;
        }
    }

    /**
     * Checks run in order: an open selfie cam blocks everything, demo tones included; the ignore
     * id is dropped; demo ids reach only an open demo list, and the method still returns null for
     * them.
     */
    @Nullable
    public Fragment triggerTone(@NonNull CUETone tone) {
        final Fragment fragment = mFragmentManager.findFragmentByTag(mFragmentTag);

        // Don't interrupt the selfie cam
        if (fragment instanceof CUESelfieCamFragment) {
            return null;
        }

        if (tone.getId() == CUETone.IGNORE_ID) {
            return null;
        }

        // Handle demo tone ids
        if (tone.getId() == CUETone.DEMO_ID) {
            if (fragment instanceof CUEDemoListFragment) {
                final CUEDemoListFragment demoListFragment = (CUEDemoListFragment) fragment;
                demoListFragment.triggerTone(tone);
                return null;
            }
            return null;
        }

        // Trivia is not reopened while its game is on screen. Light show and live tones go to an
        // open light show; otherwise a light show tone opens one, while a live tone falls to
        // triggerFragment's default and yields null.
        switch (tone.getType()) {
            case CUETriggerable.TYPE_UNKNOWN:
                return null;

            case CUETriggerable.TYPE_TRIVIA:
                if (!(fragment instanceof CUETriviaGameFragment)) {
                    return triggerFragment(tone);
                }
                return null;

            case CUETriggerable.TYPE_LIGHTSHOW:
            case CUETriggerable.TYPE_LIVE:
                if (fragment instanceof CUELightShowFragment) {
                    ((CUELightShowFragment) fragment).triggerTone(tone);
                    return null;
                }
                return triggerFragment(tone);

            default:
                return triggerFragment(tone);
        }
    }
}
