package com.selrodor.live.model.lightshow;

import android.graphics.Color;

import com.google.gson.u.c_2;

/**
 * Light-show step mapped from JSON by field name; times and durations are in the units the payload
 * sends.
 */
public class Flash
{

    @c_2("percentage")
    private float percentage;

    /**
     * Defaults to -1 so a payload with no "type" can be told apart from a real type.
     */
    @c_2("type")
    private short type = -1;

    @c_2("duration")
    private float duration;
    @c_2("extension")
    private Integer extension;

    @c_2("colors")
    private String[] mColors;

    /**
     * Cache of parsed colors, not mapped from JSON; filled on first getColors() call.
     */
    private int[] mParsedColors;

    @c_2("intensity")
    private float intensity;

    @c_2("primaryProb")
    private float primaryProb;

    @c_2("secondaryProb")
    private float secondaryProb;

    @c_2("tertiaryProb")
    private float tertiaryProb;

    @c_2("volume")
    private float volume;

    @c_2("time")
    private long startTime;

    @c_2("url")
    private String url;

    /**
     * Parses once and returns the same array later, so callers must not change it.
     * Color.parseColor throws IllegalArgumentException on a bad color string.
     */
    public int[] getColors()
    {
        if (mColors == null) return null;

        if (mParsedColors == null)
        {
            mParsedColors = new int[mColors.length];
            for (int i = 0; i < mColors.length; i++)
            {
                mParsedColors[i] = Color.parseColor(mColors[i]);
            }
        }

        return mParsedColors;
    }

    /**
     * Payload seconds to milliseconds, cut toward zero: 1.25 gives 1250.
     */
    public long getDuration()
    {
        return (long)(duration * 1000);
    }

    public Integer getExtension()
    {
        return extension;
    }

    public float getIntensity()
    {
        return intensity;
    }

    public float getPercentage()
    {
        return percentage;
    }

    public float getPrimaryProb()
    {
        return primaryProb;
    }

    public float getSecondaryProb()
    {
        return secondaryProb;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public float getTertiaryProb()
    {
        return tertiaryProb;
    }

    public short getType()
    {
        return type;
    }

    public String getUrl()
    {
        return url;
    }

    public float getVolume()
    {
        return volume;
    }
}
