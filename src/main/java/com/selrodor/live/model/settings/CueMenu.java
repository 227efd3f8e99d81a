package com.selrodor.live.model.settings;

/**
 * Menu settings held by CUEData; no setting is read from it yet.
 */
public class CueMenu {
}
