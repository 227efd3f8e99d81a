/*
 * Preloads four game sounds into one shared SoundPool and plays them by sound key. All state is
 * static: init creates the pool once and maps each key to its loaded sound id, play restarts a
 * key's stream and remembers its stream id, and stopAll stops the remembered streams. init must
 * run before play or stopAll, which use the pool without a null check.
 */
package com.selrodor.live.utils.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.selrodor.live.RawIds;

public class CUEStorageInitializer {

    private static final int COUNTDOWN = 1;
    private static final int QUESTION_COUNTDOWN = 2;
    private static final int ANSWER_CORRECT = 3;
    private static final int ANSWER_INCORRECT = 4;

    private static final int[] SOUND_KEYS = {
            COUNTDOWN,
            QUESTION_COUNTDOWN,
            ANSWER_CORRECT,
            ANSWER_INCORRECT
    };

    /**
     * Maps each sound key to its raw resource and is filled once in the static block below.
     */
    private static final SparseIntArray SOUND_RES_IDS = new SparseIntArray();

    static {
        SOUND_RES_IDS.put(COUNTDOWN , RawIds.cue_rules_countdown);
        SOUND_RES_IDS.put(QUESTION_COUNTDOWN , RawIds.cue_question_countdown);
        SOUND_RES_IDS.put(ANSWER_CORRECT , RawIds.cue_answer_correct);
        SOUND_RES_IDS.put(ANSWER_INCORRECT , RawIds.cue_answer_incorrect);
    }

    private static SoundPool soundPool = null;
    /**
     * Both arrays are indexed by sound key. SparseIntArray.get returns 0 for an absent key, which
     * here means no sound was loaded or no stream was started.
     */
    private static SparseIntArray loadedSoundIds = new SparseIntArray();
    private static SparseIntArray playingStreamIds = new SparseIntArray();

    public static void init(Context appContext) {
        // Repeated calls are ignored, so the sounds load only once per process.
        if (soundPool != null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            final int MAX_STREAMS = 1;
            soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 1);
        }

        for (int soundKey : SOUND_KEYS) {
            int resId = SOUND_RES_IDS.get(soundKey);
            // load returns an id at once while decoding continues in the background, so a play
            // soon after init may not be heard.
            int soundId = soundPool.load(appContext, resId, 1);
            loadedSoundIds.put(soundKey, soundId);
        }
    }

    public static void play(int soundKey, boolean loop) {
        int loadedSoundId = loadedSoundIds.get(soundKey);
        int playingStreamId = playingStreamIds.get(soundKey);

        // Stop and replay existing stream
        if (playingStreamId > 0) {
            // Each key has at most one live stream, so calling play again stops the earlier stream
            // first.
            soundPool.stop(playingStreamId);
        }

        // In SoundPool a loop count of -1 repeats until stopped, and 0 plays the sound once.
        final int loopCount = loop ? -1 : 0;

        playingStreamId = soundPool.play(loadedSoundId, 1, 1, 1, loopCount, 1);
        playingStreamIds.put(soundKey, playingStreamId);
    }

    public static void stopAll() {
        for (int soundType : SOUND_KEYS) {
            int streamId = playingStreamIds.get(soundType);
            if (streamId > 0) {
                soundPool.stop(streamId);
            }
        }
    }
}
