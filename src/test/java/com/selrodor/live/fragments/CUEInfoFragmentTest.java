package com.selrodor.live.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selrodor.live.CUEActivity;
import com.selrodor.live.IdResources;
import com.selrodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Info as a host opens it: the config's texts, and its link.
 */
@RunWith(RobolectricTestRunner.class)
public class CUEInfoFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ScreenTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheConfigsTexts() throws Exception {
        final CUEActivity activity = ScreenTestSupport.launch();
        ScreenTestSupport.cueFragment(activity).switchFragment(CUEInfoFragment.newInstance());
        final View info = ScreenTestSupport.main(activity, CUEInfoFragment.class).getView();
        assertEquals("Demo Event", text(info, IdResources.cueinfo_titleTV));
        assertEquals("Live at the stub arena", text(info, IdResources.cueinfo_subtitleTV));
        assertEquals("Stub Arena", text(info, IdResources.cueinfo_footerBodyRightTV));
        assertEquals("support@example.com", text(info, IdResources.cueinfo_emailButton));

        info.findViewById(IdResources.cueinfo_fomoButton).performClick();
        final Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://localhost:18765/files/page.html", link.getDataString());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
