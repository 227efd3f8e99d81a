package com.selrodor.live.model.settings;

/**
 * Selfie cam instructions held by CUEData; no setting is read from it yet (CUEData carries the
 * SC_instructionalView texts itself).
 */
public class SelfieCamInstructionalView {
}
