package com.selrodor.live.viewmodel.lightshow;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.utils.media.BackgroundTint;
import com.selrodor.live.utils.media.LightShowUtils;

/**
 * Processor for interpreting broadcast flashes into visual states.
 *
 * This class is cached for the entire player being active.
 */
class ColorProcessor extends FlashProcessor {

    /**
     * Handler for interpreting period pulses of a color.
     */
    private final BlinkHandler blinker;

    /**
     * Current color reference value.
     */
    private Integer color;

    /**
     * Duration of the color fade animation.
     */
    private long fadeDuration;

    /**
     * Maximum value that the fade duration can be. Otherwise this
     * value will be used instead.
     */
    private long maxFade;

    /**
     * Period-based blink interval.
     */
    private int period;

    /**
     * Initialize the processor before use.
     *
     * @param listener listener for consuming rendered effects
     */
    ColorProcessor(EffectDispatcher.EffectListener listener) {
        super(listener);

        // The 50 ms default period matches PeriodEffect's default.
        this.period = 50;
        // maxFade starts at 10 ms, so fades stay capped at 10 ms until a type 56 flash sets a
        // larger limit.
        this.maxFade = 10;
        this.fadeDuration = 0;
        this.blinker = new BlinkHandler();
    }

    @Override
    public LightEffect[] toEffects(Flash flash) {
        short type = flash.getType();
        // The duration is read but not used; live flashes take their timing from the processor's
        // state.
        flash.getDuration();
        switch (type) {
            // light on, turned off again by the blinker
            case 50: {
                // blink returns false for a repeated type 50 while the blinker is running; an
                // empty array is returned, so nothing is emitted.
                if (!this.blinker.blink(1, true)) {
                    return new LightEffect[] {
                };
                }
                return new LightEffect[] {
                    PeriodEffect.OFF,
                    ToggleEffect.ON,
                };
            }
            // light off
            case 51: {
                // Stops the auto-off timer so that it does not fire OFF a second time later.
                this.blinker.blink(0, false);

                return new LightEffect[] {
                    PeriodEffect.OFF,
                    ToggleEffect.OFF,
                };
            }
            // pulse with the current period
            case 52: {
                // A period of 0 or less deactivates the blinker, so the pulse is still emitted
                // without any auto-off.
                if (!this.blinker.blink(2, this.period > 0)) {
                    return new LightEffect[]{
                };
                }
                return new LightEffect[] {
                    new PeriodEffect(true, null, this.period, null)
                };
            }

            // weighted random reference color
            case 5: {
                int[] colors = flash.getColors();
                if (colors == null) {
                    return null;
                }

                float[] probs = new float[] {flash.getSecondaryProb(),
                        flash.getSecondaryProb(), flash.getTertiaryProb()};

                int color = LightShowUtils.chooseRandom(colors, probs);

                // Stored as the reference for later fade changes made by types 56 and 57.
                this.color = color;

                // With a fade set, the color animates from black and the effect is marked active.
                if (this.fadeDuration > 0) {
                    BackgroundTint.TintSpec animation = this.buildAnimation(true);
                    return new LightEffect[]{
                            new ColorEffect(animation, true)
                    };
                }

                return new LightEffect[]{
                    new ColorEffect(new BackgroundTint.TintSpec(null, color, this.effectiveDuration()))
                };
            }

            case 3: {
                return new LightEffect[]{
                    new NoOpEffect()
                };
            }

            case 55: {
                // set the period duration
                this.period = (int) (flash.getIntensity() * 1000);

                return new LightEffect[]{
                    new PeriodEffect(null, null, this.period, null)
                };
            }

            case 57: {
                // The old duration is captured before it is overwritten, so the tint can describe
                // the change from it.
                boolean cancel = this.fadeDuration != 0;
                long last = this.fadeDuration;

                this.fadeDuration = (long) (flash.getIntensity() * 1000);

                // Without a reference color, the fade setting is stored and nothing is emitted.
                if (this.color == null) {
                    // no color to reference
                    break;
                }

                if (this.fadeDuration > 0) {
                    BackgroundTint.TintSpec animation = this.buildAnimation(cancel);
                    return new LightEffect[]{
                        new ColorEffect(animation, true)
                    };
                } else {
                    // A fade of 0 ends the animation; the tint holds the color steady, using the
                    // previous fade as context.
                    return new LightEffect[]{
                            new ColorEffect(new BackgroundTint.TintSpec(
                                    this.color,
                                    this.color,
                                    this.effectiveDuration(),
                                    last,
                                    false))
                    };
                }
            }
            case 56: {
                // Intensity is in seconds; for example 2.0 caps fades at 2000 ms.
                this.maxFade = (long) (flash.getIntensity() * 1000);

                if (this.color == null || this.fadeDuration <= 0) {
                    // no color to reference, or no animation
                    break;
                }

                BackgroundTint.TintSpec animation = this.buildAnimation(true);
                return new LightEffect[]{
                        new ColorEffect(animation, true)
                };
            }
        }

        return null;
    }

