/*
 * A triggerable of type TYPE_LIGHTSHOW that Gson fills with an ordered list of Flash steps, a
 * service, alert texts and a winner message. Callers read these through getters, and getType
 * reports the fixed type constant.
 */
package com.selrodor.live.model.lightshow;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class LightShow implements CUETriggerable
{

    @SerializedName("lightShowJson")
    private List<Flash> sequence;

    @SerializedName("service")
    private CUEService service;

    @SerializedName("alertBody")
    private String alertBody;

    @SerializedName("alertTitle")
    private String alertTitle;

    @SerializedName("alertButtonTitle")
    private String alertButtonTitle;

    @SerializedName("winnerMessage")
    private String winnerMessage;

    public String getAlertBody()
    {
        return alertBody;
    }

    public String getAlertButtonTitle()
    {
        return alertButtonTitle;
    }

    public String getAlertTitle()
    {
        return alertTitle;
    }

    public List<Flash> getSequence()
    {
        // Never returns null: a missing "lightShowJson" array gives an empty list. Otherwise it
        // returns a read-only view that still reflects the backing list, so callers cannot add or
        // remove steps.
        return sequence != null ? Collections.unmodifiableList(sequence) : Collections.<Flash>emptyList();
    }

    @Override
    public CUEService getService()
    {
        return service;
    }

    public String getWinnerMessage()
    {
        return winnerMessage;
    }

    @Override
    public int getType()
    {
        return TYPE_LIGHTSHOW;
    }
}
