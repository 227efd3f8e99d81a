package com.selrodor.engine;

/**
 * Stand-in for the CUE audio engine's receiver callback (the maker's engine can't be had).
 * {@link CUEEngine} calls it once per heard trigger with the JSON described there.
 */
public interface CUEReceiverCallbackInterface {

    void run(String json);
}