    /**
     * Retrieve the maximum fade duration that the transition should occur within.
     * Handles cap logic for general fades.
     *
     * @return bounded fade duration
     */
    private long effectiveDuration() {
        // The fade is capped at maxFade; for example fadeDuration 500 with maxFade 10 gives 10.
        return this.fadeDuration >= this.maxFade ? this.maxFade : this.fadeDuration;
    }


    /**
     * Build an animation for a background tint fade between black and
     * the reference color.
     *
     * @param reverse {@code true} to go from black to the color
     * @return tint using the configured animation properties
     */
    private BackgroundTint.TintSpec buildAnimation(boolean reverse) {
        if (this.color == null) {
            // Every caller checks color first, so this is reached only if that check is removed.
            throw new IllegalStateException("Can't set animations without reference color set");
        }

        int color = this.color;
        // With reverse set, the fade runs from black to the color; otherwise from the color to
        // black.
        int fromColor = reverse ? Color.BLACK : color;
        int toColor = reverse ? color : Color.BLACK;

        // construct the animation on the view
        return new BackgroundTint.TintSpec(fromColor, toColor, this.effectiveDuration(), this.fadeDuration, true);
    }


    /**
     * Blinker turns the light off again a few seconds after the last
     * flash of a style.
     */
    @SuppressLint("HandlerLeak")
    private class BlinkHandler extends Handler {

        /**
         * Current active handler.
         */
        private int key;

        /**
         * Defines if the handler is active.
         */
        private boolean blinking;

        BlinkHandler() {
            this.key = 0;
            this.blinking = false;

        }

        /**
         * Stops the blinker and clears messages.
         */
        private void stopBlink() {
            this.removeCallbacksAndMessages(null);
            this.blinking = false;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // flash loop turn off
                case 1: {
                    // Clears the blinking flag so that the next flash starts a new 3 s window.
                    this.stopBlink();

                    // The handler has no looper argument, so it runs on the looper of the thread
                    // that built the processor.
                    ColorProcessor.this.emit(new LightEffect[]{
                    PeriodEffect.OFF,
                    ToggleEffect.OFF,
                });
                    break;
                }
            }
        }

        /**
         * Handles the state of the blinker.
         *
         * @param key       representative token for the flash style
         * @param activated defines if loop should be activated
         * @return <code>true</code> if the event is okay to emit, and <code>false</code>
         * if the event should be ignored
         */
        boolean blink(int key, boolean activated) {
            // A different flash style resets the timer before the new style is handled.
            if (this.key != key) {
                this.stopBlink();
            }

            if (!activated) {
                this.stopBlink();
                return true;
            }

            this.key = key;
            if (!this.blinking) {
                this.blinking = true;
                // The light turns off automatically 3 s after the first flash of a run, unless a
                // repeat restarts the wait.
                this.sendEmptyMessageDelayed(1, 3000);
                return true;
            }

            // A repeat inside the window is not emitted again; it restarts the auto-off, so the
            // light turns off 3 s after the last repeat.
            this.removeCallbacksAndMessages(null);
            this.sendEmptyMessageDelayed(1, 3000);
            return false;
        }

    }
}
