/*
 * A triggerable of type TYPE_UPN that pairs a service with the CUEUpn read from the "upnJson" key.
 * getUpn returns null when that key is absent.
 */
package com.selrodor.live.model.upn;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;
import com.google.gson.annotations.SerializedName;

public class CUEUpnContainer implements CUETriggerable
{
    @SerializedName("service")
    private CUEService mService;

    @SerializedName("upnJson")
    private CUEUpn mUpn;

    @Override
    public CUEService getService()
    {
        return mService;
    }

    public CUEUpn getUpn()
    {
        return mUpn;
    }
    @Override
    public int getType()
    {
        return TYPE_UPN;
    }
}
