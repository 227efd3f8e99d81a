package com.selrodor.live.model.settings;

/**
 * Trivia instructions held by CUEData; no setting is read from it yet.
 */
public class CueInstructions {
}
