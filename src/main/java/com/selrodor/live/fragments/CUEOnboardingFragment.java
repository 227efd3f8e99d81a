/*
 * Runs the onboarding pages from the permissions still missing at attach time, one child page at a
 * time in a single container. mPages is built in onAttach and mPosition tracks the page on screen.
 * Submit, skip and the permission result each advance to the next position, and running past the
 * end notifies the host. The position is kept in saved state across recreation.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.IdResources;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.media.PermissionState;

/**
 * Onboarding: one OnboardingPageFragment per permission group of PermissionState. Each submit
 * requests that page's permissions, a skip records them as skipped, and after the last page the
 * host's CUEPermissionController hears onPermissionsAccepted().
 */
@Keep
public class CUEOnboardingFragment extends Fragment
        implements OnboardingPageFragment.OnboardingListener {

    /**
     * Only results with this code advance the pages; results with any other code are ignored.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    private static final String STATE_POSITION = "state:position";

    private PermissionState mPermissionState;
    /**
     * Rebuilt on each attach from the permissions missing at that moment.
     */
    private PermissionState.PermissionArgs[] mPages;
    /**
     * Index into mPages of the page on screen. It is set by showPage for a real page and by the
     * restore in onViewCreated.
     */
    private int mPosition;

    @Keep
    public static CUEOnboardingFragment newInstance() {
        return new CUEOnboardingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPermissionState = PermissionState.create(context);
        mPages = mPermissionState.groupPermissions(mPermissionState.getMissingPermissions(context));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_onboarding, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored page is put back by the child fragment manager.
        if (savedInstanceState != null) {
            // The restored index makes the next advance go to the page after the one that was
            // showing.
            mPosition = savedInstanceState.getInt(STATE_POSITION);
            return;
        }
        showPage(0);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mPosition);
    }

    @Override
    public void onPageSubmitClick(String[] permissions, int position) {
        // "event" is no system permission: it just moves on.
        if (PermissionState.ALWAYS_GRANTED.contains(permissions[0])) {
            showPage(position + 1);
            return;
        }

        // This runs before the check, so the request is recorded even when every permission of the
        // page is already granted.
        mPermissionState.setRequested();
        final String[] ungranted = SupportFragmentUtils.checkPermissions(requireContext(), permissions);
        // When checkPermissions returns null the page advances without a dialog; otherwise only
        // the returned permissions are requested.
        if (ungranted == null) {
            showPage(position + 1);
            return;
        }
        // The request goes through this fragment, so the answer comes back to its
        // onRequestPermissionsResult.
        requestPermissions(ungranted, REQUEST_PERMISSIONS);
    }

    @Override
    public void onPageSkipClick(String[] permissions, int position) {
        // The page's permissions are recorded as skipped and never requested.
        mPermissionState.setSkippedPermissions(permissions);
        showPage(position + 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // This advances from mPosition whatever grantResults hold, so a denied permission
            // still moves on.
            showPage(mPosition + 1);
        }
    }

    /**
     * Shows the page at the position, or ends onboarding after the last one.
     */
    private void showPage(int position) {
        // This also covers an empty mPages, where showPage(0) from onViewCreated reports
        // acceptance at once. With 3 pages, position 3 ends onboarding.
        if (position >= mPages.length) {
            SupportFragmentUtils.getListener(this, CUEPermissionController.class)
                    .onPermissionsAccepted();
            return;
        }

        // mPosition is set only for a real page, so on the end path it keeps the last page's
        // index.
        mPosition = position;
        getChildFragmentManager().beginTransaction()
                .replace(IdResources.cue_onboarding_pages,
                        OnboardingPageFragment.newInstance(mPages[position], position, mPages.length))
                .commit();
    }
}
