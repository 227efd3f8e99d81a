package com.selrodor.live.viewmodel.lightshow;

import com.selrodor.live.utils.media.BackgroundTint;

/**
 * Background color effect.
 *
 * @see BackgroundTint.TintSpec
 */
public final class ColorEffect extends LightEffect {

    /**
     * Animation specification.
     */
    public final BackgroundTint.TintSpec transition;

    /**
     * State of enabled (animation) or disabled (color).
     */
    public final boolean active;

    /**
     * The one-argument form makes an inactive effect, which is a plain color without animation.
     */
    ColorEffect(BackgroundTint.TintSpec transition) {
        this(transition, false);
    }

    /**
     * Constructor with explicit state.
     *
     * @param transition animation to apply
     * @param active     defines if animation is enabled
     */
    ColorEffect(BackgroundTint.TintSpec transition, boolean active) {
        // Type 6 is one of the dispatcher's persistent types, so only the latest color is kept
        // during catch-up.
        super(6);
        this.transition = transition;
        this.active = active;
    }
}
