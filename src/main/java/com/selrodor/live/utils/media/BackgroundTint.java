/*
 * Animates a view's "backgroundColor" property between two colors, either once or back and forth
 * with a pause between sweeps, and can stop that cycle when the color hits a chosen value. The
 * factory methods turn a TintSpec into an ObjectAnimator wrapped by TintAnimator. TintAnimator
 * listens for the end of each sweep and schedules the next one on a main-thread Handler. A caller
 * starts the controller on a view, which stores it in that view's tag. Later the caller may set a
 * listener and target colors, so the running cycle halts at a target and reports the color it
 * reached.
 */
package com.selrodor.live.utils.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.graphics.drawable.ArgbEvaluator;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class BackgroundTint {

    /**
     * Uses defaultColor as the start color when the spec's fromColor is null.
     */
    static TintController createForwardTint(View tintTarget, TintSpec tint, @ColorInt int defaultColor) {
        int fromColor = tint.fromColor == null ? defaultColor : tint.fromColor;
        return createAnimator(tintTarget, fromColor, tint.toColor, tint.duration, tint.interval, tint.repeat);
    }

    /**
     * Same color pair as createForwardTint with the ends swapped, so the sweep runs from toColor
     * back to the start color.
     */
    static TintController createReverseTint(View tintTarget, TintSpec tint, @ColorInt int defaultColor) {
        int fromColor = tint.fromColor == null ? defaultColor : tint.fromColor;
        return createAnimator(tintTarget, tint.toColor, fromColor, tint.duration, tint.interval, tint.repeat);
    }

    @SuppressLint("RestrictedApi")
    private static TintController createAnimator(View tintTarget,
                                                 @ColorInt int fromColor,
                                                 @ColorInt int toColor,
                                                 final long duration,
                                                 final long periodInMs,
                                                 final boolean repeat) {
        // ArgbEvaluator blends every channel, alpha included, and yields int colors that
        // reachTarget compares exactly.
        ObjectAnimator tintAnimation = ObjectAnimator
                .ofObject(tintTarget, "backgroundColor", new ArgbEvaluator(), fromColor, toColor)
                .setDuration(duration);

        tintAnimation.setInterpolator(new LinearInterpolator());

        // Starting this animator cancels another ObjectAnimator animating the same view property,
        // so a new tint takes over from an older one.
        tintAnimation.setAutoCancel(true);

        // Pause between sweeps: an interval of 1500 and a duration of 500 leave 1000 ms. It is
        // used as the Handler delay, not as the animator's own start delay.
        long startDelay = periodInMs - duration;

        TintAnimator controller = new TintAnimator(tintAnimation, startDelay, repeat);

        tintAnimation.addListener(controller);

        return controller;
    }

    private static class TintAnimator extends AnimatorListenerAdapter implements TintController {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final ObjectAnimator animator;
        private final long delayMs;
        private final boolean repeat;
        /**
         * True from start() until a target is reached or a non-repeating sweep ends;
         * LightShowUtils.applyTint redirects only a running controller.
         */
        private boolean running;
        /**
         * False at first because start() already ran the forward sweep, so the first tick
         * reverses.
         */
        private boolean forward = false;
        private ValueListener listener;
        private int[] targetValues;
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked in the pause before each new sweep, so a cycle stops on a resting
                // endpoint color.
                if (reachTarget()) {
                    return;
                }

                //определяем в каком направлении необходимо
                if (forward) {
                    animator.start();
                } else {
                    animator.reverse();
                }
                forward = !forward;
            }
        };

        TintAnimator(final ObjectAnimator animator, final long delayMs, final boolean repeat) {
            this.animator = animator;
            this.delayMs = delayMs;
            this.repeat = repeat;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void onAnimationEnd(final Animator animator) {
            // The pause comes from the Handler, so the next sweep must begin without further
            // delay.
            animator.setStartDelay(0);
            //если требуется повторение анимации, запуск в обратном направлении
            if (repeat) {
                // Each end queues one tick and each tick starts one sweep, so the cycle continues
                // until reachTarget clears the queue.
                handler.postDelayed(tickRunnable, delayMs);
            } else {
                running = false;
                //иначе выходим со статусом
                if (listener != null) {
                    // Reported even when no targets are set: this is the color the animator
                    // stopped at.
                    int value = (int) this.animator.getAnimatedValue();
                    listener.onReached(value);
                }
            }
        }

        @Override
        public void setListener(final ValueListener listener) {
            this.listener = listener;
        }

        @Override
        public void start(final View attachToView) {
            Log.d("LightShowUtils", "start");
            running = true;
            this.animator.start();
            // Lets LightShowUtils.applyTint find this controller from the view later; any earlier
            // tag is overwritten.
            attachToView.setTag(TintAnimator.this);
        }

        @Override
        public void setTargets(final int[] targets) {
            this.targetValues = targets;
            // A controller already resting on a target stops now instead of after the next pause.
            reachTarget();
        }

        /**
         * Example: targets {black, white} match while the cycle rests on white after a forward
         * sweep, so the listener receives white. Null or unmatched targets return false.
         */
        private boolean reachTarget() {
            if (this.targetValues == null) {
                return false;
            }

            int value = (int) this.animator.getAnimatedValue();

            boolean reached = false;
            for (int targetValue : targetValues) {
                if (value == targetValue) {
                    reached = true;
                    break;
                }
            }

            if (reached) {
                running = false;

                if (listener != null) {
                    listener.onReached(value);
                }

                // Drops every message on this Handler, which cancels the queued tick.
                handler.removeCallbacksAndMessages(null);

                return true;
            }
            return false;
        }
    }

    public interface TintController {

        void start(View attachToView);

        boolean isRunning();

        void setListener(ValueListener listener);

        void setTargets(final int[] targets);

        interface ValueListener {

            void onReached(@ColorInt int color);
        }
    }

    public static class TintSpec {
        public final Integer fromColor;

        public final int toColor;

        public final long duration;

        /**
         * Full period from the start of one sweep to the start of the next when repeating.
         */
        public final long interval;

        public final boolean repeat;

        /**
         * One-shot tint: interval 0 and no repetition.
         */
        public TintSpec(Integer fromColor, int toColor, long duration) {
            this(fromColor, toColor, duration, 0, false);
        }

        public TintSpec(Integer fromColor, int toColor, long duration, long interval, boolean repeat) {
            this.fromColor = fromColor;
            this.toColor = toColor;
            this.duration = duration;
            this.interval = interval;
            this.repeat = repeat;
        }
    }
}
