/*
 * Shows the content that goes with a matched tone: up to three action buttons and one content area
 * filled with an image pager, a map or a web page. UpnController holds the screen's logic: it is
 * given each data update, reports whether the tone matched so an analytics event can be logged,
 * and calls back through the UpnView methods to fill buttons and content, advance images and
 * launch intents. The controller observes the view lifecycle, so it follows each view the fragment
 * creates. Back presses and cancels both pop the back stack down through its first entry.
 */
package com.selrodor.live.fragments;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrodor.live.IdResources;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.analytics.AnalyticsTracker;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.upn.CUEUpnButton;
import com.selrodor.live.repository.UpnController;
import com.selrodor.live.utils.geo.MapCameras;
import com.selrodor.live.view.IndicatorView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

@Keep
public class CUEUpnFragment extends ActiveToneFragment implements UpnController.UpnView {
    // Initialize only once. Controller contains the logic for handling fragment's state.
    private final UpnController mController = new UpnController(this);

    /**
     * A ViewStub can be inflated only once, so each view supports one prepareImages, prepareMap or
     * prepareWebview call.
     */
    private ViewStub mContent;
    /**
     * Array order gives the button index that is handed to the controller on click and matched to
     * the list in prepareButtons.
     */
    private TextView[] mButtons;
    /**
     * Null until prepareImages runs; showNextImage depends on that.
     */
    private ViewPager mImagePager;
    private UpnImageAdapter mImageAdapter;

    private void goBack() {
        final FragmentManager fragmentManager = requireFragmentManager();
        // Popping to the first entry's name inclusively clears every back stack entry; there must
        // be at least one, or getBackStackEntryAt throws.
        fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Runs the pop at once instead of waiting for the next frame.
        fragmentManager.executePendingTransactions();
    }

    @Keep
    public static CUEUpnFragment newInstance(@NonNull CUETone tone) {
        // @NonNull is not enforced at runtime, so a null tone fails here instead of later in
        // getTone.
        if (tone == null) {
            throw new IllegalArgumentException("tone shouldn't be null");
        }

        final Bundle args = new Bundle(1);
        args.putParcelable("cue:tone", tone);

        final CUEUpnFragment fragment = new CUEUpnFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cancelUpn() {
        // A cancel from the controller takes the same back stack path as the back button.
        onBackPressed();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view lifecycle owner is used so the single controller follows the current view, and
        // is added again each time the view is recreated.
        final Lifecycle lifecycle = getViewLifecycleOwner().getLifecycle();
        lifecycle.addObserver(mController);
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    @Override
    protected void onCUEDataUpdate(@NonNull CUEData data) {
        // UpnController will handle tone, if it was matched then fragment will push analytics event.
        final boolean trackEvent = mController.handleTone(data, getTone());

        if (trackEvent) {
            final Context context = requireContext();
            final AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder("upn");
            builder.addParam("trigger", getTone().getTrigger());
            AnalyticsTracker.trackEvent(context, builder.build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.cue_fragment_upn, container, false);

        mContent = view.findViewById(IdResources.cue_upn_content);
        mButtons = new TextView[]{
                view.findViewById(IdResources.cue_upn_button_01),
                view.findViewById(IdResources.cue_upn_button_02),
                view.findViewById(IdResources.cue_upn_button_03),
        };

        for (final TextView button : mButtons) {
            // All three start hidden; prepareButtons shows only as many as the controller
            // supplies.
            button.setVisibility(View.GONE);
            button.setOnClickListener(mButtonClickListener);
        }

        return view;
    }

    private final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // The click is turned back into an index by comparing ids, so the three buttons need
            // distinct ids.
            for (int i = 0; i < mButtons.length; i++) {
                if (mButtons[i].getId() == id) {
                    mController.onButtonClick(i);
                    break;
                }
            }
        }
    };

    @Override
    public void prepareButtons(@NonNull List<CUEUpnButton> buttons) {
        // Each list index addresses mButtons directly, so the list must hold at most three
        // entries.
        for (int i = 0; i < buttons.size(); i++) {
            mButtons[i].setVisibility(View.VISIBLE);
            mButtons[i].setText(buttons.get(i).getTitle());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void prepareImages(@NonNull final List<String> urls) {
        mContent.setLayoutResource(LayoutIds.cue_view_upn_images);
        final View view = mContent.inflate();

        mImageAdapter = new UpnImageAdapter(requireContext(), urls);

        mImagePager = view.findViewById(IdResources.cue_upn_images);
        mImagePager.setAdapter(mImageAdapter);

        final IndicatorView indicators = view.findViewById(IdResources.cue_upn_indicators);

        final int count = urls.size();
        // Zero or one image needs no page indicators.
        if (count < 2) {
            indicators.setVisibility(View.GONE);
        } else {
            indicators.setIndicators(count);
        }

        // Leaves the indicator listener below as the only page change listener.
        mImagePager.clearOnPageChangeListeners();
        mImagePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch restarts the controller's auto-swipe; returning false still lets the
                // pager handle the swipe.
                mController.resetAutoSwipe();
                return false;
            }
        });
        mImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Ignore
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Ignore
            }

