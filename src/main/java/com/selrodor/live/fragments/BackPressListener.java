package com.selrodor.live.fragments;

public interface BackPressListener {

    /**
     * Tell if the current fragment wants to intercept the back press or not
     *
     * @return true if back press should be handled by the fragment, false otherwise
     */
    boolean onBackPressed();
}
