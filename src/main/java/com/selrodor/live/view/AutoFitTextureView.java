package com.selrodor.live.view;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that measures itself to a given aspect ratio, so a camera preview is not
 * stretched.
 */
@Keep
public class AutoFitTextureView extends TextureView {

    /**
     * Zero in either means no ratio is set; the view then takes the specs' sizes as they are.
     */
    private int mRatioWidth;
    private int mRatioHeight;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the proportion counts: 4, 5 and 8, 10 give the same shape.
     */
    @Keep
    public void setAspectRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
        // Makes onMeasure run again with the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Called for the parent's side effects; the measured size is always replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
            return;
        }

        // Fills the width unless the height is bounded and too short for it; then fills the
        // height.
        final int fitHeight = width * mRatioHeight / mRatioWidth;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || fitHeight <= height) {
            setMeasuredDimension(width, fitHeight);
        } else {
            setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
        }
    }
}
