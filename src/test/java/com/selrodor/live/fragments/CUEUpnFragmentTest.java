/*
 * Robolectric tests that hear each UPN trigger in the launched activity and check what the
 * fragment shows: a two-page image pager that advances on its own with its indicator dots, a map
 * with one marker and a camera framed around it, and a web view. They also check the intent each
 * button starts. setUp marks onboarding done and launches the activity for "demo" before every
 * test. Started intents are read back through the activity's Robolectric shadow instead of being
 * run.
 */
package com.selrodor.live.fragments;

import static com.selrodor.live.ModelTestSupport.findText;
import static com.selrodor.live.ModelTestSupport.hear;
import static com.selrodor.live.ModelTestSupport.idleUntil;
import static com.selrodor.live.ModelTestSupport.launch;
import static com.selrodor.live.ModelTestSupport.main;
import static com.selrodor.live.ModelTestSupport.onboarded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selrodor.live.CUEActivity;
import com.selrodor.live.IdResources;
import com.selrodor.live.ModelTestSupport;
import com.selrodor.live.view.IndicatorView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * UPN tones of the sample config: 1.1.4 images, 1.1.5 map, 1.1.6 web page.
 */
@RunWith(RobolectricTestRunner.class)
public class CUEUpnFragmentTest {

    /**
     * Expected both as the data of the intent wrapped by the Visit chooser and as the web view's
     * last loaded URL, so the images UPN and the web page UPN are expected to point at the same
     * page.
     */
    private static final String PAGE = "http://localhost:18765/files/page.html";

    @Rule
    public final ModelTestSupport.ServerRule server = new ModelTestSupport.ServerRule();

    /**
     * Set anew for each test by setUp.
     */
    private CUEActivity activity;

    @Before
    public void setUp() throws Exception {
        onboarded();
        // Onboarding is marked done before launch, as open() in HostOpenedScreensTest also does.
        activity = launch("demo", null);
    }

    @Test
    public void imagesSwipeWithTheirIndicatorsAndTheButtonOpensTheLink() throws Exception {
        final View view = hear(activity, "1.1.4", CUEUpnFragment.class).getView();
        final ViewPager pager = view.findViewById(IdResources.cue_upn_images);
        final IndicatorView indicators = view.findViewById(IdResources.cue_upn_indicators);
        // Two pages and two dots are expected, with the first dot selected before any time has
        // passed.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, indicators.getChildCount());
        assertTrue(indicators.getChildAt(0).isSelected());

        // auto swipe every 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // 3100 ms clears one 3000 ms step with 100 ms to spare and stays short of a second step,
        // so the pager is expected on page 1 and not further.
        assertEquals(1, pager.getCurrentItem());
        // The dots follow the pager: the new page's dot is set and the old one is cleared.
        assertTrue(indicators.getChildAt(1).isSelected());
        assertFalse(indicators.getChildAt(0).isSelected());

        findText(view, "Visit").performClick();
        // Visit is expected to start a chooser rather than the link itself, so the page URL is
        // read from the intent under EXTRA_INTENT.
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(PAGE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void aNewViewShowsTheUpnAgain() throws Exception {
        // The UPN from hearing 1.1.4 is kept, not just its view, because the view is replaced
        // below.
        final CUEUpnFragment upn = hear(activity, "1.1.4", CUEUpnFragment.class);
        // its view is dropped and made again, as when it comes back from the back stack
        upn.requireFragmentManager().beginTransaction().detach(upn).commitNow();
        // commitNow runs each transaction at once, so the old view is gone and a new one is made
        // before the wait below.
        upn.requireFragmentManager().beginTransaction().attach(upn).commitNow();
        // Waits until the new view holds the images pager, then expects the Visit button there
        // too, so the UPN content must be bound again to the second view.
        idleUntil(() -> upn.getView().findViewById(IdResources.cue_upn_images) != null);
        assertNotNull(findText(upn.getView(), "Visit"));
    }

    @Test
    public void mapShowsTheMarkerAroundWhichTheCameraIsAndTheButtonOpensMaps() throws Exception {
        final CUEUpnFragment upn = hear(activity, "1.1.5", CUEUpnFragment.class);
        final SupportMapFragment mapFragment = (SupportMapFragment) upn.getChildFragmentManager()
                .findFragmentById(IdResources.cue_upn_map);
        final GoogleMap[] map = new GoogleMap[1];
        // getMapAsync hands the map to a callback, so a one-element array serves as a holder that
        // the lambda can write.
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        // Both the map and its camera must exist before the marker and bounds are read.
        idleUntil(() -> map[0] != null && map[0].getCamera() != null);

        assertEquals(1, map[0].getMarkers().size());
        final MarkerOptions marker = map[0].getMarkers().get(0);
        assertEquals("Stub Arena", marker.getTitle());
        // Latitude is compared to 1e-9, so the marker sits exactly on the config's point.
        assertEquals(51.5007, marker.getPosition().latitude, 1e-9);
        // 2 km each way: 0.018 degrees of latitude
        final LatLngBounds bounds = map[0].getCamera().getBounds();
        // The 1e-3 tolerance absorbs the rounding in 0.018: 2 km / about 111 km per degree ≈
        // 0.0180, giving a south edge near 51.4827 and a north edge near 51.5187.
        assertEquals(51.5007 - 0.018, bounds.southwest.latitude, 1e-3);
        assertEquals(51.5007 + 0.018, bounds.northeast.latitude, 1e-3);
        // Longitude is only checked to bracket the marker's -0.1246, since at this latitude 2 km
        // spans more than 0.018 degrees of longitude.
        assertTrue(bounds.southwest.longitude < -0.1246 && bounds.northeast.longitude > -0.1246);

        findText(upn.getView(), "Directions").performClick();
        final Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // A geo URI: 0,0 as the point and the query holding the marker's coordinates with its
        // title in brackets, the space in Stub Arena encoded as %20.
        assertEquals("geo:0,0?q=51.5007,-0.1246(Stub%20Arena)", maps.getDataString());
    }

    @Test
    public void webPageLoadsAndCloseDismissesTheUpn() throws Exception {
        final CUEUpnFragment upn = hear(activity, "1.1.6", CUEUpnFragment.class);
        final WebView webView = upn.getView().findViewById(IdResources.cue_upn_webview);
        // Only the URL handed to the web view is checked, through its shadow; no page content is
        // read.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        findText(upn.getView(), "Close").performClick();
        // The call to main with CUELightShowFragment is this test's check that Close leaves the
        // light show screen showing; its return value is not used.
        main(activity, CUELightShowFragment.class);
    }
}
