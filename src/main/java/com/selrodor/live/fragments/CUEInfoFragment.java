/*
 * Info screen that fills a fixed set of labels from CUE data, each falling back to a string
 * resource. onCreateView finds the views, enables link taps in the disclaimer and wires two
 * buttons. The email button sends to whatever text its label shows. The fomo button opens mLinkUrl
 * with ACTION_VIEW. onCUEDataUpdate sets every label and stores the URL, so the two buttons act on
 * the latest data without being rewired.
 */
package com.selrodor.live.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrodor.live.IdResources;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.ValueUtils;
import com.selrodor.live.utils.media.CUEDataRepository;

@Keep
public class CUEInfoFragment extends BaseCueDataFragment {

    @Keep
    public static CUEInfoFragment newInstance() {
        return new CUEInfoFragment();
    }

    /**
     * All of these are assigned in onCreateView; onCUEDataUpdate writes to them, so data updates
     * need the view to exist.
     */
    private TextView mTitleLabel, mSubtitleLabel, mEmailLabel, mFomoLabel, mFomoButton, mDisclaimerLabel,
            mFooterTitleLeft, mFooterTitleCenter, mFooterTitleRight, mFooterBodyLeft,
            mFooterBodyCenter, mFooterBodyRight, mBodyText;

    /**
     * Never shown on screen; it is read only when the fomo button is tapped, so the value at tap
     * time is the one opened.
     */
    private String mLinkUrl;

    @Override
    protected int getTitle() {
        return StringIds.fragment_title_info;
    }

    @Override
    protected void onCUEDataUpdate(@NonNull CUEData cueData) {

        // Defaults are read from resources on each update and pair up one-to-one with the data
        // getters below.
        String initialTitle = getString(StringIds.kTITLE_INITIAL_VALUE);
        String initialSubtitle = getString(StringIds.kSUBTITLE_INITIAL_VALUE);
        String initialBody = getString(StringIds.kBODY_INITIAL_VALUE);
        String initialEmail = getString(StringIds.cue_support_email);
        String initialFomo = getString(StringIds.kFOMO_INITIAL_VALUE);
        String initialFomoButton = getString(StringIds.kFOMOBUTTON_INITIAL_VALUE);
        final String initialDisclamer = getString(StringIds.kDISCLAIMER_INITIAL_VALUE);
        String initialFooterTitleLeft = getString(StringIds.kFOOTERTITLELEFT_INITIAL_VALUE);
        String initialFooterTitleCenter = getString(StringIds.kFOOTERTITLECENTER_INITIAL_VALUE);
        String initialFooterTitleRight = getString(StringIds.kFOOTERTITLERIGHT_INITIAL_VALUE);
        String initialFooterBodyLeft = getString(StringIds.kFOOTERBODYLEFT_INITIAL_VALUE);
        String initialFooterBodyCenter = getString(StringIds.kFOOTERBODYCENTER_INITIAL_VALUE);
        String initialFooterBodyRight = getString(StringIds.kFOOTERBODYRIGHT_INITIAL_VALUE);
        String initialUrl = getString(StringIds.kLINKURL_INITIAL_VALUE);

        // Each field falls back on its own, so data may override some labels and leave others at
        // their resource values.
        mTitleLabel.setText(ValueUtils.firstNonEmpty(cueData.getTitle(), initialTitle));
        mSubtitleLabel.setText(ValueUtils.firstNonEmpty(cueData.getSubtitle(), initialSubtitle));
        mBodyText.setText(ValueUtils.firstNonEmpty(cueData.getBody(), initialBody));
        mEmailLabel.setText(ValueUtils.firstNonEmpty(cueData.getEmail(), initialEmail));
        mFomoLabel.setText(ValueUtils.firstNonEmpty(cueData.getFomo(), initialFomo));
        mFomoButton.setText(ValueUtils.firstNonEmpty(cueData.getFomoButton(), initialFomoButton));
        mDisclaimerLabel.setText(ValueUtils.firstNonEmpty(cueData.getDisclaimer(), initialDisclamer));
        mFooterTitleLeft.setText(ValueUtils.firstNonEmpty(cueData.getFooterLeftTitle(), initialFooterTitleLeft));
        mFooterTitleCenter.setText(ValueUtils.firstNonEmpty(cueData.getFooterCenterTitle(), initialFooterTitleCenter));
        mFooterTitleRight.setText(ValueUtils.firstNonEmpty(cueData.getFooterRightTitle(), initialFooterTitleRight));
        mFooterBodyLeft.setText(ValueUtils.firstNonEmpty(cueData.getFooterLeftBody(), initialFooterBodyLeft));
        mFooterBodyCenter.setText(ValueUtils.firstNonEmpty(cueData.getFooterCenterBody(), initialFooterBodyCenter));
        mFooterBodyRight.setText(ValueUtils.firstNonEmpty(cueData.getFooterRightBody(), initialFooterBodyRight));


        // Replaces whatever value onCreateView set, so the latest data decides where the fomo
        // button leads.
        mLinkUrl = ValueUtils.firstNonEmpty(cueData.getLinkUrl(), initialUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.cue_fragment_info, container, false);

        mTitleLabel = rootView.findViewById(IdResources.cueinfo_titleTV);
        mSubtitleLabel = rootView.findViewById(IdResources.cueinfo_subtitleTV);
        mBodyText = rootView.findViewById(IdResources.cueinfo_bodyTV);
        mEmailLabel = rootView.findViewById(IdResources.cueinfo_emailButton);
        mFomoLabel = rootView.findViewById(IdResources.cueinfo_fomoTV);
        mFomoButton = rootView.findViewById(IdResources.cueinfo_fomoButton);
        mDisclaimerLabel = rootView.findViewById(IdResources.cueinfo_disclaimerTV);
        mFooterTitleLeft = rootView.findViewById(IdResources.cueinfo_footerTitleLeftTV);
        mFooterTitleCenter = rootView.findViewById(IdResources.cueinfo_footerTitleCenterTV);
        mFooterTitleRight = rootView.findViewById(IdResources.cueinfo_footerTitleRightTV);
        mFooterBodyLeft = rootView.findViewById(IdResources.cueinfo_footerBodyLeftTV);
        mFooterBodyCenter = rootView.findViewById(IdResources.cueinfo_footerBodyCenterTV);
        mFooterBodyRight = rootView.findViewById(IdResources.cueinfo_footerBodyRightTV);

        // This lets links inside the disclaimer text respond to taps; the text is set with the
        // data.
        mDisclaimerLabel.setMovementMethod(LinkMovementMethod.getInstance());

        mEmailLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the label's displayed text as the address, which after an update is the
                // data email or the default set in onCUEDataUpdate.
                CUEDataRepository.sendEmail(requireContext(), mEmailLabel.getText().toString());
            }
        });

        mFomoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is parsed at tap time from the current field and handed to the system to
                // open.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mLinkUrl));
                startActivity(i);
            }
        });

        // Safely set fallback value for link url.
        if (TextUtils.isEmpty(mLinkUrl)) {
            // At view creation the field is still null unless an earlier update set it. This gives
            // a tap before any data arrives a target, and the next data update overwrites it.
            mLinkUrl = getString(StringIds.kLINKURL_INITIAL_VALUE);
        }

        return rootView;
    }
}
