/*
 * Turns the demo flags of CUEData into display items, one for each enabled demo. Each item carries
 * a CUETriggerable type plus resource ids for the title, the player-count subtitle and two icons.
 * The list order is fixed as light show, selfie cam, trivia, messaging and DJ mode. Disabled demos
 * are left out, so a position in the list does not identify a type.
 */
package com.selrodor.live.utils.media;

import com.selrodor.live.DrawableIds;
import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETriggerable;

import java.util.ArrayList;
import java.util.List;

public class DemoItemBuilder {

    public static List<DemoItem> createDemoItems(CUEData cueData) {
        // A capacity of 5 matches the five possible demos.
        List<DemoItem> items = new ArrayList<>(5);
        // Lightshow demo
        if (cueData.hasDemoLightShow()) {
            // The single-player demos share the one-player subtitle and icon; messaging and DJ
            // mode below use the two-player ones.
            items.add(new DemoItem(
                    CUETriggerable.TYPE_LIGHTSHOW,
                    StringIds.cue_demo_lightshow_title,
                    StringIds.cue_demo_one_player,
                    DrawableIds.cue_demo_ic_lightshows,
                    DrawableIds.cue_demo_ic_one_player
            ));
        }
        // SelfieCam demo
        if (cueData.hasDemoSelfieCam()) {
            items.add(new DemoItem(
                    CUETriggerable.TYPE_SELFIECAM,
                    StringIds.cue_demo_selfiecam_title,
                    StringIds.cue_demo_one_player,
                    DrawableIds.cue_demo_ic_selfiecam,
                    DrawableIds.cue_demo_ic_one_player
            ));
        }
        // TriviaGame demo
        if (cueData.hasDemoTrivia()) {
            items.add(new DemoItem(
                    CUETriggerable.TYPE_TRIVIA,
                    StringIds.cue_demo_trivia_title,
                    StringIds.cue_demo_one_player,
                    DrawableIds.cue_demo_ic_trivia,
                    DrawableIds.cue_demo_ic_one_player
            ));
        }
        // Messaging demo
        if (cueData.hasDemoMessaging()) {
            items.add(new DemoItem(
                    CUETriggerable.TYPE_MESSAGING,
                    StringIds.cue_demo_messaging_title,
                    StringIds.cue_demo_two_players,
                    DrawableIds.cue_demo_ic_message,
                    DrawableIds.cue_demo_ic_two_player
            ));
        }
        // DJ mode demo
        if (cueData.hasDemoDJMode()) {
            items.add(new DemoItem(
                    CUETriggerable.TYPE_DJ,
                    StringIds.cue_demo_dj_title,
                    StringIds.cue_demo_two_players,
                    DrawableIds.cue_demo_ic_dj,
                    DrawableIds.cue_demo_ic_two_player
            ));
        }
        return items;
    }

    /**
     * An immutable holder of int resource ids. getType returns the CUETriggerable type constant
     * that was passed in, and it is the only field that tells items apart by kind.
     */
    public static class DemoItem {

        private final int titleRes;
        private final int subtitleRes;
        private final int iconRes;
        private final int playerIconRes;
        private final int type;

        /**
         * The arguments come in type, title, subtitle, icon, player-icon order, which differs from
         * the field order. All are plain ints, so swapping two of them still compiles.
         */
        DemoItem(int type, int titleRes, int subtitleRes, int iconRes, int playerIconRes) {
            this.type = type;
            this.titleRes = titleRes;
            this.subtitleRes = subtitleRes;
            this.iconRes = iconRes;
            this.playerIconRes = playerIconRes;
        }

        public int getSubtitleRes() {
            return subtitleRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getPlayerIconRes() {
            return playerIconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getType() {
            return type;
        }
    }
}
