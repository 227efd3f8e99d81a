package com.selrodor.live.viewmodel.lightshow;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.live.CUELiveTrigger;
import com.selrodor.live.model.live.LiveController;
import com.selrodor.live.utils.media.CUEDataRepository;
import com.selrodor.live.viewmodel.LiveEvent;

import java.util.List;

/**
 * LiveData processor for interpreting and applying light show effects to
 * the active context.
 *
 * All service data and trigger events should be forwarded here, so that
 * this class can process effects and apply them.
 */
public class CUELightShowViewModel extends AndroidViewModel {

    /**
     * LiveData to monitor whether or not a light show is actively playing.
     */
    private final MutableLiveData<Boolean> playing = new LiveEvent<>();

    /**
     * Representative state of the active light show.
     */
    private final MutableLiveData<LightEffect> effects = new LiveEvent<>();

    /**
     * Light show player for rendering light show color flashes from specified offset.
     */
    private ShowPlayer player;

    /**
     * Visual effect renderer. Processes visual show styles into effects.
     */
    private EffectDispatcher dispatcher;

    /**
     * Initializes the state for light show playback and captures emitted
     * visual states.
     *
     * @param application current application
     */
    public CUELightShowViewModel(Application application) {
        // Both listeners are built here, before any tone can be handled, so player and dispatcher
        // are never null once the view model exists.
        super(application);

        this.player = new ShowPlayer(new ShowPlayer.PlaybackListener(){
            @Override
            public void onFlash(ShowPlayer.PlaybackEvent event) {
                // Flashes the player replays on catch-up go through processFlash, which only
                // records persistent state rather than rendering every past flash.
                dispatchFlash(event);
            }

            @Override
            public void onState(ShowPlayer.PlaybackEvent event) {
                // Start, apply and end events all arrive here on the main looper, because the
                // player's handler is built on it.
                onPlaybackState(event);
            }
        });
        this.dispatcher = new EffectDispatcher(new EffectDispatcher.EffectListener() {
            @Override
            public void onEffect(LightEffect effect) {
                // setValue is used because the effect listener is reached from main-looper
                // handlers; calling it from another thread would throw.
                effects.setValue(effect);
            }
        });
    }

    /**
     * LiveData to monitor whether or not the current light show is playing.
     *
     * @return state of playback
     */
    public LiveData<Boolean> getPlaying() {
        return this.playing;
    }

    /**
     * Stops any currently playing light show.
     */
    public void stop() {
        this.player.stop();
    }

    /**
     * Stops playback when the view model is cleared.
     */
    @Override
    protected void onCleared() {
        super.onCleared();

        // Cancels queued flash messages so that no further events reach the LiveData after the
        // view model is cleared.
        this.stop();
    }

    /**
     * LiveData to maintain emitted light show visual states.
     *
     * @return effects
     */
    public LiveData<LightEffect> getEffects() {
        return this.effects;
    }

    /**
     * Processes visual styles into effects and dispaches them.
     *
     * @param event playback event for a specific flash
     */
    private void dispatchFlash(ShowPlayer.PlaybackEvent event) {
        Flash flash = event.getFlash();
        if (flash != null) {
            // The show's type, not the flash's, picks the processor; only type 2 gets past
            // processFlash.
            int type = event.getShow().getType();
            this.dispatcher.processFlash(type, flash);
        }
    }

    /**
     * Obtain the current light show that is playing.
     *
     * @return light show that is currently playing
     */
    public LightShow getCurrentShow() {
        return this.player.getShow();
    }


    /**
     * Begins playback of the light show from the given start time.
     *
     * @param show light show to play
     * @param timestamp start time of the show
     */
    private void startShow(LightShow show, long timestamp) {
        // start() stops any running show first, so two shows never play at once.
        this.player.start(show, timestamp);
    }

    /**
     * Handles a detected tone.
     *
     * Light show tones start playback of the show that contains the trigger.
     * Live tones immediately dispatch the flash of the first matching trigger.
     *
     * @param data service data
     * @param tone triggered tone
     * @return {@code true} if tone is applied. {@code false} otherwise.
     */
    @SuppressLint("SwitchIntDef")
    public boolean handleTone(CUEData data, CUETone tone) {
        String trigger = tone.getTrigger();
        int type = tone.getType();

        // interpret based on the service that detected the tone
        switch (type) {
            // light show
            case CUETriggerable.TYPE_LIGHTSHOW: {
                // get list of lightshows
                List<LightShow> shows = data.getServices().getLightShows();
                // With no light shows in the service data, the tone is reported as unhandled.
                if (shows == null) {
                    return false;
                }

                // find the show that contains the trigger
                for (LightShow show : shows) {
                    if (CUEDataRepository.findTrigger(show, trigger) != null) {
                        // The offset for this trigger, together with the detection latency, moves
                        // the start time back so playback lines up with the moment the tone was
                        // heard.
                        long latency = CUEDataRepository.getTriggerTime(show, tone.getTrigger(), tone.getDetectionLatency());
                        // The first show that contains the trigger wins; later shows with the same
                        // trigger are never started.
                        this.startShow(show, tone.getTimestamp() - latency);
                        return true;
                    }
                }

                // triggers have been evaluated for this tone
                return false;
            }
            // live
            case CUETriggerable.TYPE_LIVE: {
                List<LiveController> controllers = data.getServices().getLiveControllers();
                // A null controller list means the live tone is reported as unhandled.
                if (controllers == null) {
                    return false;
                }

                // find the first matching trigger for this broadcast tone
                for (LiveController controller : controllers) {
                    List<CUELiveTrigger> triggers = controller.getTriggers();
                    // Controllers without triggers are skipped, so the remaining controllers are
                    // still searched.
                    if (triggers == null) {
                        continue;
                    }
                    for (CUELiveTrigger t : triggers) {
                        // Symbols are compared with equals, so a trigger with a null symbol throws
                        // here.
                        if (t.getSymbol().equals(trigger)) {
                            // Live flashes render at once through the processor; they never start
                            // the player.
                            this.dispatcher.dispatchFlash(controller.getType(), t.getFlash());
                            return true;
                        }
                    }
                }

                return false;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * React to the emitted visual show states.
     *
     * @param event player state event
     */
    private void onPlaybackState(ShowPlayer.PlaybackEvent event) {
        switch (event.getType()) {
            // playback started
            case 0: {
                // postValue delivers asynchronously, so the playing flag can arrive after effects
                // sent by the flush below.
                this.playing.postValue(true);
                // Sends the persistent state gathered during catch-up, such as the latest tint and
                // fade, and then clears it.
                this.dispatcher.flushPersistent();
                break;
            }
            // apply a flash
            case 1: {
                // Apply events only come from scheduled flashes, which always carry a flash; the
                // null check is a guard.
                Flash flash = event.getFlash();
                if (flash != null) {
                    int type = event.getShow().getType();
                    this.dispatcher.dispatchFlash(type, flash);
                }
                break;
            }
            // playback ended
            case 2: {
                // Ends the show 200 ms after the last flash was queued; the player keeps its show
                // reference.
                this.playing.postValue(false);
                break;
            }
        }
    }
}
