package com.selrodor.live.viewmodel.lightshow;

/**
 *  Sound effect for playing a sound file.
 */
public final class SoundEffect extends LightEffect {

    /**
     * Source URL of the sound.
     */
    public final String url;

    /**
     * Volume to render the sound at.
     */
    public final float volume;

    /**
     * Timestamp added at initialization for properly monitoring flashes.
     */
    public final long timestamp;

    /**
     * Constructs a new state using custom url.
     *
     * @param url    source URL of the sound
     * @param volume volume to render the audio file at
     */
    SoundEffect(String url, float volume) {
        super(8);
        this.url = url;
        this.volume = volume;
        // Records when the effect was built, so observers can tell two sounds for the same url
        // apart.
        this.timestamp = System.currentTimeMillis();
    }
}
