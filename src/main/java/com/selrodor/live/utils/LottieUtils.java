/*
 * Tints every layer of a Lottie animation, or removes the tint, by registering colour-filter value
 * callbacks on the wildcard key path, which matches all content.
 */
package com.selrodor.live.utils;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

public class LottieUtils {
    public static void clearColorFilter(final LottieAnimationView lottieAnimationView) {
        // Returning null from the callback means no colour filter is applied.
        lottieAnimationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                return null;
            }
        });
    }

    public static void setColorFilter(final LottieAnimationView lottieAnimationView, final int color) {
        // Clears any earlier filter first, then registers the tint for the same key path and
        // property.
        clearColorFilter(lottieAnimationView);
        lottieAnimationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                // SRC_ATOP paints the colour only where the layer already has pixels, so the layer
                // keeps its transparency.
                return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        });
    }
}
