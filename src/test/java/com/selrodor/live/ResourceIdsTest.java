/*
 * Checks that the app's resource id holders agree with the resources. assertHolder compares every
 * static field of a holder with the field of the same name in the matching nested R class.
 * assertNames checks that each pinned number resolves to the expected entry name and resource
 * type. Further checks cover the Fresco flag string, equal lengths for the default help titles and
 * bodies, and the views that the onboarding page layout must contain.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The fixed numbers of DrawableIds, BoolResourceIds and StringArrayIds (pinned in public.xml) and
 * the holders of generated ids (equal to R's) name the resources that they should.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /**
     * The Robolectric application; its resources are read by assertNames and the resource checks.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void holdersEqualGeneratedIds() throws Exception {
        // Each line pairs a holder with the R class of the same resource type.
        assertHolder(StringIds.class, R.string.class);
        assertHolder(IdResources.class, R.id.class);
        assertHolder(LayoutIds.class, R.layout.class);
        assertHolder(ColorIds.class, R.color.class);
        assertHolder(RawIds.class, R.raw.class);
        assertHolder(IntegerIds.class, R.integer.class);
    }

    @Test
    public void pinnedNumbersNameTheirResources() {
        // Arguments alternate an id and its expected entry name, all of the drawable type.
        assertNames("drawable", DrawableIds.cue_menu, "cue_menu",
                DrawableIds.cue_menu_dark, "cue_menu_dark",
                DrawableIds.cue_notification_icon, "cue_notification_icon",
                DrawableIds.cue_onboarding_notification, "cue_onboarding_notification",
                DrawableIds.cue_demo_ic_dj, "cue_demo_ic_dj",
                DrawableIds.cue_demo_ic_lightshows, "cue_demo_ic_lightshows",
                DrawableIds.cue_demo_ic_message, "cue_demo_ic_message",
                DrawableIds.cue_demo_ic_one_player, "cue_demo_ic_one_player",
                DrawableIds.cue_demo_ic_selfiecam, "cue_demo_ic_selfiecam",
                DrawableIds.cue_demo_ic_trivia, "cue_demo_ic_trivia",
                DrawableIds.cue_demo_ic_two_player, "cue_demo_ic_two_player",
                DrawableIds.cue_page_indicator_normal, "cue_page_indicator_normal",
                DrawableIds.cue_page_indicator_selected, "cue_page_indicator_selected");
        assertNames("bool", BoolResourceIds.cue_ble_notifications, "cue_ble_notifications",
                BoolResourceIds.cue_relay_ble, "cue_relay_ble");
        assertNames("array", StringArrayIds.cue_app_name_templates, "cue_app_name_templates",
                StringArrayIds.cue_demo_triggers, "cue_demo_triggers",
                StringArrayIds.cue_help_bodies, "cue_help_bodies",
                StringArrayIds.cue_help_titles, "cue_help_titles",
                StringArrayIds.trivia_loading_messages, "trivia_loading_messages",
                StringArrayIds.trivia_question_titles, "trivia_question_titles");
        assertNames("string", StringIds.cue_use_fresco, "cue_use_fresco");

        // Beyond its name, the pinned drawable must also load.
        assertNotNull(res.getDrawable(DrawableIds.cue_menu, null));
        // CUEController sets Fresco up (which the image effects and screens need) only when "true"
        assertEquals("true", res.getString(StringIds.cue_use_fresco));
        // FaqUtils pairs the default FAQ titles and bodies by index (help without the config's FAQ)
        assertEquals(res.getStringArray(StringArrayIds.cue_help_titles).length,
                res.getStringArray(StringArrayIds.cue_help_bodies).length);
    }

    @Test
    public void layoutHasTheViewsTheCodeLooksUp() {
        // The page is inflated with no parent under an AppCompat light theme, so only the layout
        // file itself is checked, not a fragment.
        final Context themed = new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_NoActionBar);
        final View page = LayoutInflater.from(themed).inflate(LayoutIds.cue_fragment_onboarding_page, null);
        assertTrue(page.findViewById(IdResources.cue_onboarding_submit) instanceof Button);
        // OnboardingPageFragment only shows skip on optional pages: hidden unless shown
        assertEquals(View.GONE, page.findViewById(IdResources.cue_onboarding_skip).getVisibility());
    }

    /**
     * Non-static fields are skipped. A holder field whose name is missing from R makes getField
     * throw, which fails the test. Otherwise the values must match: for example,
     * StringIds.cue_use_fresco must equal R.string.cue_use_fresco, and a mismatch is reported as
     * "StringIds.cue_use_fresco".
     */
    private static void assertHolder(Class<?> holder, Class<?> r) throws Exception {
        for (Field field : holder.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            assertEquals(holder.getSimpleName() + "." + field.getName(),
                    r.getField(field.getName()).getInt(null), field.getInt(null));
        }
    }

    /**
     * The varargs must alternate an Integer id and a String name: a misplaced pair fails the
     * Integer cast, and an odd count throws when reading the missing name. Both the entry name and
     * the type name are checked, so an id with the right name but a different type still fails.
     * Failure messages give the id in hex.
     */
    private void assertNames(String type, Object... idsAndNames) {
        for (int i = 0; i < idsAndNames.length; i += 2) {
            final int id = (Integer) idsAndNames[i];
            assertEquals(type + " " + Integer.toHexString(id), idsAndNames[i + 1], res.getResourceEntryName(id));
            assertEquals(type, res.getResourceTypeName(id));
        }
    }
}
