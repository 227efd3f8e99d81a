/*
 * Maps one light show flash to the visual effects it should produce, choosing by the flash's
 * numeric type and building each effect from its duration, URL, colors, extension or volume. It
 * holds no state of its own, so the same instance gives the same kind of result for every flash.
 * Null comes back when the type is unknown or the data the type needs is missing.
 * FlashProcessor.process emits the returned effects in array order, while
 * EffectDispatcher.processFlash keeps only the tint, fade and URL effects from them.
 */
package com.selrodor.live.viewmodel.lightshow;

import android.net.Uri;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;

import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.utils.media.BackgroundTint;
import com.selrodor.live.utils.media.LightShowUtils;

/**
 * Processor for interpreting light flashes into visual states.
 *
 * This class is cached for the entire player being active.
 */
class StandardProcessor extends FlashProcessor {

    /**
     * Creates a new StandardProcessor using the supplied listener.
     *
     * @param listener listener for consuming rendered effects
     */
    StandardProcessor(EffectDispatcher.EffectListener listener) {
        // The listener is held by FlashProcessor and used only when process or emit sends effects;
        // toEffects itself never calls it.
        super(listener);
    }

    /**
     * Convert and process light show flashes into the appropriate media
     * behaviors and state.
     *
     * @param flash light show flash to process
     * @return visual states to apply
     */
    @Override
    public LightEffect[] toEffects(Flash flash) {

        short type = flash.getType();
        String url = flash.getUrl();
        // Read once and reused by type: it is the toggle length, the pulse length, the tint
        // duration or the fade animation length.
        long duration = flash.getDuration();


        LightEffect[] effects;

        switch (type) {

            // light on for the flash duration
            case 0: {
                effects = new LightEffect[] {
                    new ToggleEffect(true, duration)
                };
                break;
            }
            // pulse for the flash duration
            case 1: {
                // This constructor fixes delay 0 and period 50, and the period check means a flash
                // duration under 50 throws IllegalArgumentException; for example, 40 gives 50 >
                // 40.
                effects = new LightEffect[]{
                    new PeriodEffect(true, duration)
                };

                break;
            }
            case 3: {
                effects = new LightEffect[] {
                    new NoOpEffect()
                };

                break;
            }
            case 4: {
                effects = new LightEffect[] {
                    new NoOpEffect(),
                    new ToggleEffect(true, duration)
                };

                break;
            }
            // weighted random background color
            case 5: {
                int[] colors = flash.getColors();
                if (colors == null) {
                    // Returning null makes both callers drop the flash without emitting anything.
                    effects = null;
                    break;
                }

                float[] probs = new float[] {flash.getSecondaryProb(),
                        flash.getSecondaryProb(), flash.getTertiaryProb()};

                int color = LightShowUtils.chooseRandom(colors, probs);

                // The start color is left null, so only the chosen color and the flash duration
                // describe the tint.
                effects = new LightEffect[] {
                    new ColorEffect(new BackgroundTint.TintSpec(null, color, duration))
                };
                break;
            }
            // fade in without a background image
            case 7: {
                // setFillAfter keeps the final alpha of 1 once the animation ends, so the faded-in
                // view stays visible.
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(duration);
                animation.setFillAfter(true);

                effects = new LightEffect[] {
                    new FadeEffect(null, animation, true),
                };
                break;
            }
            // fade out
            case 8: {
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(duration);
                animation.setFillAfter(true);

                effects = new LightEffect[] {
                    new FadeEffect(null, animation, false),
                };
                break;
            }
            // fade in the background from the url
            case 12:
            case 13:
            case 31: {
                // TextUtils.isEmpty is true for both null and "", so either one yields no effect.
                if (!TextUtils.isEmpty(url)) {
                    AlphaAnimation animation = new AlphaAnimation(0, 1);
                    animation.setDuration(duration);
                    animation.setFillAfter(true);

                    effects = new LightEffect[] {
                        new FadeEffect(url, animation, true)
                    };
                    break;
                }

                effects = null;
                break;
            }
            case 16:
            case 17:
            case 43: {
                if (TextUtils.isEmpty(url)) {
                    effects = null;
                } else {
                    // A UrlEffect has type 10, which EffectDispatcher.processFlash emits at once
                    // instead of storing until playback starts.
                    effects = new LightEffect[] {
                        new UrlEffect(url),
                    };
                }

                break;
            }
            case 32: {
                Integer effectId = flash.getExtension();
                // The extension is an Integer; without this check, passing null to the int
                // constructor parameter would throw a NullPointerException when unboxed.
                if (effectId != null) {
                    effects = new LightEffect[] {
                        new ExtensionEffect(effectId)
                    };
                } else {
                    effects = null;
                }

                break;
            }
            case 35: {
                // The shared ON and OFF instances carry no duration, so the light stays in that
                // state until a later effect changes it.
                effects = new LightEffect[] {
                    ToggleEffect.ON,
                };

                break;
            }
            case 36: {
                effects = new LightEffect[] {
                    ToggleEffect.OFF,
                };

                break;
            }
            case 37: {
                // PULSE is a PeriodEffect with a 100 ms duration and the default 50 ms period.
                effects = new LightEffect[] {
                    PeriodEffect.PULSE,
                };

                break;
            }
            case 38: {
                effects = new LightEffect[] {
                    PeriodEffect.OFF,
                };
                break;
            }
            case 40: {
                if (!TextUtils.isEmpty(url)) {
                    effects = new LightEffect[] {
                        new UriEffect(Uri.parse(url), false),
                    };
                } else {
                    effects = null;
                }

                break;
            }
            case 42: {
                if (!TextUtils.isEmpty(url)) {
                    // Identical to case 40 except that the autoplay flag is true.
                    effects = new LightEffect[] {
                        new UriEffect(Uri.parse(url), true),
                    };
                } else {
                    effects = null;
                }

                break;
            }
            case 44: {
                if (TextUtils.isEmpty(url)) {
                    effects = null;
                } else {
                    // Array order is emit order, so the UrlEffect reaches the listener before the
                    // SoundEffect; the SoundEffect records its timestamp when it is built here.
                    effects = new LightEffect[] {
                        new UrlEffect(url),
                        new SoundEffect(url, flash.getVolume())
                    };
                }

                break;
            }
            case 45: {
                Integer effectId = flash.getExtension();
                if (effectId != null) {
                    effects = new LightEffect[] {
                        new IdEffect(effectId)
                    };
                } else {
                    effects = null;
                }

                break;
            }
            case 50: {
                // The period is switched off before the toggle, so any running pulse stops before
                // the steady light turns on.
                effects = new LightEffect[] {
                    PeriodEffect.OFF,
                    ToggleEffect.ON,
                };
                break;
            }
            case 51: {
                effects = new LightEffect[] {
                    PeriodEffect.OFF,
                    ToggleEffect.OFF,
                };
                break;
            }
            case 52: {
                effects = new LightEffect[] {
                    PeriodEffect.ON,
                };
                break;
            }
            default: {
                // Unlisted types, including 2 and 6, give null and are ignored.
                effects = null;
                break;
            }
        }

        return effects;
    }
}
