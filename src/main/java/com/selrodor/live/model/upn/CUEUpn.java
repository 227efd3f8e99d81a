package com.selrodor.live.model.upn;

import com.google.gson.u.c_2;

import java.util.Collections;
import java.util.List;

/**
 * Payload mapped from "upnJson". Durations come in seconds, per the key names.
 */
public class CUEUpn
{
    @c_2("type")
    private String mType;

    @c_2("url")
    private String mUrl;

    @c_2("images")
    private List<String> mImages;

    @c_2("buttons")
    private List<CUEUpnButton> mButtons;

    @c_2("bleEnabled")
    private boolean mBleEnabled;

    @c_2("bleTitle")
    private String mBleTitle;

    @c_2("bleBody")
    private String mBleBody;

    @c_2("bleSubtitle")
    private String mBleSubtitle;

    @c_2("autoSwipe")
    private boolean mAutoSwipe;

    @c_2("autoSwipeDuration_seconds")
    private float mAutoSwipeDuration;

    @c_2("cooldown_seconds")
    private Float mCooldown;

    @c_2("latitude")
    private double mLat;

    @c_2("longitude")
    private double mLng;

    /**
     * Defaults to true. A payload without "bleShowOnTap" keeps true, as long as the deserializer
     * runs this initializer.
     */
    @c_2("bleShowOnTap")
    private boolean mBleShowUpnOnTap = true;

    @c_2("locationTitle")
    private String mLocationTitle;

    @c_2("locationSubtitle")
    private String mLocationSubtitle;

    /**
     * Seconds to milliseconds: 1.5 gives 1500.
     */
    public long getAutoSwipeDuration()
    {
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
        return mButtons;
    }

    /**
     * A missing cooldown gives -1, so -1 means unset and 0 means a real zero cooldown. Otherwise
     * seconds become milliseconds: 30 gives 30000.
     */
    public long getCooldown()
    {
        return mCooldown != null ? (long)(mCooldown * 1000) : -1;
    }

    /**
     * Read-only view, or null when "images" is missing.
     */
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
