package com.selrodor.live.model.live;

import com.selrodor.live.model.lightshow.Flash;
import com.google.gson.annotations.SerializedName;

/**
 * One of a live controller's "liveManagerTriggers": the symbol of a live tone and the flash it
 * shows at once.
 */
public class CUELiveTrigger
{

    @SerializedName("symbol")
    private String symbol;

    /**
     * Null when the JSON has no "flash", since Gson leaves absent fields unset.
     */
    @SerializedName("flash")
    private Flash flash;

    public String getSymbol()
    {
        return symbol;
    }

    public Flash getFlash()
    {
        return flash;
    }
}
