package com.selrodor.model;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the CUE audio engine's symbol set (the maker's engine can't be had). Gson reads it
 * from the same JSON as {@link com.selrodor.engine.CUETrigger}.
 */
public class CUESymbols {

    @SerializedName("indices")
    private String indices;

    /**
     * The heard symbol indices, or null when none were heard.
     */
    public String getIndices() {
        return indices;
    }
}
