/*
 * Strips the underline from each link in a TextView: the text is copied into a SpannableString,
 * every URLSpan is swapped for a subclass that turns underlining off after the default link
 * styling, and the copy is set back on the view.
 */
package com.selrodor.live.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

public class LinkUtils {

    private static class UnderlinelessUrlSpan extends URLSpan {

        UnderlinelessUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setUnderlineText(false);
        }
    }

    public static void removeUnderlines(TextView textView) {
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);

        for (URLSpan span : spans) {
            // The range is read before removeSpan, because a removed span no longer has a
            // position.
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new UnderlinelessUrlSpan(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }
}
