package com.selrodor.live.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
 * The demo as a host opens it: the list, the light show demo page that transmits its trigger
 * (1.2.3), and the demo flow that the heard trigger starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CUEDemoListFragmentTest {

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
    public void demoPageTransmitsItsTriggerAndTheDemoFlowStarts() throws Exception {
        final CUEActivity activity = ScreenTestSupport.launch();
        ScreenTestSupport.cueFragment(activity).switchFragment(CUEDemoListFragment.newInstance());
        final CUEDemoListFragment demo = ScreenTestSupport.main(activity, CUEDemoListFragment.class);
        final RecyclerView list = demo.getView().findViewById(IdResources.cue_demo_list);
        ModelTestSupport.idleUntil(() -> list.getChildCount() == 3);
        final View lightShow = list.getChildAt(0);
        assertEquals("Light show", ((TextView) lightShow.findViewById(IdResources.cue_demo_item_title)).getText());

        lightShow.performClick();
        ModelTestSupport.idleUntil(() -> flow(demo) instanceof CUEDemoTriggerFragment);
        final View send = flow(demo).getView().findViewById(IdResources.cue_demo_submit);
        ModelTestSupport.idleUntil(send::isEnabled);

        // the phone plays the trigger and hears it as a demo tone
        send.performClick();
        ModelTestSupport.idleUntil(() -> flow(demo) instanceof BaseLightShowFragment);
    }

    private static Fragment flow(CUEDemoListFragment demo) {
        return demo.getChildFragmentManager().findFragmentByTag("cue-demo");
    }
}
