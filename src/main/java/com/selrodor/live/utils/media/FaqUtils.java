/*
 * Prepares help content for display. It picks a theme color from CUEData, with a color resource as
 * fallback, and builds FAQ entries whose texts have the app name filled in. localizeFaqs uses the
 * given FAQs, or the default ones from string-array resources when given null, and returns new
 * CUEFaq objects instead of changing its input.
 */
package com.selrodor.live.utils.media;

import android.content.Context;
import android.content.res.Resources;

import com.selrodor.live.ColorIds;
import com.selrodor.live.StringArrayIds;
import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEFaq;

public class FaqUtils {

    public static int getThemeColor(Context context, CUEData cueData) {
        if (cueData == null) {
            return context.getResources().getColor(ColorIds.cue_primary_color);
        }
        Integer color = cueData.getClientThemeColor();
        return color != null ? color : context.getResources().getColor(ColorIds.cue_primary_color);
    }

    public static CUEFaq[] localizeFaqs(Context context, CUEFaq[] faqs) {
        if (faqs == null) {
            faqs = getDefaultFaqs(context);
        }

        Resources res = context.getResources();
        String appName = res.getString(StringIds.cue_app_name);
        String[] replaceTemplates = res.getStringArray(StringArrayIds.cue_app_name_templates);
        CUEFaq[]faqsCustomized = new CUEFaq[faqs.length];

        for (int i = 0; i < faqs.length; i++) {
            String question = replaceAppName(faqs[i].getTitle(), appName, replaceTemplates);
            String answer = replaceAppName(faqs[i].getBody(), appName, replaceTemplates);
            faqsCustomized[i] = new CUEFaq(question, answer);
        }

        return faqsCustomized;
    }

    private static CUEFaq[] getDefaultFaqs(Context context) {
        Resources res = context.getResources();
        String[] questions = res.getStringArray(com.selrodor.live.StringArrayIds.cue_help_titles);
        String[] answers = res.getStringArray(com.selrodor.live.StringArrayIds.cue_help_bodies);

        // Titles and bodies are paired by index, so their arrays must be the same length.
        if (questions.length != answers.length) {
            throw new IllegalStateException("FAQ titles number doesn't match answers number");
        }

        CUEFaq[]defaultFaqs = new CUEFaq[questions.length];

        for (int i = 0; i < questions.length; i++) {
            // Left unformatted: localizeFaqs formats every text once
            String title = questions[i];
            String body = answers[i];
            defaultFaqs[i] = new CUEFaq(title, body);
        }

        return defaultFaqs;
    }

    /**
     * Each template string is replaced by the app name, and then the text goes through
     * String.format with the app name as argument, so %s also becomes the name. With template T
     * and name App, "Why use T? %s is free." becomes "Why use App? App is free." Because every
     * text is a format string, a literal percent sign must be written as %%.
     */
    private static String replaceAppName(String original, String appName, String[] templates) {
        for (String template : templates) {
            original = original.replace(template, appName);
        }
        return String.format(original, appName);
    }
}
