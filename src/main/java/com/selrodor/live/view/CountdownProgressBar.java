package com.selrodor.live.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal bar for a running time. Once the progress reaches the expiring timeout, the bar
 * takes the expiring color.
 */
@Keep
public class CountdownProgressBar extends ProgressBar {

    // ProgressBar's constructor calls setProgress before these are set, so they have no
    // initializers: null and false mean "not set".
    private ColorStateList mProgressColor;
    private ColorStateList mExpiringColor;
    private boolean mTimeExpiringEnabled;
    private int mTimeExpiringTimeout;

    public CountdownProgressBar(Context context) {
        this(context, null);
    }

    public CountdownProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is the default; a plain ProgressBar would be the spinner.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public CountdownProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Keep
    public void setProgressColor(@ColorInt int color) {
        mProgressColor = ColorStateList.valueOf(color);
        updateColor();
    }

    @Keep
    public void setTimeExpiringColor(@ColorInt int color) {
        mExpiringColor = ColorStateList.valueOf(color);
        updateColor();
    }

    /**
     * The progress from which the time counts as expiring.
     */
    @Keep
    public void setTimeExpiringTimeout(int timeout) {
        mTimeExpiringTimeout = timeout;
        // Setting a timeout also turns expiring on; disableTimeExpiring turns it off and keeps the
        // timeout.
        mTimeExpiringEnabled = true;
        updateColor();
    }

    @Keep
    public void disableTimeExpiring() {
        mTimeExpiringEnabled = false;
        updateColor();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Recomputed on every progress change, so crossing the timeout switches the colour at
        // once.
        updateColor();
    }

    private void updateColor() {
        // Example: timeout 80 gives the expiring colour at progress 80 and above. Without an
        // expiring colour the progress colour stays.
        final boolean expiring = mTimeExpiringEnabled && getProgress() >= mTimeExpiringTimeout;
        // Without a progress color, the bar's own (null: no tint) comes back.
        final ColorStateList color = expiring && mExpiringColor != null ? mExpiringColor : mProgressColor;
        // Compares by reference, so an unchanged list is not set again on each progress tick.
        if (color != getProgressTintList()) {
            setProgressTintList(color);
        }
    }
}
