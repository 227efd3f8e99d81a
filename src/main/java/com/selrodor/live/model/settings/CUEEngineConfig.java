package com.selrodor.live.model.settings;

/**
 * The "engineConfigAndroid" object. The engine is set up with the API key alone, so no setting
 * is read from it yet.
 */
public class CUEEngineConfig {
}
