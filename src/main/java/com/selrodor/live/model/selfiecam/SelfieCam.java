/*
 * Configuration for a triggerable of type TYPE_SELFIECAM, filled by Gson. It holds image and
 * forwarding links, display texts, a filter list, a flag for a no-filter choice, and two timings.
 * The delay and duration arrive as float seconds and are handed out as whole milliseconds.
 */
package com.selrodor.live.model.selfiecam;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class SelfieCam implements CUETriggerable
{

    @SerializedName("bottomImageURL")
    private String mBottomImageUrl;

    @SerializedName("delay")
    private float mDelay;

    @SerializedName("duration")
    private float mDuration;

    @SerializedName("filterJson")
    private List<Filter> mFilters;

    @SerializedName("forwardingBody")
    private String mForwardingBody;

    @SerializedName("forwardingTitle")
    private String mForwardingTitle;

    @SerializedName("forwardingURL")
    private String mForwardingURL;

    @SerializedName("shareText")
    private String mShareText;

    @SerializedName("titleText")
    private String mTitleText;

    @SerializedName("hasNoFilterOption")
    private boolean mHasNoFilterOption;

    @SerializedName("service")
    private CUEService service;

    public String getBottomImageUrl()
    {
        return mBottomImageUrl;
    }

    public long getDelay()
    {
        // The cast truncates toward zero, so 0.75 seconds gives 750 and 2.0001 gives 2000.
        return (long)(mDelay * 1000);
    }

    public long getDuration()
    {
        return (long)(mDuration * 1000);
    }

    public List<Filter> getFilters()
    {
        // Unlike LightShow.getSequence, an absent "filterJson" yields null, so callers must check
        // for it. Otherwise this returns a read-only view of the deserialized list.
        return mFilters != null ? Collections.unmodifiableList(mFilters) : null;
    }

    public String getForwardingBody()
    {
        return mForwardingBody;
    }

    public String getForwardingTitle()
    {
        return mForwardingTitle;
    }

    public String getForwardingURL()
    {
        return mForwardingURL;
    }

    @Override
    public CUEService getService()
    {
        return service;
    }

    public String getShareText()
    {
        return mShareText;
    }

    public String getTitleText()
    {
        return mTitleText;
    }

    public boolean hasNoFilterOption()
    {
        // Reads false when the JSON omits "hasNoFilterOption".
        return mHasNoFilterOption;
    }

    @Override
    public int getType()
    {
        return TYPE_SELFIECAM;
    }
}
