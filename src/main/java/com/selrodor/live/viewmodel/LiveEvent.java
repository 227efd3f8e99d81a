package com.selrodor.live.viewmodel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A MutableLiveData for events: each value reaches each observer once. An observer added later
 * does not get an earlier value again, unless no observer has had it yet. Observers are wrapped,
 * so removeObserver takes the observer given to observe (as LiveDataUtils.reObserve passes it).
 */
@Keep
public class LiveEvent<T> extends MutableLiveData<T> {

    /**
     * Keyed by the caller's observer, so observing the same one twice reuses one wrapper and its
     * seen version.
     */
    private final Map<Observer<T>, EventObserver> mWrappers = new HashMap<>();

    /**
     * Counts the values set; it changes on the main thread only, like the value.
     */
    private int mVersion;

    /**
     * Whether an observer has had the latest value.
     */
    private boolean mDelivered;

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
        // LiveData calls the wrapper as usual; the wrapper's version check drops repeats.
        super.observe(owner, wrap(observer));
    }

    @Override
    public void observeForever(@NonNull Observer<T> observer) {
        super.observeForever(wrap(observer));
    }

    /**
     * Takes the observer given to observe, or the wrapper itself (removeObservers passes that).
     */
    @SuppressWarnings("unchecked")
    @Override
    public void removeObserver(@NonNull Observer<T> observer) {
        // instanceof cannot check the type argument, hence the unchecked cast.
        EventObserver wrapper = observer instanceof LiveEvent.EventObserver
                ? (EventObserver) observer : mWrappers.get(observer);
        if (wrapper == null) {
            super.removeObserver(observer);
            return;
        }
        // Dropping the entry makes a later observe of the same observer start from a fresh
        // version.
        mWrappers.remove(wrapper.mObserver);
        super.removeObserver(wrapper);
    }

    @Override
    public void setValue(T value) {
        // Bumped before super.setValue, which dispatches at once, so the wrappers compare against
        // the new count.
        mVersion++;
        mDelivered = false;
        super.setValue(value);
    }

    private EventObserver wrap(Observer<T> observer) {
        EventObserver wrapper = mWrappers.get(observer);
        if (wrapper == null) {
            // A value that no observer has had yet still goes to the new one.
            wrapper = new EventObserver(observer, mDelivered ? mVersion : mVersion - 1);
            mWrappers.put(observer, wrapper);
        }
        return wrapper;
    }

    private class EventObserver implements Observer<T> {

        private final Observer<T> mObserver;

        private int mSeenVersion;

        EventObserver(Observer<T> observer, int seenVersion) {
            mObserver = observer;
            mSeenVersion = seenVersion;
        }

        @Override
        public void onChanged(@Nullable T value) {
            // LiveData also calls onChanged when an observer becomes active again; an equal
            // version is skipped here.
            if (mSeenVersion < mVersion) {
                mSeenVersion = mVersion;
                mDelivered = true;
                mObserver.onChanged(value);
            }
        }
    }
}
