/*
 * Small static helpers for attaching observers to LiveData.
 */
package com.selrodor.live.utils;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class LiveDataUtils {

    @Keep
    public static <T> void reObserve(LiveData<T> data, LifecycleOwner owner, Observer<T> observer) {
        // Removing first lets the same observer be bound to a new owner, since LiveData refuses an
        // observer already attached with a different lifecycle.
        data.removeObserver(observer);
        data.observe(owner, observer);
    }

    @Keep
    public static <T> Observer<T> createDumbObserver() {
        // Ignores every value, but attaching it still makes the LiveData count as observed.
        return new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {

            }
        };
    }

}
