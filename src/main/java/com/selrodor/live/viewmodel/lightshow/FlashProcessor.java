package com.selrodor.live.viewmodel.lightshow;

import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.lightshow.Flash;

/**
 * FlashProcessor converts flashes into consumable effects.
 */
abstract class FlashProcessor {

    /**
     * Listener to consume and render converted effects.
     */
    private final EffectDispatcher.EffectListener listener;

    /**
     * Prepare the processor with an effect consumer.
     *
     * @param listener listener to consume converted effects
     */
    FlashProcessor(EffectDispatcher.EffectListener listener) {
        // Subclasses reach the listener only through emit.
        this.listener = listener;
    }

    /**
     * Convert the flash to a set of effects for rendering.
     *
     * @param flash light show flash to process
     * @return a series of effects to apply for the flash or {@code null}
     * if this flash should be ignored
     */
    protected abstract LightEffect[] toEffects(Flash flash);


    /**
     * Emit an array of converted light effects.
     *
     * @param effects a series of effects to render
     */
    protected void emit(LightEffect[] effects) {
        // Effects are emitted in array order, so for example PeriodEffect.OFF is sent before
        // ToggleEffect.ON.
        for (LightEffect effect : effects) {
            this.listener.onEffect(effect);
        }
    }

    /**
     * Process the flash by converting to light effects and
     * emit the results to the caller.
     *
     * @param flash flash to process
     */
    void process(Flash flash) {
        // A null result ends processing; an empty array also emits nothing.
        LightEffect[] effects = this.toEffects(flash);
        if (effects == null) {
            return;
        }

        // emit the effects immediately as they occur
        this.emit(effects);
    }

    /**
     * Create a new processor for rendering light effects.
     *
     * @param type processor type
     * @param listener listener to consume converted effects
     * @return processor
     */
    static FlashProcessor create(
        int type,
        EffectDispatcher.EffectListener listener
    ) {
        switch (type) {
            // light show
            case CUETriggerable.TYPE_LIGHTSHOW: {
                return new StandardProcessor(listener);
            }
            // live
            case CUETriggerable.TYPE_LIVE: {
                return new ColorProcessor(listener);
            }
            default: {
                // Any style besides 2 and 5 fails fast when the dispatcher is built.
                throw new IllegalArgumentException("Fail to create processor for type " + type);
            }
        }
    }
}
