package com.selrodor.live.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selrodor.live.CUEActivity;
import com.selrodor.live.IdResources;
import com.selrodor.live.ModelTestSupport;
import com.selrodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Help as a host opens it: the config's FAQ with the app's name, and the support e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class CUEHelpFragmentTest {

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
    public void listsTheFaqAndMailsSupport() throws Exception {
        final CUEActivity activity = ScreenTestSupport.launch();
        ScreenTestSupport.cueFragment(activity).switchFragment(CUEHelpFragment.newInstance());
        final CUEHelpFragment help = ScreenTestSupport.main(activity, CUEHelpFragment.class);
        final RecyclerView list = help.getView().findViewById(IdResources.cue_help_list);
        ModelTestSupport.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("How does CUE Live hear the show?",
                ((TextView) list.getChildAt(0).findViewById(IdResources.cue_li_help_title)).getText());

        help.getView().findViewById(IdResources.cue_help_more_button).performClick();
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
