/*
 * Static helpers shared by fragments. They find a callback interface on the parent fragment or
 * host activity, route back presses into visible child fragments, toggle the action bar, replace
 * fragments and list permissions not yet granted. Each works only through the FragmentManager,
 * fragment or context passed in, so no state is kept.
 */
package com.selrodor.live.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.selrodor.live.fragments.BackPressListener;

import java.util.ArrayList;
import java.util.List;

@Keep

public class SupportFragmentUtils {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private SupportFragmentUtils() {
    }

    @Keep
    public static <T> T getListener(Fragment fragment, Class<T> clazz) {
        // Same lookup as getOptionalListener, but a missing implementation is treated as an error
        // and throws.
        T t = getOptionalListener(fragment, clazz);
        if (t != null) {
            return t;
        }
        throw new RuntimeException("Activity must implement the interface");
    }

    @Keep
    @Nullable
    public static <T> T getOptionalListener(Fragment fragment, Class<T> clazz) {
        // The parent fragment wins over the activity when both implement the interface;
        // requireActivity throws if the fragment is not attached.
        if ((fragment.getParentFragment() != null) && (clazz.isInstance(fragment.getParentFragment()))) {
            return (T) fragment.getParentFragment();
        } else if (clazz.isInstance(fragment.requireActivity())) {
            return (T) fragment.requireActivity();
        }
        return null;
    }

    @Keep
    public static boolean handleBackPress(FragmentManager fragmentManager) {
        // The first visible fragment that consumes the press stops the search; false means no
        // visible fragment handled it.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.isVisible()) {
                // Let the topmost child fragment handle the back press first
                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                int childCount = childFragmentManager.getFragments().size();
                if (childCount > 0) {
                    // Only the last child is asked; if it declines, the child back stack is popped
                    // instead.
                    Fragment child = childFragmentManager.getFragments().get((childCount - 1));
                    if (child instanceof BackPressListener) {
                        if (((BackPressListener) child).onBackPressed()) {
                            return true;
                        }
                    }
                }

                // Popping a child back stack counts as handling the press, even when no listener
                // consumed it.
                if (childFragmentManager.getBackStackEntryCount() > 0) {
                    childFragmentManager.popBackStack();
                    return true;
                }
            }
        }
        return false;
    }

    @Keep
    public static void setActionBarVisible(Fragment fragment, boolean visible) {
        // A fragment that is not attached has no activity to read the action bar from.
        if (!fragment.isAdded()) {
            return;
        }
        // The host must be an AppCompatActivity; any other activity causes a ClassCastException
        // here.
        ActionBar actionBar = ((AppCompatActivity) fragment.getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }

        }
    }

    @Keep
    public static void replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragmentToReplace, String tag, boolean showsBackButton) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragmentToReplace, tag);
        if (showsBackButton) {
            // Only when showsBackButton is true can the back button undo the replacement.
            fragmentTransaction.addToBackStack(tag);
        }
        // commit schedules the transaction asynchronously, and throws if called after the activity
        // state has been saved.
        fragmentTransaction.commit();
    }

    @Keep
    public static String[] checkPermissions(Context context, String[] permissionList) {
        List<String> ungrantedList = new ArrayList<>(permissionList.length);
        for (String permission : permissionList) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedList.add(permission);
            }
        }

        if (ungrantedList.isEmpty()) {
            return null;
        } else {
            String[] permissions = new String[ungrantedList.size()];
            ungrantedList.toArray(permissions);
            return permissions;
        }
    }
}
