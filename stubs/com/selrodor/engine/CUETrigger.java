package com.selrodor.engine;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the CUE audio engine's decoded trigger (the maker's engine can't be had). It reads
 * the JSON string that {@link CUEEngine} hands its receiver callback.
 */
public class CUETrigger {

    @SerializedName("mode")
    private int mode;

    @SerializedName("indices")
    private String indices;

    @SerializedName("latency")
    private double latency;

    public static CUETrigger parse(String json) {
        return new Gson().fromJson(json, CUETrigger.class);
    }

    /**
     * 1 for a live trigger, 0 for any other.
     */
    public int getMode() {
        return mode;
    }

    /**
     * The trigger's symbol indices, as the config's trigger symbols write them.
     */
    public String getRawIndices() {
        return indices;
    }

    /**
     * Milliseconds between the trigger being played and being heard.
     */
    public double getLatency() {
        return latency;
    }
}
