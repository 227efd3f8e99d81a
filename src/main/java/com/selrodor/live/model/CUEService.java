package com.selrodor.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "service" object of every triggerable: its id, the trigger symbols that start it and the
 * time it was last changed. Ids are positive; CUETone reserves 0 and below.
 */
public class CUEService {

    /**
     * 0 when "id" is missing, which falls in the range CUETone reserves.
     */
    @SerializedName("id")
    private int mId;

    @SerializedName("triggers")
    private CUETrigger[] mTriggers;

    /**
     * 0 when "modifiedDate" is missing.
     */
    @SerializedName("modifiedDate")
    private long mModifiedDate;

    public int getId() {
        return mId;
    }

    /**
     * Returns the array as stored, so it is null when "triggers" is missing.
     */
    public CUETrigger[] getTriggers() {
        return mTriggers;
    }

    public long getModifiedDate() {
        return mModifiedDate;
    }
}
