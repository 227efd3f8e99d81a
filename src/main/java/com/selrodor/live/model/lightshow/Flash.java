/*
 * Describes one timed step that Gson fills from the JSON keys named in the annotations. Two
 * getters derive values: getDuration turns seconds into whole milliseconds, and getColors parses
 * the color strings into packed ints once and caches them.
 */
package com.selrodor.live.model.lightshow;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

public class Flash
{

    @SerializedName("percentage")
    private float percentage;

    @SerializedName("type")
    private short type = -1;

    @SerializedName("duration")
    private float duration;
    @SerializedName("extension")
    private Integer extension;

    @SerializedName("colors")
    private String[] mColors;

    /**
     * Cache that getColors fills from mColors on its first call.
     */
    private int[] mParsedColors;

    @SerializedName("intensity")
    private float intensity;

    @SerializedName("primaryProb")
    private float primaryProb;

    @SerializedName("secondaryProb")
    private float secondaryProb;

    @SerializedName("tertiaryProb")
    private float tertiaryProb;

    @SerializedName("volume")
    private float volume;

    @SerializedName("time")
    private long startTime;

    @SerializedName("url")
    private String url;

    public int[] getColors()
    {
        if (mColors == null) return null;

        // Parsing happens only on the first call. Later calls return the same array instance, so a
        // caller that writes into it changes what every later caller sees.
        if (mParsedColors == null)
        {
            mParsedColors = new int[mColors.length];
            for (int i = 0; i < mColors.length; i++)
            {
                // Color.parseColor throws IllegalArgumentException for text it cannot read, for
                // example a string without a leading '#' that is not a known color name.
                mParsedColors[i] = Color.parseColor(mColors[i]);
            }
        }

        return mParsedColors;
    }

    public long getDuration()
    {
        // The cast truncates toward zero, so 1.5 seconds gives 1500 and 0.0004 gives 0.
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
