package com.selrodor.live.viewmodel.lightshow;

/**
 * Effect carrying an identifier from the flash extension.
 */
public final class IdEffect extends LightEffect {

    /**
     * Id of the effect for triggering.
     */
    public final int id;

    /**
     * Constructs a new effect for the given identifier.
     *
     * @param id identifier for the flash
     */
    IdEffect(int id) {
        // Type 11 is not persistent, so id effects are dropped during catch-up.
        super(11);
        this.id = id;
    }
}