            @Override
            public void onPageSelected(int position) {
                indicators.setActive(position);
            }
        });
    }

    @Override
    public void prepareMap(final double latitude, final double longitude, final String title, final String header) {
        mContent.setLayoutResource(LayoutIds.cue_view_upn_map);
        mContent.inflate();

        // The map fragment is declared in the inflated layout, so it is found through the child
        // fragment manager, not by view id.
        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(IdResources.cue_upn_map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(final GoogleMap googleMap) {
                final LatLng position = new LatLng(latitude, longitude);
                final MarkerOptions markerOptions = new MarkerOptions();

                markerOptions.position(position);
                // A marker gets a title only when one is non-empty.
                if (!TextUtils.isEmpty(title)) {
                    markerOptions.title(title);
                }
                googleMap.addMarker(markerOptions);

                // The camera is framed to show a 2000 meter radius around the marker.
                final int radiusMeters = 2000;
                googleMap.moveCamera(MapCameras.cameraForRadius(requireContext(), position, radiusMeters));
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void prepareWebview(@NonNull final String url) {
        mContent.setLayoutResource(LayoutIds.cue_view_upn_web);
        final View view = mContent.inflate();

        final View backButton = view.findViewById(IdResources.cue_upn_webview_back);
        final View forwardButton = view.findViewById(IdResources.cue_upn_webview_forward);
        final View refreshButton = view.findViewById(IdResources.cue_upn_webview_refresh);
        final ProgressBar loadingBar = view.findViewById(IdResources.cue_upn_webview_loading);

        final WebView webView = view.findViewById(IdResources.cue_upn_webview);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value below 100 shows the bar with that progress; 100 hides it.
                if (newProgress < 100) {
                    loadingBar.setProgress(newProgress);
                    loadingBar.setVisibility(View.VISIBLE);
                } else {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each load the back and forward buttons follow the WebView history.
                backButton.setEnabled(webView.canGoBack());
                forwardButton.setEnabled(webView.canGoForward());
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView instead of handing it to
                // another app.
                return false;
            }
        });

        // Loading starts after both clients are set, so the first page also updates the progress
        // bar and buttons.
        webView.loadUrl(url);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    @Override
    public void showNextImage() {
        final ViewPager viewPager = mImagePager;
        final UpnImageAdapter imageAdapter = mImageAdapter;
        // Active view can be destroyed. The easiest way to track it is a null reference.
        if (viewPager != null && imageAdapter != null) {
            int index = 0;
            // Advances one page and wraps at the end: with 3 images, page 2 goes to 0 and page 0
            // goes to 1.
            if (viewPager.getCurrentItem() != imageAdapter.getCount() - 1) {
                index = viewPager.getCurrentItem() + 1;
            }
            viewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void startIntent(Intent intent) {
        final Context context = requireContext();
        context.startActivity(intent);
    }

    /**
     * Each page is a freshly inflated image view, and that view also serves as the page's key
     * object.
     */
    private static class UpnImageAdapter extends PagerAdapter {
        private final LayoutInflater mInflater;
        private final List<String> mImageUrls;

        UpnImageAdapter(Context context, List<String> imageUrls) {
            mInflater = LayoutInflater.from(context);
            mImageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object obj) {
            // The key returned by instantiateItem is the page view itself, so identity is a plain
            // equals check.
            return view.equals(obj);
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull final ViewGroup container, int position) {
            final View view = mInflater.inflate(LayoutIds.cue_view_upn_image, container, false);
            final ImageView imageView = view.findViewById(IdResources.cue_upn_image);
            final Uri imageUri = Uri.parse(mImageUrls.get(position));
            imageView.setImageURI(imageUri);
            // The page must be added to the container here, as the PagerAdapter contract requires.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object view) {
            container.removeView((View) view);
        }
    }
}
