/*
 * Represents one detected or created tone. Each tone carries an id saying where it came from, the
 * tone string, a triggerable type, a creation time, a detection latency and a forced flag. All
 * fields are final, and instances are built through the static factories or from a Parcel. The
 * factories choose the id: either the parent service's id or one of the sentinel ids for demo,
 * unknown, live and ignored tones, and each stamps the time with System.currentTimeMillis. It
 * implements Parcelable so tones can travel in Android Bundles and Intents, with fields written
 * and read in one fixed order.
 */
package com.selrodor.live.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

/**
 * Model describing a decoded tone.
 */
@Keep
public class CUETone implements Parcelable {

    @Keep
    private static final int MIN_ID = -3;

    /**
     * Sentinel ids for tones not tied to a service: -3 for ignored, 0 for demo, -2 for unknown and
     * -1 for live. isDemo compares only against DEMO_ID.
     */
    @Keep
    public static final int IGNORE_ID = -3;

    @Keep
    public static final int DEMO_ID = 0;

    @Keep
    public static final int UNKNOWN_ID = -2;

    @Keep
    public static final int LIVE_ID = -1;

    @Keep
    public static final String EMPTY_TONE = "";

    private final int mId;

    @NonNull
    private final String mTone;

    @CUETriggerable.Type
    private final int mType;

    /**
     * Wall-clock milliseconds captured when the tone object is created, not when the signal began.
     */
    private final long mTimestamp;

    /**
     * Estimate of how long the tone was signaling before it was detected.
     */
    private final long mDetectionLatency;

    /**
     * True only for tones made by fromLightShow; every other factory passes false.
     */
    private final boolean mForced;

    /**
     * Keeps the caller's latency and the parent's type but not the parent's service id; the id is
     * fixed to DEMO_ID, so isDemo returns true.
     */
    public static CUETone demo(@NonNull CUETriggerable parent,
                               @NonNull String tone,
                               long detectionLatency) {

        return new CUETone(
                DEMO_ID,
                tone,
                parent.getType(),
                System.currentTimeMillis(),
                detectionLatency,
                false
        );
    }

    /**
     * The trigger is kept, while the type is TYPE_UNKNOWN and the latency is 0.
     */
    public static CUETone empty(@NonNull final String trigger) {
        return new CUETone(
                UNKNOWN_ID,
                trigger,
                CUETriggerable.TYPE_UNKNOWN,
                System.currentTimeMillis(),
                0,
                false
        );
    }

    /**
     * The caller supplies both the id and the type; the latency is 0 and the tone is marked as
     * forced.
     */
    public static CUETone fromLightShow(int id,
                                        @NonNull final String tone,
                                        @CUETriggerable.Type int type) {
        return new CUETone(
                id,
                tone,
                type,
                System.currentTimeMillis(),
                0,
                true
        );
    }

    /**
     * Takes the id from the parent's service, so parent.getService() must return non-null or this
     * throws a NullPointerException.
     */
    public static CUETone fromTrigger(@NonNull CUETriggerable parent,
                                      @NonNull final String tone,
                                      long detectionLatency) {
        return new CUETone(
                parent.getService().getId(),
                tone,
                parent.getType(),
                System.currentTimeMillis(),
                detectionLatency,
                false
        );
    }

    /**
     * Uses IGNORE_ID while keeping the parent's type, and records no latency.
     */
    public static CUETone ignore(@NonNull CUETriggerable parent,
                                 @NonNull final String tone) {
        return new CUETone(
                IGNORE_ID,
                tone,
                parent.getType(),
                System.currentTimeMillis(),
                0,
                false
        );
    }

    /**
     * Uses LIVE_ID and TYPE_LIVE with zero latency and needs no parent.
     */
    public static CUETone live(@NonNull final String trigger) {
        return new CUETone(
                LIVE_ID,
                trigger,
                CUETriggerable.TYPE_LIVE,
                System.currentTimeMillis(),
                0,
                false
        );
    }

    @Keep
    public long getDetectionLatency() {
        return mDetectionLatency;
    }

    @Keep
    public int getId() {
        return mId;
    }

    @Keep
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * @return The tone rank
     */
    @Keep
    @NonNull
    public String getTrigger() {
        return mTone;
    }

    @Keep
    @CUETriggerable.Type
    public int getType() {
        return mType;
    }

    /**
     * @return true if the tone is a demo tone, false otherwise
     */
    public boolean isDemo() {
        return mId == DEMO_ID;
    }

    @Keep
    public boolean isForced() {
        return mForced;
    }

    @NonNull
    @Override
    public String toString() {
        return "CUETone{" +
                "id=" + mId +
                ", tone='" + mTone + '\'' +
                ", type=" + mType +
                ", timestamp=" + mTimestamp +
                ", detectionLatency=" + mDetectionLatency +
                '}';
    }

    // region PARCEABLE

    public static final Creator<CUETone> CREATOR = new Creator<CUETone>() {
        @Override
        public CUETone createFromParcel(Parcel in) {
            return new CUETone(in);
        }

        @Override
        public CUETone[] newArray(int size) {
            return new CUETone[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, tone, type, timestamp,
     * latency, forced. Changing one side without the other shifts every later value.
     */
    private CUETone(@NonNull Parcel in) {
        mId = in.readInt();
        mTone = in.readString();
        mType = in.readInt();
        mTimestamp = in.readLong();
        mDetectionLatency = in.readLong();
        // The flag is stored as an int: 1 means forced, and any other value means not forced.
        mForced = in.readInt() == 1;
    }

    private CUETone(int id,
                    @NonNull String tone,
                    @CUETriggerable.Type int type,
                    long timestamp,
                    long detectionLatency,
                    boolean forced) {

        mId = id;
        mTone = tone;
        mType = type;
        mTimestamp = timestamp;
        mDetectionLatency = detectionLatency;
        mForced = forced;
    }

    @Override
    public void writeToParcel(@NonNull android.os.Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mTone);
        dest.writeInt(mType);
        dest.writeLong(mTimestamp);
        dest.writeLong(mDetectionLatency);
        dest.writeInt(mForced ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
    // endregion
}
