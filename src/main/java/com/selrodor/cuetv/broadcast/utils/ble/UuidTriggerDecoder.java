package com.selrodor.cuetv.broadcast.utils.ble;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.selrodor.model.CUESymbols;

/**
 * Turns triggers into the service data of a BLE advert and back. A trigger is its symbol indices
 * joined by dots ("1.2.3"); each index takes two bytes (big-endian), and the payload is a marker
 * byte, the number of indices, then the index bytes.
 */
@Keep
public final class UuidTriggerDecoder {
    public static final Companion Companion = new Companion();

    private static final int MARKER = 0xCE;

    private UuidTriggerDecoder() {
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Reads the symbols of the engine's receiver callback string.
         */
        @NonNull
        public final CUESymbols parseSymbols(@NonNull String json) {
            // Throws Gson's JsonSyntaxException when the string is not valid JSON.
            return new Gson().fromJson(json, CUESymbols.class);
        }

        /**
         * "1.2.3" to two bytes per index. Throws NumberFormatException for a part that is not a
         * number.
         */
        @NonNull
        public final byte[] indicesToBytes(@NonNull String indices) {
            // An empty string splits into one empty part, which fails to parse.
            String[] parts = indices.split("\\.");
            byte[] bytes = new byte[parts.length * 2];
            for (int i = 0; i < parts.length; i++) {
                int index = Integer.parseInt(parts[i].trim());
                // Only the low 16 bits are kept: 300 gives 0x01 0x2C, while 65536 gives 0x00 0x00.
                bytes[2 * i] = (byte) (index >> 8);
                bytes[2 * i + 1] = (byte) index;
            }
            return bytes;
        }

        /**
         * The service data carrying the bytes of indicesToBytes.
         */
        @NonNull
        public final byte[] encodePayload(@NonNull byte[] data) {
            byte[] payload = new byte[data.length + 2];
            payload[0] = (byte) MARKER;
            // The count keeps only 8 bits, and an odd data length rounds down; decode rejects both
            // such payloads.
            payload[1] = (byte) (data.length / 2);
            System.arraycopy(data, 0, payload, 2, data.length);
            return payload;
        }

        /**
         * The trigger carried by service data, or null when the bytes are not a trigger's.
         */
        @Nullable
        public final String decode(@NonNull byte[] payload) {
            // At least one index, the marker, and a length matching the count exactly: {0xCE, 2,
            // 0, 1, 1, 44} decodes to "1.300".
            if (payload.length < 4 || (payload[0] & 0xFF) != MARKER
                    || payload.length != 2 + 2 * (payload[1] & 0xFF)) {
                return null;
            }

            StringBuilder trigger = new StringBuilder();
            for (int i = 2; i < payload.length; i += 2) {
                if (i > 2) {
                    trigger.append('.');
                }
                // Read unsigned, so indices 0 to 65535 come back as written.
                trigger.append(((payload[i] & 0xFF) << 8) | (payload[i + 1] & 0xFF));
            }
            return trigger.toString();
        }
    }
}
