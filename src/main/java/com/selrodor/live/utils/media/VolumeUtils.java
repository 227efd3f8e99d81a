/*
 * Reads and sets Android stream volumes through AudioManager, returning the level in place before
 * a change so callers can put it back; -1 marks no change or no AudioManager.
 */
package com.selrodor.live.utils.media;

import android.content.Context;
import android.media.AudioManager;

public class VolumeUtils {

    /**
     * Set the music stream volume to 60% in case of current volume level
     * is out of the expected range.
     *
     * @return previous volume level, or -1 if it was not changed
     */
    public static int normalizeVolume(final Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing AudioManager gives -1, which is below 0.3 and leads to setVolumeFraction,
        // which also returns -1.
        float volumeFraction = audioManager == null ? -1
                : getVolume(context, AudioManager.STREAM_MUSIC)
                        / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Example with a maximum of 15: level 3 (0.2) is raised to 9 and 3 is returned; level 7
        // (about 0.47) is left as it is and -1 is returned.
        if (volumeFraction < 0.3F
                || volumeFraction > 0.6F) {
            return setVolumeFraction(context,
                            AudioManager.STREAM_MUSIC,
                            0.6F);
        }

        return -1;
    }

    public static int restoreVolume(final Context context,
                                     final int previousVolumeLevel) {
        //восстанавливаем громкость, если были произведены изменения
        if (previousVolumeLevel != -1) {
            setVolumeLevel(context,
                            AudioManager.STREAM_MUSIC,
                            previousVolumeLevel);
        }
        // Always -1, so a caller can write the result back into its saved level to mark it
        // restored.
        return -1;
    }

    public static int getVolume(Context context, int type) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return -1;
        }
        return audioManager.getStreamVolume(type);
    }

    public static int setVolumeFraction(Context context, int type, float volumeFraction) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return -1;
        }

        // Truncates toward zero: 0.8 of 15 is 12, and 0.6 of 7 is 4.
        int desiredVolumeLevel = (int) (volumeFraction
                * audioManager.getStreamMaxVolume(type)
                / 1.0F);
        return setVolumeLevel(context, type, desiredVolumeLevel);
    }

    public static int setVolumeLevel(Context context, int type, int volumeLevel) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return -1;
        }

        int prevVolumeLevel = audioManager.getStreamVolume(type);
        // Flags 0 changes the level without showing the system volume panel.
        audioManager.setStreamVolume(type,
                        volumeLevel,
                        0);
        return prevVolumeLevel;
    }
}
