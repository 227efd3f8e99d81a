/*
 * Holds int identifiers for boolean resources as compile-time constants, one per named flag, so
 * code can refer to each flag by name instead of by number.
 */
package com.selrodor.live;

public final class BoolResourceIds {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int cue_ble_notifications = 2131034115;
    public static final int cue_clean_fresco_cache_on_low_memory = 2131034116;
    public static final int cue_relay_ble = 2131034117;
    public static final int mtrl_btn_textappearance_all_caps = 2131034118;
}
