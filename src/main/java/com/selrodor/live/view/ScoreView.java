/*
 * Displays an int score as decimal text, so 1200 shows as "1200"; the three constructors only pass
 * through to AppCompatTextView.
 */
package com.selrodor.live.view;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Shows a score as a number.
 */
@Keep
public class ScoreView extends AppCompatTextView {

    public ScoreView(Context context) {
        super(context);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Keep
    public void setScore(int score) {
        // Negative scores keep their minus sign, as in "-50".
        setText(String.valueOf(score));
    }
}
