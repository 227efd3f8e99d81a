package com.selrodor.live.viewmodel.lightshow;

import android.util.SparseArray;

import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.lightshow.Flash;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * EffectDispatcher processes flashes and converts them
 * into light effects for emission to observers.
 */
class EffectDispatcher {

    /**
     * Supported light show styles that will be processed
     * (light show and live).
     */
    private static final int[] supportedTypes = new int[] {
        CUETriggerable.TYPE_LIGHTSHOW,
        CUETriggerable.TYPE_LIVE
    };

    /**
     * Effect types that are kept in the active effects until
     * playback starts (background tint, background fade and URL).
     *
     * Only one instance for each type can exist in {@link #activeEffects}
     * at a time.
     */
    private static final Set<Integer> persistentTypes;
    static {
        Set<Integer> types = new HashSet<>();
            // 6 is a color, 7 a fade and 10 a URL, matching the super types of ColorEffect,
            // FadeEffect and UrlEffect.
            types.add(6);
            types.add(7);
            types.add(10);
        persistentTypes = Collections.unmodifiableSet(types);
    }

    /**
     * Current effects stored for maintaining the active values of an effect.
     */
    private SparseArray<LightEffect> activeEffects = new SparseArray<>();

    /**
     * Cached processes for reusing animations and state tracking.
     */
    private final SparseArray<FlashProcessor> processors;

    /**
     * Listener to consume rendered effects.
     */
    private final EffectListener listener;

    /**
     * Creates a new dispatcher using registered {@link #supportedTypes}
     * to register a FlashProcessor for future use. Each processor will
     * be cached and able to track state independently.
     *
     * An <code>IllegalArgumentException</code> will be thrown if a
     * type is missing a related processor.
     *
     * @param listener listener to consume all triggered effects
     */
    EffectDispatcher(EffectListener listener) {
        this.processors = new SparseArray<>();
        this.listener = listener;

        // construct a processor cache for the supported types
        for (int type : supportedTypes) {
            // create throws for any type it does not support, so a new entry in supportedTypes
            // needs a matching case in FlashProcessor.create.
            this.processors.put(type, FlashProcessor.create(type, listener));
        }
    }

    /**
     * Send all active effects and clear from active storages.
     *
     * A synchronized lock is obtained for performing this call.
     */
    synchronized void flushPersistent() {
        for (Integer type : persistentTypes) {
            // The SparseArray is keyed by the effect's type, so each persistent type holds at most
            // one effect.
            LightEffect effect = this.activeEffects.get(type);
            if (effect != null) {
                this.listener.onEffect(effect);
            }
        }
        // Cleared after emitting, so a later start does not replay state from the previous show.
        this.activeEffects.clear();
    }

    /**
     * Processes a flash of a light show style into effects.
     *
     * The following logic is applied:
     *   - only light show flashes are handled
     *   - URL effects are emitted immediately
     *   - other persistent effects are stored in {@link #activeEffects},
     *     replacing a stored effect of the same type
     *   - all other effects are ignored
     *
     * A synchronized lock is obtained for performing this call.
     *
     * @param type light show style type
     * @param flash a flash definition with associated effect details
     */
    synchronized void processFlash(int type, Flash flash) {
        // Live flashes are never stored for catch-up; they only render through dispatchFlash.
        if (type != CUETriggerable.TYPE_LIGHTSHOW) {
            return;
        }

        // get the processor associated with the flash
        FlashProcessor processor = this.processors.get(type);
        if (processor == null) {
            return;
        }

        // interpret the flash as a set of visual effects
        LightEffect[] effects = processor.toEffects(flash);
        // A null array means the processor ignored the flash.
        if (effects == null) {
            return;
        }

        for (LightEffect effect : effects) {
            // Non-persistent effects such as toggles are dropped during catch-up, because past
            // on/off pulses are not worth replaying.
            if (persistentTypes.contains(effect.type)) {
                // URL effects are emitted right away
                if (effect.type == 10) {
                    this.listener.onEffect(effect);
                    continue;
                }

                // keep the latest state until playback starts
                this.activeEffects.put(effect.type, effect);
            }
        }
    }


    /**
     * Immediately processes and handles visual styles into effects and dispatches them.
     *
     * A synchronized lock is obtained for performing this call.
     *
     * @param type  light show style type
     * @param flash a flash definition with associated effect details
     */
    synchronized void dispatchFlash(int type, Flash flash) {
        // An unsupported type is ignored silently instead of throwing.
        FlashProcessor processor = this.processors.get(type);
        if (processor == null) {
            return;
        }

        // dispatch the flash and timing details
        processor.process(flash);
    }


    /**
     * Listener to consume rendered effects.
     */
    public interface EffectListener {
        void onEffect(LightEffect effect);
    }

}
