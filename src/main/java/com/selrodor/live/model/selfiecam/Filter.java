package com.selrodor.live.model.selfiecam;

import com.google.gson.annotations.SerializedName;

/**
 * A selfie cam filter of "filterJson": its name and the url of its overlay image, which may name
 * a bundled drawable (see ClientImageCache).
 */
public class Filter
{

    @SerializedName("name")
    private final String mName;

    @SerializedName("url")
    private final String mUrl;

    /**
     * Gson fills the final fields by reflection; this constructor is for filters built in code.
     */
    public Filter(String name, String url)
    {
        mName = name;
        mUrl = url;
    }

    public String getName()
    {
        return mName;
    }

    public String getUrl()
    {
        return mUrl;
    }
}
