package com.selrodor.live.viewmodel.lightshow;

/**
 * Period effect defines state for rendering a light flash using
 * a specific interval.
 */
public final class PeriodEffect extends LightEffect {

    /**
     * Flag for turning the period on or off. On turns on effect cycles.
     * Off turns off cycles.
     */
    public final Boolean on;

    /**
     * Delay until starting the period after the scheduled playback.
     */
    public final Integer delay;

    /**
     * Length of time to continue the period cycle before stopping.
     */
    public final Long duration;

    /**
     * Interval (ms) to toggle the light within the period until it
     * {@code duration}.
     */
    public final Integer period;

    /**
     * Effect for starting a period flash effect immediately.
     */
    public static PeriodEffect ON = new PeriodEffect(true, null, null, null);

    /**
     * Effect for stopping a period flash effect immediately.
     */
    public static PeriodEffect OFF = new PeriodEffect(false, null, null, null);

    /**
     * Flash pulse lasting 100 ms.
     */
    public static PeriodEffect PULSE = new PeriodEffect(true, 100L);

    /**
     * Constructs a light flash effect using a common configuration. The default period
     * period will be used.
     *
     * @param flag defines if should be enabled
     * @param duration length of time to render the pulse until turning off
     */
    PeriodEffect(boolean flag, Long duration) {
        // The default is no delay and a 50 ms period; a duration below 50 throws.
        this(flag, 0, 50, duration);
    }

    /**
     * Constructs a new light flash effect. The light flashes at {@code period}
     * intervals wtihin the {@code duration}.
     *
     * @param on      defines whether to enable or disable
     * @param delay    delay (ms) until starting the period effect
     * @param period   interval (ms) between each pulse
     * @param duration length (ms) of time to continue a period of the state until stoppping
     */
    PeriodEffect(Boolean on, Integer delay, Integer period, Long duration) {
        super(2);

        // The check runs only when both values are set; the shared ON and OFF instances skip it.
        if (period != null && duration != null) {
            // safe unbox as we've defined the period and duration
            if (period > duration) {
                throw new IllegalArgumentException("Period cannot be greater than the duration");
            }
        }

        this.on = on;
        this.delay = delay;
        this.duration = duration;
        this.period = period;
    }
}
