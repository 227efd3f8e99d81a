package com.selrodor.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

/**
 * Stand-in for the CUE audio engine (microphone decoder and speaker encoder), which can't be had.
 * It checks no key. {@link #queueTrigger} "plays" a trigger through the speaker: while the engine
 * listens, it hears it and hands the receiver callback, on the main thread, the same JSON a heard
 * tone gives:
 * <pre>{"mode":0,"indices":"&lt;trigger symbol&gt;","latency":0.0}</pre>
 * which {@link CUETrigger#parse} reads (mode 1 is a live trigger; latency in ms).
 */
public class CUEEngine {

    private static CUEEngine sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private CUEReceiverCallbackInterface mReceiverCallback;
    private boolean mReady;
    private boolean mListening;
    private boolean mTransmittingEnabled = true;

    public static synchronized CUEEngine getInstance() {
        if (sInstance == null) {
            sInstance = new CUEEngine();
        }
        return sInstance;
    }

    /**
     * Any key is taken; the engine is ready afterwards.
     */
    public synchronized void setupWithAPIKey(Context context, String apiKey) {
        mReady = true;
    }

    public synchronized boolean isReady() {
        return mReady;
    }

    /**
     * Listens only once set up.
     */
    public synchronized void startListening() {
        mListening = mReady;
    }

    public synchronized void stopListening() {
        mListening = false;
    }

    /**
     * Stops listening; the engine must be set up again. The receiver callback stays.
     */
    public synchronized void release() {
        mListening = false;
        mReady = false;
    }

    /**
     * One slot: a later callback replaces the earlier one, null clears it.
     */
    public synchronized void setReceiverCallback(CUEReceiverCallbackInterface callback) {
        mReceiverCallback = callback;
    }

    /**
     * Gates the speaker; on by default.
     */
    public synchronized void setTransmittingEnabled(boolean enabled) {
        mTransmittingEnabled = enabled;
    }

    /**
     * Plays a trigger symbol (mode 0). A string that already is the callback's JSON (starting
     * with '{') is played as it is, so a live trigger (mode 1) can be played too. Nothing is
     * played while transmitting is off; nothing is heard unless the engine is listening when the
     * tone arrives.
     */
    public synchronized void queueTrigger(String trigger) {
        if (!mTransmittingEnabled || trigger == null) {
            return;
        }

        final String json;
        if (trigger.trim().startsWith("{")) {
            json = trigger;
        } else {
            JsonObject tone = new JsonObject();
            tone.addProperty("mode", 0);
            tone.addProperty("indices", trigger);
            tone.addProperty("latency", 0.0);
            json = tone.toString();
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                hear(json);
            }
        });
    }

    private void hear(String json) {
        final CUEReceiverCallbackInterface callback;
        synchronized (this) {
            if (!mListening) {
                return;
            }
            callback = mReceiverCallback;
        }
        if (callback != null) {
            callback.run(json);
        }
    }
}
