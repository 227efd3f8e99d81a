/*
 * Shows a list of demo entries built from CUE data and runs a nested flow of child fragments on
 * top of it. Each data update builds a new DemoListAdapter. Tapping a row opens a
 * CUEDemoTriggerFragment in the cue_demo_flow container and adds it to the child back stack under
 * one shared tag. A back-stack listener hides the toolbar while any child fragment exists and
 * restarts tone listening once the stack empties. Permission and controller calls go to listeners
 * resolved in onAttach. triggerTone replaces the whole flow with the fragment that
 * CUEFragmentManager builds for a tone, so it needs onActivityCreated to have run first.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrodor.live.CUEController;
import com.selrodor.live.CUEControllerHolder;
import com.selrodor.live.CUEFragmentManager;
import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.IdResources;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.media.DemoItemBuilder;
import com.selrodor.live.utils.media.DemoItemBuilder.DemoItem;

import java.util.List;

@Keep
public class CUEDemoListFragment extends CUECameraFragment
        implements CUEDemoTriggerFragment.DemoLoadingListener, CUEPermissionController, CUEControllerHolder {

    private static final String TAG = CUEDemoListFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Serves as both the fragment tag in the flow container and the back-stack entry name. With
     * one name, triggerTone can pop every flow entry in a single call and isRunning can find
     * whichever page is showing.
     */
    private static final String DEMO_FLOW_TAG = "cue-demo";

    private RecyclerView mList;
    private View mToolbar;

    private DemoListAdapter mAdapter;

    private CUEPermissionController mPermissionController;
    private CUEControllerHolder mCueControllerHolder;

    private CUEFragmentManager mCUEFragmentManager;

    /**
     * The flow counts as started while the child manager holds any fragment at all; popping the
     * last flow entry empties it and ends the flow.
     */
    private boolean isFlowStarted() {
        return !getChildFragmentManager().getFragments().isEmpty();
    }

    @Keep
    public static CUEDemoListFragment newInstance() {
        return new CUEDemoListFragment();
    }

    /**
     * Replace swaps out whatever occupies the container, and every call adds one more entry under
     * the same name, so Back undoes one page at a time.
     */
    private void showFlowFragment(@NonNull Fragment fragment) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(IdResources.cue_demo_flow, fragment, DEMO_FLOW_TAG);
        fragmentTransaction.addToBackStack(DEMO_FLOW_TAG);
        fragmentTransaction.commit();
    }

    @Override
    public boolean isRunning() {
        // Only an ActiveToneFragment showing in the flow can report running; an empty flow or a
        // trigger page gives false.
        Fragment flowFragment = getChildFragmentManager().findFragmentByTag(DEMO_FLOW_TAG);
        if (flowFragment instanceof ActiveToneFragment) {
            return ((ActiveToneFragment) flowFragment).isRunning();
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wraps the child manager with the shared flow tag. triggerTone dereferences this field,
        // so a tone must not be triggered before this callback.
        mCUEFragmentManager = new CUEFragmentManager(getChildFragmentManager(), DEMO_FLOW_TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both are resolved once per attach; setMode, the tone-listening methods and the
        // permission methods below forward to them without null checks.
        mPermissionController = SupportFragmentUtils.getListener(this, CUEPermissionController.class);
        mCueControllerHolder = SupportFragmentUtils.getListener(this, CUEControllerHolder.class);

        // Runs after every child back-stack change. Example: opening a trigger page makes the
        // stack non-empty, so the toolbar is set GONE; backing out until nothing is left sets it
        // VISIBLE and starts tone listening again. It reads mToolbar, so the view must exist
        // whenever the stack changes.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean flowStarted = isFlowStarted();
                mToolbar.setVisibility(flowStarted ? View.GONE : View.VISIBLE);

                if (!flowStarted) {
                    startToneListening();
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while a flow is shown; with no child fragments it returns false
        // and the caller handles the press. Otherwise the result comes from SupportFragmentUtils,
        // called with this fragment's own manager.
        boolean consumed = isFlowStarted();

        if (consumed) {
            consumed = SupportFragmentUtils.handleBackPress(requireFragmentManager());
        }

        return consumed;
    }

    @Override
    protected void onCUEDataUpdate(@NonNull CUEData cueData) {
        // Each update rebuilds the adapter and layout manager, which replaces the previous list
        // contents completely.
        List<DemoItem> demoItems = DemoItemBuilder.createDemoItems(cueData);
        mAdapter = new DemoListAdapter(requireContext(), demoItems, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is resolved from the tapped row at click time, and mAdapter is read
                // then too, so the click follows the latest adapter rather than the one in use
                // when the row was created.
                int position = mList.getChildAdapterPosition(v);
                CUEDemoTriggerFragment demoTriggerFragment = CUEDemoTriggerFragment.newInstance(mAdapter.getItem(position).getType());
                showFlowFragment(demoTriggerFragment);
            }
        });

        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        mList.setLayoutManager(itemLayoutManager);
        mList.setAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.cue_fragment_demo_list, container, false);
        mList = rootView.findViewById(IdResources.cue_demo_list);
        mToolbar = rootView.findViewById(IdResources.app_bar_container);
        return rootView;
    }

    @Override
    public void onPermissionsAccepted() {
        mPermissionController.onPermissionsAccepted();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Puts the shared controller into demo mode every time this fragment starts.
        setMode(CUEController.MODE_DEMO);
    }

    @Override
    public void requestPermissions(String[] permissions) {
        mPermissionController.requestPermissions(permissions);
    }

    @Override
    public void setMode(int mode) {
        mCueControllerHolder.setMode(mode);
    }

    @Override
    public void startToneListening() {
        mCueControllerHolder.startToneListening();
    }

    @Override
    public void stopToneListening() {
        mCueControllerHolder.stopToneListening();
    }

    @Override
    protected int getCameraType() {
        return Integer.MIN_VALUE;
    }

    @Override
    public void onDemoLoadingFinished(String uri) {
    }

    /**
     * Pops every entry named DEMO_FLOW_TAG, the first one included, so earlier flow pages are
     * cleared. The tone fragment is then committed as the only entry. Both operations are queued
     * on the child manager in this order.
     */
    public void triggerTone(CUETone tone) {
        getChildFragmentManager().popBackStack(DEMO_FLOW_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFlowFragment(mCUEFragmentManager.triggerDemoTone(tone));
    }

    /**
     * One click listener, supplied by the fragment, is shared by all rows. It is attached once
     * when a row view is created, so recycled rows keep it through rebinding.
     */
    private static class DemoListAdapter extends RecyclerView.Adapter<DemoListAdapter.DemoItemViewHolder> {

        private final LayoutInflater inflater;
        private final View.OnClickListener clickListener;

        private final List<DemoItem> items;

        private DemoListAdapter(@NonNull Context context, @NonNull List<DemoItem> items, View.OnClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            this.clickListener = clickListener;
            this.items = items;
        }

        DemoItem getItem(int position) {
            return items.get(position);
        }

        @NonNull
        @Override
        public DemoItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(LayoutIds.cue_li_demo_item, parent, false);
            rootView.setOnClickListener(clickListener);
            return new DemoItemViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull DemoItemViewHolder holder, int position) {
            // Items carry resource ids rather than text: a title, a subtitle, an icon and a player
            // icon, each applied straight to its view.
            DemoItem item = items.get(position);

            holder.titleView.setText(item.getTitleRes());
            holder.descriptionView.setText(item.getSubtitleRes());
            holder.iconView.setImageResource(item.getIconRes());
            holder.personsView.setImageResource(item.getPlayerIconRes());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the four child views once per inflated row, so binding does no view searches.
         */
        private static class DemoItemViewHolder extends RecyclerView.ViewHolder {

            private final TextView titleView;
            private final TextView descriptionView;
            private final ImageView iconView;
            private final ImageView personsView;

            DemoItemViewHolder(@NonNull View itemView) {
                super(itemView);

                titleView = itemView.findViewById(IdResources.cue_demo_item_title);
                descriptionView = itemView.findViewById(IdResources.cue_demo_item_description);
                iconView = itemView.findViewById(IdResources.cue_demo_item_icon);
                personsView = itemView.findViewById(IdResources.cue_demo_item_persons);
            }
        }
    }

}
