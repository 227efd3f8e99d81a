package com.selrodor.live.viewmodel.lightshow;

/**
 * Effect for turning a light flash on or off.
 */
public final class ToggleEffect extends LightEffect {

    /**
     * State to set for the light. True for on and false for off.
     */
    public final boolean enabled;

    /**
     * Duration of the effect, or {@code null}.
     */
    public final Long duration;

    /**
     * Instance of an effect which turns on a light flash.
     */
    public static ToggleEffect ON = new ToggleEffect(true, null);

    /**
     * Instance of an effect which turns off a light flash.
     */
    public static ToggleEffect OFF = new ToggleEffect(false, null);

    /**
     * Construct a new effect for toggling a flash state.
     *
     * @param enabled state to switch the flash to
     * @param duration duration of the effect, or {@code null}
     */
    ToggleEffect(boolean enabled, Long duration) {
        // Type 1 is not persistent; toggles render only when dispatched directly.
        super(1);
        this.enabled = enabled;
        this.duration = duration;
    }
}
