/*
 * Help screen that lists FAQs from CUE data and offers a button to email support. onCreateView
 * finds the list and the button and gives the list a vertical layout manager. Each data update
 * localizes the FAQs, installs a new FaqAdapter and rebinds the button to an address chosen from
 * the data email and a resource default. Tapping a FAQ row switches its body between one line and
 * full text.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrodor.live.DrawableIds;
import com.selrodor.live.IdResources;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEFaq;
import com.selrodor.live.utils.ValueUtils;
import com.selrodor.live.utils.media.CUEDataRepository;
import com.selrodor.live.utils.media.FaqUtils;

@Keep
public class CUEHelpFragment extends BaseCueDataFragment {

    @Keep
    public static CUEHelpFragment newInstance() {
        return new CUEHelpFragment();
    }

    private RecyclerView mRecyclerView;
    private View mHelpMoreButton;

    @Override
    protected int getTitle() {
        return StringIds.fragment_title_help;
    }

    @Override
    protected void onCUEDataUpdate(@NonNull CUEData cueData) {
        // Resource default for the address, passed to firstNonEmpty along with the address in the
        // data.
        String defaultEmail = getString(StringIds.cue_support_email);

        CUEFaq[] faqs = FaqUtils.localizeFaqs(requireContext(), cueData.getFaqs());
        // The chosen address is captured as final, so the click listener sends to the value picked
        // during this update.
        final String email = ValueUtils.firstNonEmpty(cueData.getEmail(), defaultEmail);

        // Each update replaces the adapter, and its inflater uses the list's own context.
        mRecyclerView.setAdapter(new FaqAdapter(mRecyclerView.getContext(), faqs));
        mHelpMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CUEDataRepository.sendEmail(requireContext(), email);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.cue_fragment_help, container, false);
        mHelpMoreButton = rootView.findViewById(IdResources.cue_help_more_button);
        mRecyclerView = rootView.findViewById(IdResources.cue_help_list);

        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(itemLayoutManager);

        return rootView;
    }

    @Override
    protected void prepareActionBar(@NonNull ActionBar supportActionBar) {
        super.prepareActionBar(supportActionBar);
        // Runs after the base setup so this menu drawable replaces the default up indicator.
        supportActionBar.setHomeAsUpIndicator(DrawableIds.cue_menu_dark);
    }

    private static class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

        private final LayoutInflater inflater;
        private final CUEFaq[] faqs;

        FaqAdapter(@NonNull Context context, @NonNull CUEFaq[] faqs) {
            inflater = LayoutInflater.from(context);
            this.faqs = faqs;
        }

        @NonNull
        @Override
        public FaqViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(LayoutIds.cue_li_faq, parent, false);
            final FaqViewHolder holder = new FaqViewHolder(rootView);
            // One listener per created holder, capturing that holder, so a tap acts on whichever
            // FAQ the holder is currently bound to.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.updateSingleLine();
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull FaqViewHolder holder, int position) {
            CUEFaq faq = faqs[position];
            holder.titleView.setText(faq.getTitle());
            holder.bodyView.setText(faq.getBody());
        }

        @Override
        public int getItemCount() {
            return faqs.length;
        }

        class FaqViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView bodyView;

            FaqViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(IdResources.cue_li_help_title);
                bodyView = itemView.findViewById(IdResources.cue_li_help_body);
            }

            void updateSingleLine() {
                // Example: a body showing 3 lines gives true and collapses to one line; on the
                // next tap it reports 1 line, gives false and wraps in full again.
                bodyView.setSingleLine(bodyView.getLineCount() > 1);
            }
        }

    }

}
