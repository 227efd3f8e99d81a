/*
 * Adapts the engine's JSON callback: it parses the JSON into symbols, tells the app callback, and
 * turns any indices into bytes for the service to broadcast.
 */
package com.selrodor.cuetv.broadcast.service;

import com.selrodor.engine.CUEReceiverCallbackInterface;
import com.selrodor.model.CUESymbols;

import com.selrodor.cuetv.broadcast.utils.ble.UuidTriggerDecoder;

final class ReceiverCallback implements CUEReceiverCallbackInterface {

    private final CUESymbolsCallback callback;
    private final CUEBroadcastService service;


    ReceiverCallback(CUESymbolsCallback callback, CUEBroadcastService service) {
        this.callback = callback;
        this.service = service;
    }

    @Override
    public final void run(final String json) {
        final CUESymbols cueSymbols = UuidTriggerDecoder.Companion.parseSymbols(json);
        // A null app callback only skips the notification; broadcasting still happens.
        if (callback != null) {
            callback.onCUESymbolDetected(cueSymbols);
        }
        String indices = cueSymbols.getIndices();
        // Symbols without indices are reported but never broadcast.
        if (indices != null) {
            final byte[] data = UuidTriggerDecoder.Companion.indicesToBytes(indices);
            this.service.broadcast(data);
        }
    }
}
