/*
 * Shows one onboarding page for a group of permissions. newInstance puts the permissions, the
 * required flag and the page position into the arguments. onViewCreated picks the image,
 * background, title, description and button text from the first permission, or from the
 * pseudo-permission "event", and throws for anything else. The submit and skip buttons forward the
 * permissions and position to an OnboardingListener. That listener is looked up on attach and
 * cleared on detach.
 */
package com.selrodor.live.fragments;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.selrodor.live.ColorIds;
import com.selrodor.live.DrawableIds;
import com.selrodor.live.IdResources;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.RawIds;
import com.selrodor.live.StringIds;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.media.PermissionState;

import java.util.Arrays;

public class OnboardingPageFragment extends Fragment {

    /**
     * Callbacks for the page owner; both receive the page's permission array and its position, so
     * a single listener can serve every page.
     */
    interface OnboardingListener {
        void onPageSubmitClick(final String[] permissions, final int position);

        void onPageSkipClick(final String[] permissions, final int position);
    }

    /**
     * Set in onAttach and set to null in onDetach, so click callbacks assume the fragment is still
     * attached.
     */
    private OnboardingListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = SupportFragmentUtils.getListener(this, OnboardingListener.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_onboarding_page, container, false);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        // Arguments must have been set, as newInstance does; without them getArguments() returns
        // null and this line throws.
        final String[] permissions = args.getStringArray("arg:perm");
        if(permissions == null) {
            throw new IllegalArgumentException("arg:perm shouldn't be null");
        }
        // A missing flag counts as required, which keeps the skip button from being wired.
        final boolean required = args.getBoolean("arg:required", true);

        final LottieAnimationView image = view.findViewById(IdResources.cue_onboarding_image);
        final TextView title = view.findViewById(IdResources.cue_onboarding_title);
        final TextView description = view.findViewById(IdResources.cue_onboarding_description);
        final Button submit = view.findViewById(IdResources.cue_onboarding_submit);
        // Only the first entry chooses the resources, so the array needs at least one element; an
        // empty array throws ArrayIndexOutOfBoundsException here.
        switch(permissions[0]) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // A static drawable is set here, while the other cases load a raw animation into
                // the same view.
                image.setImageResource(DrawableIds.cue_onboarding_notification);
                image.setBackgroundResource(ColorIds
                        .cue_onboarding_image_background_notification);
                title.setText(StringIds.cue_onboarding_title_notifications);
                description.setText(StringIds.cue_onboarding_description_notifications);
                submit.setText(StringIds.cue_onboarding_submit_notifications);
                break;
            case Manifest.permission.CAMERA:
            // Camera and storage share one page design because they fall through to the same case.
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                image.setAnimation(RawIds.cue_onboard_camera);
                image.setBackgroundResource(ColorIds.cue_onboarding_image_background_camera);
                title.setText(StringIds.cue_onboarding_title_camera);
                description.setText(StringIds.cue_onboarding_description_camera);
                submit.setText(StringIds.cue_onboarding_submit_camera);
                break;
            case Manifest.permission.RECORD_AUDIO:
                image.setAnimation(RawIds.cue_onboard_mic);
                image.setBackgroundResource(ColorIds.cue_onboarding_image_background_mic);
                title.setText(StringIds.cue_onboarding_title_mic);
                description.setText(StringIds.cue_onboarding_description_mic);
                submit.setText(StringIds.cue_onboarding_submit_mic);
                break;
            // "event" is not a platform permission string, so it has to be passed exactly as
            // written in the array.
            case "event":
                image.setAnimation(RawIds.cue_onboard_event);
                image.setBackgroundResource(ColorIds.cue_onboarding_image_background_event);
                title.setText(StringIds.cue_onboarding_title_event);
                description.setText(StringIds.cue_onboarding_description_event);
                submit.setText(StringIds.cue_onboarding_submit_event);
                break;
            // Any other first permission is a programming error and fails fast with the whole
            // array in the message.
            default:
                throw new IllegalArgumentException("Fail to find resources for permissions " +
                        Arrays.toString(permissions));
        }

        // Defaults to 0 when the key is absent.
        final int position = args.getInt("arg:position");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPageSubmitClick(permissions, position);
            }
        });

        final View skip = view.findViewById(IdResources.cue_onboarding_skip);
        // The skip button is only made visible and wired for pages that are not required.
        if(!required) {
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPageSkipClick(permissions, position);
                }
            });
        }
    }

    static OnboardingPageFragment newInstance(final PermissionState.PermissionArgs permissionArgs,
            int pos, int total) {
        final Bundle bundle = new Bundle(8);
        // The group's granted field becomes the required flag: for example, granted true stores
        // required true, so the skip button is not shown on that page.
        bundle.putBoolean("arg:required", permissionArgs.granted);
        bundle.putStringArray("arg:perm", permissionArgs.permissions);
        bundle.putInt("arg:position", pos);
        // The total page count is stored with the other arguments.
        bundle.putInt("arg:pages", total);

        final OnboardingPageFragment onboardingPage = new OnboardingPageFragment();
        onboardingPage.setArguments(bundle);

        return onboardingPage;
    }
}
