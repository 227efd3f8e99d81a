/*
 * Receives the symbols `ReceiverCallback` parses from each engine detection.
 */
package com.selrodor.cuetv.broadcast.service;

import android.support.annotation.Keep;

import com.selrodor.model.CUESymbols;

@Keep
public interface CUESymbolsCallback{

     void onCUESymbolDetected(CUESymbols cueSymbols);

}
