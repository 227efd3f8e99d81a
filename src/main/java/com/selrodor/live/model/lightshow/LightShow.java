package com.selrodor.live.model.lightshow;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;
import com.google.gson.u.c_2;

import java.util.Collections;
import java.util.List;

/**
 * A light show as a triggerable; getType() returns 2.
 */
public class LightShow implements CUETriggerable
{

    @c_2("lightShowJson")
    private List<Flash> sequence;

    @c_2("service")
    private CUEService service;

    @c_2("alertBody")
    private String alertBody;

    @c_2("alertTitle")
    private String alertTitle;

    @c_2("alertButtonTitle")
    private String alertButtonTitle;

    @c_2("winnerMessage")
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

    /**
     * Never returns null: a missing "lightShowJson" gives an empty list, and the list is
     * read-only.
     */
    public List<Flash> getSequence()
    {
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

    /**
     * Fixed type code that sets this class apart from the other triggerables.
     */
    @Override
    public int getType()
    {
        return 2;
    }
}
