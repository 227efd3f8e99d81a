/*
 * Shows one dot per page in a horizontal row: setIndicators rebuilds the dots and selects the
 * first, and setActive then moves the selection by swapping each dot's selected state and
 * drawable.
 */
package com.selrodor.live.view;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrodor.live.DrawableIds;

/**
 * A row of page dots; the active page's dot is the selected one.
 */
@Keep
public class IndicatorView extends LinearLayout {

    private static final int DOT_MARGIN_DP = 4;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the dots by count new ones, the first active.
     */
    @Keep
    public void setIndicators(int count) {
        removeAllViews();
        // Converts the dp margin to pixels, truncated: at density 2.0 the 4 dp become 8 px on
        // every side.
        final int margin = (int) (DOT_MARGIN_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final ImageView dot = new ImageView(getContext());
            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
        // With a count of zero there are no dots, so this selects nothing.
        setActive(0);
    }

    @Keep
    public void setActive(int position) {
        // A position outside 0 to childCount-1, such as -1, leaves every dot normal.
        for (int i = 0; i < getChildCount(); i++) {
            final ImageView dot = (ImageView) getChildAt(i);
            final boolean active = i == position;
            dot.setSelected(active);
            dot.setImageResource(active
                    ? DrawableIds.cue_page_indicator_selected
                    : DrawableIds.cue_page_indicator_normal);
        }
    }
}
