/*
 * A triggerable of type TYPE_LIVE that Gson fills with a service and the list under
 * "liveManagerTriggers". getTriggers hands back that list itself, which is null when the key is
 * absent.
 */
package com.selrodor.live.model.live;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveController implements CUETriggerable
{

    @SerializedName("service")
    private CUEService service;

    @SerializedName("liveManagerTriggers")
    private List<CUELiveTrigger> triggers;

    @Override
    public CUEService getService()
    {
        return service;
    }

    public List<CUELiveTrigger> getTriggers()
    {
        return triggers;
    }

    @Override
    public int getType()
    {
        return TYPE_LIVE;
    }
}
