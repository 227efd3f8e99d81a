package com.selrodor.live.viewmodel.lightshow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.model.lightshow.LightShow;

import java.util.List;

/**
 * Play back light show flashes based on the current time.
 * Determines delays for each flash based on {@link Flash#getStartTime()}.
 */
class ShowPlayer {

    /**
     * LightShow for playback.
     */
    private LightShow show;

    /**
     * Handler instance for monitoring and rendering flashes.
     */
    private SequenceHandler handler;

    /**
     * Listener to consume the state of the light show as it executes.
     */
    private final PlaybackListener listener;

    /**
     * Creates the show player which will listen to playback of the
     * specified light show.
     *
     * @param listener listener instance for triggered flashes
     */
    ShowPlayer(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Retrieves the current show being executed.
     *
     * @return light show
     */
    public LightShow getShow() {
        return this.show;
    }

    /**
     * Stop the handler that is currently being executed. Called
     * prior to starting a new show.
     */
    public void stop() {
        // The show is cleared first, so getShow() returns null even when no handler was running.
        this.show = null;

        if (this.handler != null) {
            // Removes every pending start, flash and end message, so a stopped show emits nothing
            // more.
            this.handler.cancel();
            this.handler = null;
        }
    }

    /**
     * Start the handler to play back the light show.
     *
     * @param show light show to render
     * @param offset time offset to start the player at
     */
    public void start(LightShow show, long offset) {
        this.stop();

        // start new handler
        this.show = show;
        // Runs on the main looper, so listener callbacks run on the UI thread whichever thread
        // calls start.
        this.handler = new SequenceHandler(show, offset, Looper.getMainLooper(), this.listener);
        this.handler.start();
    }

    /**
     * Handler for executing flashes in a series until no
     * more flashes exist.
     */
    private class SequenceHandler extends Handler {

        /**
         * Render current time.
         * @return system default epoch
         */
        private long now() {
            // Wall-clock time is used, so a change to the device clock shifts when later flashes
            // fire.
            return System.currentTimeMillis();
        }

        /**
         * Light show for rendering flashes.
         */
        private final LightShow show;

        /**
         * Start time of the show; flash start times are relative to it.
         */
        private final long startTime;

        /**
         * Listener for emitting the light show states.
         */
        private final PlaybackListener listener;

        /**
         * Initialize light show hander.
         *
         * @param show light show for connecting flashes to handlers
         * @param offset start time of the show
         * @param looper looper to run on
         * @param listener listener for the light show states
         */
        SequenceHandler(LightShow show, long offset, Looper looper, PlaybackListener listener) {
            super(looper);
            this.show = show;
            // This is an absolute epoch time in ms; flash start times are added to it.
            this.startTime = offset;
            this.listener = listener;
        }

        /**
         * Cancel all pending rendered flashes.
         */
        void cancel() {
            this.removeCallbacksAndMessages(null);
        }

        /**
         * Start the light show playback by rendering the first
         * flash in the light show.
         */
        public void start() {
            // Message 1 performs catch-up for flashes whose end has already passed, then schedules
            // the rest.
            this.sendEmptyMessage(1);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // apply the flashes that have already ended and queue
                // the first pending flash
                case 1: {
                    int nextIndex = 0;

                    // The sequence is expected to be ordered by start time; nextIndex only moves
                    // to just after the last flash that ended.
                    List<Flash> sequence = this.show.getSequence();
                    for (int i = 0; i < sequence.size(); i += 1) {
                        Flash flash = sequence.get(i);
                        // Example: startTime 1000, flash start 200, duration 300 gives until 1500;
                        // the flash counts as finished once now passes 1500.
                        long until = this.startTime + flash.getStartTime() + flash.getDuration();
                        // Only flashes that have fully finished are replayed; a flash still
                        // running is scheduled with a negative delay and so fires at once.
                        if (this.now() > until) {
                            // send event for applying the flash
                            this.listener.onFlash(new PlaybackEvent(this.show, 1, flash));
                            // Set to i + 1 rather than incremented, so for an unordered sequence
                            // scheduling resumes after the last finished index.
                            nextIndex = i + 1;
                        }
                    }

                    // queue the next pending flash & adjust delays
                    this.scheduleFlash(nextIndex);

                    // send event for starting the light show
                    this.listener.onState(new PlaybackEvent(this.show, 0, null));
                    break;
                }

                // render the flash and schedule the next flash by
                // offsetting the next -- based on start times
                case 3: {
                    // arg1 carries the flash's index so the next one can be found without
                    // searching.
                    int i = msg.arg1;
                    Flash flash = (Flash) msg.obj;

                    // send event to apply the flash
                    this.listener.onState(new PlaybackEvent(this.show, 1, flash));

                    // schedule the next flash or end the show
                    this.scheduleFlash(i + 1);
                    // The next flash is scheduled only after this one has been delivered, so
                    // flashes never overlap in the queue.
                    break;
                }

                // send signal to conclude the light show after a short transition
                case 4: {
                    // Type 2 tells the view model that playback has ended.
                    this.listener.onState(new PlaybackEvent(this.show, 2, null));
                    break;
                }
            }
        }

        /**
         * Determine when the specified index of the flash in the series
         * should be ran. Associated with callbacks for {@link #handleMessage(Message)}.
         *
         * @param index index of the pending flash
         */
        private void scheduleFlash(int index) {
            List<Flash> sequence = this.show.getSequence();
            // An empty sequence reaches this path straight away and ends the show after 200 ms.
            if (index >= sequence.size()) {
                // The 200 ms delay leaves the last flash time to show before the end event.
                this.sendEmptyMessageDelayed(4, 200);
                return;
            }

            // queue the flash using the defined start time, subtract the current time
            // to determine the true delay that we should use until render
            Flash flash = sequence.get(index);
            // Example: startTime 1000, flash start 500, now 1300 gives a 200 ms delay; a negative
            // delay sends the message at once.
            long delay = this.startTime + flash.getStartTime() - this.now();
            Message message = this.obtainMessage();
            {
                message.what = 3;
                message.arg1 = index;
                message.obj = flash;
            }
            this.sendMessageDelayed(message, delay);
        }

    }

    /**
     * Listener to consume the state of the light show as it executes.
     */
    public interface PlaybackListener {
        void onFlash(PlaybackEvent event);

        void onState(PlaybackEvent event);
    }

    /**
     * LightShow playback state event.
     */
    public static class PlaybackEvent {

        /**
         * Show for the current playback.
         */
        private final LightShow show;

        /**
         * State type for playback: 0 start, 1 apply a flash, 2 end.
         */
        private final int type;

        /**
         * Flash to render if this event should trigger a render
         * state transition.
         */
        private final Flash flash;

        /**
         * Retrieve the flash for application.
         *
         * @return flash to apply, if this is an apply event
         */
        public Flash getFlash() {
            return this.flash;
        }

        /**
         * Retrieve the show that is being executed.
         *
         * @return playback show
         */
        public LightShow getShow() {
            return this.show;
        }

        /**
         * Retrieve the type of state change.
         *
         * @return state type
         */
        public int getType() {
            return this.type;
        }

        /**
         * Private so that only the player creates events; type is 0 for start, 1 for apply and 2
         * for end.
         */
        private PlaybackEvent(LightShow show, int type, Flash flash) {
            this.show = show;
            this.type = type;
            this.flash = flash;
        }
    }
}
