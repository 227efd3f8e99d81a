package com.selrodor.live.viewmodel.lightshow;

/**
 * Base of the light show effects. The type code tells the renderer which effect it is: 1 toggle,
 * 2 period, 3 extension, 4 vibrate, 5 URI, 6 colour, 7 fade, 8 sound, 10 URL, 11 id.
 */
public abstract class LightEffect {

    /**
     * Type code of the effect.
     */
    public final int type;

    /**
     * Package-private, so only classes in this package can create effects.
     */
    LightEffect(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Simple class name and type code only.
        return getClass().getSimpleName() + "{type=" + type + "}";
    }
}
