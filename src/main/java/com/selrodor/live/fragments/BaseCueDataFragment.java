/*
 * Base for fragments that show CUE data from the activity-scoped CUEDataViewModel. On attach it
 * keeps a reference to the host activity, saves its requested orientation and locks the screen to
 * portrait; on detach it restores that orientation. Once the view exists it installs the toolbar,
 * and it shows the up button only when the navigation-menu argument is set. The data observer
 * passes non-null data to onCUEDataUpdate and shows a generic snackbar for null. Subclasses
 * override getTitle, onCUEDataUpdate, prepareActionBar or onBackPressed.
 */
package com.selrodor.live.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.selrodor.live.DrawableIds;
import com.selrodor.live.IdResources;
import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;

/**
 * Base adapter for Fragment that is dealing with CueData
 * Set mActivity field to null on detach, should be done by this class
 */
public abstract class BaseCueDataFragment extends Fragment implements BackPressListener {


    private static final String TAG = "CUEDataFragment";

    private static final boolean DEBUG = false;

    //Boolean argument set to true if the fragment has a navigation menu
    public static final String ARG_CUE_ENABLE_NAVIGATION_MENU = "arg:enable_navigation_menu";

    /**
     * Non-null only between onAttach and onDetach; initToolbar and onResume dereference it, so
     * they rely on the fragment being attached.
     */
    private AppCompatActivity mActivity;

    //the current requestedOrientation so we can restore it as needed
    private int mRequestedOrientation;

    /**
     * Returns silently when there is no view yet or any more, because a snackbar needs a view to
     * anchor to.
     */
    protected void displayErrorMessage(String message) {
        final View view = getView();
        if(view == null) {
            return;
        }

        Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                .show();
    }

    protected void displayGenericErrorMessage() {
        displayErrorMessage(getString(StringIds.cue_generic_error_message));
    }

    //region Title
    @StringRes
    protected int getTitle() {
        return StringIds.cue_app_name;
    }
    //endregion

    //region Bundle
    protected boolean hasNavigationMenu() {
        Bundle arguments = getArguments();
        // False when there are no arguments or the flag is absent.
        return arguments != null && arguments.getBoolean(ARG_CUE_ENABLE_NAVIGATION_MENU, false);
    }
    //endregion

    //region Toolbar
    protected void initToolbar(@NonNull View root) {
        final Toolbar toolbar = root.findViewById(IdResources.toolbar);
        mActivity.setSupportActionBar(toolbar);

        // Without the navigation flag the toolbar is hidden and prepareActionBar is never called.
        if(!hasNavigationMenu()) {
            if(toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            return;
        }

        final ActionBar actionBar = mActivity.getSupportActionBar();
        if(actionBar != null) {
            prepareActionBar(actionBar);
        }
    }
    //endregion

    //region Observers
    private final Observer<Boolean> mDownloadDataObserver = LiveDataUtils.createDumbObserver();

    /**
     * Null data is treated as a failed load rather than an empty result.
     */
    private final Observer<CUEData> mCueDataObserver = new Observer<CUEData>() {
        @Override
        public void onChanged(CUEData cueData) {
            if(cueData != null) {
                onCUEDataUpdate(cueData);
            } else {
                displayGenericErrorMessage();
            }
        }
    };

    protected void onCUEDataUpdate(CUEData cueData) {
        //Does nothing by default
    }
    //endregion

    //region Lifecycle
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is taken from the activity, so every fragment in the same activity shares
        // one instance and its data.
        final CUEDataViewModel viewModel = ViewModelProviders.of(requireActivity()).get(CUEDataViewModel.class);

        // Both observers are fields, so the same instances are passed each time the activity is
        // created again.
        LiveDataUtils.reObserve(viewModel.getDownloadDataResult(), getViewLifecycleOwner(), mDownloadDataObserver);
        LiveDataUtils.reObserve(viewModel.getCueData(), getViewLifecycleOwner(), mCueDataObserver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is an AppCompatActivity; any other host makes this cast throw
        // ClassCastException.
        mActivity = (AppCompatActivity)context;

        //Save the current requestedOrientation
        mRequestedOrientation = mActivity.getRequestedOrientation();
        //Then lock to portrait
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDetach() {
        //restore the requested orientation
        mActivity.setRequestedOrientation(mRequestedOrientation);
        // The orientation has to be restored before the reference is cleared, since the restore
        // needs the activity.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a subclass that overrides getTitle sees its title applied each
        // time it comes back to the foreground.
        final ActionBar actionBar = mActivity.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(getTitle());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onAttach runs before onViewCreated, so mActivity is already set when the toolbar is
        // installed.
        initToolbar(view);
    }
    //endregion

    //region ActionBar
    protected void prepareActionBar(ActionBar actionBar) {
        // Shows the up button but draws it with the menu drawable, and hides the home icon.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeAsUpIndicator(DrawableIds.cue_menu);
    }
    //endregion

    @Override
    public boolean onBackPressed() {
        // By default the fragment does not take the back press.
        return false;
    }
}
