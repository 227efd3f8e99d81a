package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's Trigger (the library is not served): the window, in
 * seconds from scheduling, in which a job runs.
 */
public final class Trigger {

    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /**
     * Checks nothing; the library rejects a negative or reversed window.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
