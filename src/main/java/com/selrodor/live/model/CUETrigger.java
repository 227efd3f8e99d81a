package com.selrodor.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * One trigger of a service: the symbol the engine hears (its raw indices) and how far into the
 * service it starts.
 */
public class CUETrigger {

    /**
     * Dotted indices such as "1.2.3", the form UuidTriggerDecoder reads and writes.
     */
    @SerializedName("symbol")
    private String mSymbol;

    /**
     * Milliseconds, added to the tone's time by CUEDataRepository.getTriggerTime.
     */
    @SerializedName("timeOffset")
    private long mTimeOffset;

    public String getSymbol() {
        return mSymbol;
    }

    public long getTimeOffset() {
        return mTimeOffset;
    }
}
