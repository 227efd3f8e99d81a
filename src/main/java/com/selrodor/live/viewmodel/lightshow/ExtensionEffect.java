package com.selrodor.live.viewmodel.lightshow;

/**
 * Effect used for rendering the extension data.
 */
public final class ExtensionEffect extends LightEffect {

    /**
     * Extension value of the flash.
     */
    public final int extension;

    /**
     * Constructs a new effect for the flash extension.
     *
     * @param extension extension value of the flash
     */
    ExtensionEffect(int extension) {
        // Type 3 is not persistent, so extension effects are dropped during catch-up.
        super(3);
        this.extension = extension;
    }
}
