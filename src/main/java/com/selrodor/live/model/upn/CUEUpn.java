/*
 * Describes one UPN payload filled by Gson: a type and URL, image and button lists, BLE texts and
 * switches, auto-swipe and cooldown timings in seconds, coordinates and location texts. Time
 * getters return milliseconds, and getCooldown returns -1 when no value arrived. The list getters
 * differ: getImages wraps its list read-only, while getButtons does not.
 */
package com.selrodor.live.model.upn;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class CUEUpn
{
    @SerializedName("type")
    private String mType;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("images")
    private List<String> mImages;

    @SerializedName("buttons")
    private List<CUEUpnButton> mButtons;

    @SerializedName("bleEnabled")
    private boolean mBleEnabled;

    @SerializedName("bleTitle")
    private String mBleTitle;

    @SerializedName("bleBody")
    private String mBleBody;

    @SerializedName("bleSubtitle")
    private String mBleSubtitle;

    @SerializedName("autoSwipe")
    private boolean mAutoSwipe;

    @SerializedName("autoSwipeDuration_seconds")
    private float mAutoSwipeDuration;

    /**
     * Boxed so that an absent "cooldown_seconds" can be told apart from an explicit zero.
     */
    @SerializedName("cooldown_seconds")
    private Float mCooldown;

    @SerializedName("latitude")
    private double mLat;

    @SerializedName("longitude")
    private double mLng;

    /**
     * Stays true when the JSON lacks "bleShowOnTap", since Gson keeps the initializer value for
     * keys it does not find.
     */
    @SerializedName("bleShowOnTap")
    private boolean mBleShowUpnOnTap = true;

    @SerializedName("locationTitle")
    private String mLocationTitle;

    @SerializedName("locationSubtitle")
    private String mLocationSubtitle;

    public long getAutoSwipeDuration()
    {
        // Truncates toward zero, so 3.25 seconds gives 3250, and a missing value gives 0.
        return (long)(mAutoSwipeDuration * 1000);
    }

    public String getBleBody()
    {
        return mBleBody;
    }

    public boolean getBleShowUpnOnTap() {
        return mBleShowUpnOnTap;
    }

    public String getBleSubtitle()
    {
        return mBleSubtitle;
    }

    public String getBleTitle()
    {
        return mBleTitle;
    }

    public List<CUEUpnButton> getButtons()
    {
        // Hands back the deserialized list directly, which is null when absent; getImages instead
        // wraps its list read-only.
        return mButtons;
    }

    public long getCooldown()
    {
        // Returns -1 when no cooldown is set. Otherwise 0.5 seconds gives 500 and 0 gives 0, so
        // the two cases stay apart.
        return mCooldown != null ? (long)(mCooldown * 1000) : -1;
    }

    public List<String> getImages() {return mImages != null ? Collections.unmodifiableList(mImages) : null;}

    public double getLat()
    {
        return mLat;
    }

    public double getLng()
    {
        return mLng;
    }

    public String getLocationSubtitle() {
        return mLocationSubtitle;
    }

    public String getLocationTitle() {
        return mLocationTitle;
    }

    public String getType()
    {
        return mType;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public boolean isAutoSwipe()
    {
        return mAutoSwipe;
    }

    public boolean isBleEnabled()
    {
        return mBleEnabled;
    }
}
