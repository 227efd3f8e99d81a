package com.selrodor.live.viewmodel.lightshow;

import android.view.animation.Animation;

/**
 * Effect used for rendering the background fade.
 */
public final class FadeEffect extends LightEffect {

    /**
     * Source URL of the background, or {@code null}.
     */
    public final String url;

    /**
     * Animation to apply to the view.
     */
    public final Animation animation;

    /**
     * Flag to determine if the view should be shown or hidden
     * after the animation has ended.
     */
    public final boolean fadeIn;

    /**
     * Constructs a new effect used to animate the background
     * of light shows.
     *
     * @param url URL to source of the background art
     * @param animation animation to apply
     * @param fadeIn flag for if view is shown or faded
     */
    FadeEffect(String url, Animation animation, boolean fadeIn) {
        // Type 7 is persistent in the dispatcher, so only the most recent fade survives catch-up.
        super(7);
        // A null url means the fade changes visibility only and loads no background image.
        this.url = url;
        this.animation = animation;
        this.fadeIn = fadeIn;
    }
}
