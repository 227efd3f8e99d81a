/*
 * Base for trigger sources: it holds the callback for heard triggers, and ToneLiveData starts and
 * stops each source.
 */
package com.selrodor.live.viewmodel;

abstract class ToneProcessor {

    private final ToneLiveData.ToneCallback callback;

    ToneProcessor(ToneLiveData.ToneCallback callback) {
        this.callback = callback;
    }

    ToneLiveData.ToneCallback getCallback() {
        return callback;
    }

    abstract void start();

    abstract void stop();
}
