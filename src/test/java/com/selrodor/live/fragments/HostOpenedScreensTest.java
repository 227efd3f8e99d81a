/*
 * Robolectric tests for screens placed through CUEFragment.switchFragment, each but one reached
 * through open(), which onboards, launches the activity, switches and gets the screen back typed
 * as the fragment's class. The demo test walks from the list to the trigger page to the demo flow,
 * stopping and restarting tone listening between two taps. The help tests check the FAQ list, the
 * support mail intent, and the percent escaping of the default FAQ through FaqUtils alone; the
 * info test checks its text views and its link. defaultFaqKeepsAPercentSign is the only test that
 * does not call open(), so it launches no activity.
 */
package com.selrodor.live.fragments;

import static com.selrodor.live.ModelTestSupport.cueFragment;
import static com.selrodor.live.ModelTestSupport.idleUntil;
import static com.selrodor.live.ModelTestSupport.launch;
import static com.selrodor.live.ModelTestSupport.main;
import static com.selrodor.live.ModelTestSupport.onboarded;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrodor.live.CUEActivity;
import com.selrodor.live.IdResources;
import com.selrodor.live.ModelTestSupport;
import com.selrodor.live.StringArrayIds;
import com.selrodor.live.utils.media.FaqUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens that a host opens with CUEFragment.switchFragment, on the sample config: demo
 * (CUEDemoListFragment), help (CUEHelpFragment) and info (CUEInfoFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class HostOpenedScreensTest {

    /**
     * As a JUnit rule the server is up for the whole of each test, before open() launches the
     * activity.
     */
    @Rule
    public final ModelTestSupport.ServerRule server = new ModelTestSupport.ServerRule();

    /**
     * Set only by open(); the percent-sign test leaves it null.
     */
    private CUEActivity activity;

    /**
     * Opens the screen as a host does, in CUEActivity after an earlier onboarding.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(T fragment) throws Exception {
        onboarded();
        activity = launch("demo", null);
        // Switching comes after launch, since it goes through the activity's CUEFragment.
        cueFragment(activity).switchFragment(fragment);
        // getClass() is typed Class<? extends T>; the cast to Class<T>, which @SuppressWarnings
        // covers, holds because the object is a T.
        return main(activity, (Class<T>) fragment.getClass());
    }

    /**
     * The list, the light show demo page that transmits its trigger (1.2.3), and the demo flow
     * that the heard trigger starts; a second tap after an unheard one, then leaving the page,
     * leaves the user's volume.
     */
    @Test
    public void demoPageTransmitsItsTriggerAndTheDemoFlowStarts() throws Exception {
        final CUEDemoListFragment demo = open(CUEDemoListFragment.newInstance());
        final RecyclerView list = demo.getView().findViewById(IdResources.cue_demo_list);
        // RecyclerView children exist only once rows are laid out, so the test waits for the three
        // rows before reading the first one.
        idleUntil(() -> list.getChildCount() == 3);
        final View lightShow = list.getChildAt(0);
        assertEquals("Light show", ((TextView) lightShow.findViewById(IdResources.cue_demo_item_title)).getText());

        lightShow.performClick();
        // Tapping the item is expected to place a CUEDemoTriggerFragment under the cue-demo tag,
        // which demoFlow reads.
        idleUntil(() -> demoFlow(demo) instanceof CUEDemoTriggerFragment);
        final View send = demoFlow(demo).getView().findViewById(IdResources.cue_demo_submit);
        // The send button is waited on before the first tap.
        idleUntil(send::isEnabled);
        final AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The music stream volume is read before any transmission, so it can be compared after
        // both taps.
        final int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // With listening stopped, this first transmission goes unheard and the flow stays on the
        // trigger page.
        cueFragment(activity).stopToneListening();
        send.performClick();
        // Waiting for the button to be enabled again lets the first transmission finish before
        // listening starts again.
        idleUntil(send::isEnabled);
        cueFragment(activity).startToneListening();

        // the phone plays the trigger and hears it as a demo tone
        send.performClick();
        idleUntil(() -> demoFlow(demo) instanceof BaseLightShowFragment);
        // The volume after the heard tap and the page change must equal the value read before both
        // taps.
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static Fragment demoFlow(CUEDemoListFragment demo) {
        // Gives null while no demo step is shown, and null fails every instanceof check in the
        // waits above.
        return demo.getChildFragmentManager().findFragmentByTag("cue-demo");
    }

    /**
     * Help: the config's FAQ with the app's name, and the support e-mail.
     */
    @Test
    public void helpListsTheFaqAndMailsSupport() throws Exception {
        final View help = open(CUEHelpFragment.newInstance()).getView();
        final RecyclerView list = help.findViewById(IdResources.cue_help_list);
        // Two FAQ rows are expected from the config.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("How does CUE Live hear the show?",
                ((TextView) list.getChildAt(0).findViewById(IdResources.cue_li_help_title)).getText());

        help.findViewById(IdResources.cue_help_more_button).performClick();
        // The more button is expected to start a chooser that wraps an ACTION_SEND mail, read from
        // EXTRA_INTENT.
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL holds exactly one address, the config's support mail.
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * Help without the config's FAQ: the default texts, in which a host writes a percent sign as %%.
     */
    @Test
    public void defaultFaqKeepsAPercentSign() {
        final Resources res = RuntimeEnvironment.getApplication().getResources();
        // The wrapper gives a Resources built on the application's own assets, display metrics and
        // configuration, so every lookup behaves as in the app except the one overridden below.
        final Context host = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                // A new Resources is built on each getResources call.
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        final String[] texts = super.getStringArray(id);
                        // Only cue_help_bodies is changed, and only its first body.
                        if (id == StringArrayIds.cue_help_bodies) {
                            // Written as a host would write it: %s stands for the app's name and
                            // %% for one percent sign, so "%s works 100%% offline." is expected to
                            // come out as "CUE Live works 100% offline."
                            texts[0] = "%s works 100%% offline.";
                        }
                        return texts;
                    }
                };
            }
        };
        // localizeFaqs is given no FAQ list, so it has to use the resource texts; only the first
        // body is compared.
        assertEquals("CUE Live works 100% offline.", FaqUtils.localizeFaqs(host, null)[0].getBody());
    }

    /**
     * Info: the config's texts, and its link.
     */
    @Test
    public void infoShowsTheConfigsTexts() throws Exception {
        final View info = open(CUEInfoFragment.newInstance()).getView();
        // Each text view is compared with a field of the sample config's info.
        assertEquals("Demo Event", text(info, IdResources.cueinfo_titleTV));
        assertEquals("Live at the stub arena", text(info, IdResources.cueinfo_subtitleTV));
        assertEquals("Stub Arena", text(info, IdResources.cueinfo_footerBodyRightTV));
        assertEquals("support@example.com", text(info, IdResources.cueinfo_emailButton));
        assertEquals("Sample data for the stub server.", text(info, IdResources.cueinfo_disclaimerTV));

        info.findViewById(IdResources.cueinfo_fomoButton).performClick();
        // Unlike the help mail, the link is started directly with no chooser around it, so its
        // data is the page URL itself.
        final Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://localhost:18765/files/page.html", link.getDataString());
    }

    private static String text(View view, int id) {
        // The id must name a TextView in the given view: a missing id gives a NullPointerException
        // and another view type a ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
