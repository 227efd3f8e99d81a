package com.selrodor.live.viewmodel.lightshow;

/**
 * Effect that carries no state.
 */
public final class NoOpEffect extends LightEffect {

    /**
     * Constructs a new no-op effect.
     */
    NoOpEffect() {
        // Type 4 is not persistent; the effect carries only its type.
        super(4);
    }
}
