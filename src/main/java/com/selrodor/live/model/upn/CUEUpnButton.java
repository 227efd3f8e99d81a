/*
 * Holds one button as Gson fills it from JSON by the SerializedName keys; with no setters or
 * constructor arguments, its values come from deserialisation.
 */
package com.selrodor.live.model.upn;

import com.google.gson.annotations.SerializedName;

/**
 * A button of a UPN. The action is "openMaps" (uses the location), "openUrl" (uses the url) or
 * "dismiss".
 */
public class CUEUpnButton
{
    @SerializedName("action")
    private String mAction;

    @SerializedName("title")
    private String mTitle;

    /**
     * Null when the JSON has no "url".
     */
    @SerializedName("url")
    private String mUrl;

    /**
     * A missing latitude or longitude reads as 0.0, not null, so absence can't be told apart from
     * a real zero coordinate.
     */
    @SerializedName("latitude")
    private double mLat;

    @SerializedName("longitude")
    private double mLng;

    @SerializedName("locationTitle")
    private String mLocationTitle;

    @SerializedName("locationSubtitle")
    private String mLocationSubtitle;

    public String getAction()
    {
        return mAction;
    }

    public double getLat()
    {
        return mLat;
    }

    public double getLng()
    {
        return mLng;
    }

    public String getLocationSubtitle()
    {
        return mLocationSubtitle;
    }

    public String getLocationTitle()
    {
        return mLocationTitle;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getUrl()
    {
        return mUrl;
    }
}
