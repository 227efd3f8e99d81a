/*
 * Integer identifiers for string-array resources, one public constant per array, so code can look
 * arrays up by name instead of by raw number.
 */
package com.selrodor.live;

public final class StringArrayIds {
    public static final int cue_app_name_templates = 2130903040;
    public static final int cue_demo_triggers = 2130903041;
    public static final int cue_help_bodies = 2130903042;
    public static final int cue_help_titles = 2130903043;
    public static final int cue_menu = 2130903044;
    public static final int kSECTIONS = 2130903045;
    public static final int trivia_loading_messages = 2130903046;
    public static final int trivia_question_titles = 2130903047;
}
