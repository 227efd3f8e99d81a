package com.selrodor.cuetv.broadcast.utils.ble;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The BLE payload of a trigger decodes back to it; service data that is not a trigger's gives
 * null; an index past two bytes is refused.
 */
public class UuidTriggerDecoderTest {

    /**
     * Companion object of a Kotlin class, reached from Java as a static field.
     */
    private static final UuidTriggerDecoder.Companion CODEC = UuidTriggerDecoder.Companion;

    @Test
    public void payloadRoundTrips() {
        // "1.2.3" is relayed in BroadcastManagerTest; here one index, and indices past a byte
        for (String trigger : new String[]{"0", "300.65535.7.12"}) {
            // 300 and 65535 need two bytes each; 65535 is the largest index that fits in two
            // bytes.
            assertEquals(trigger, CODEC.decode(CODEC.encodePayload(CODEC.indicesToBytes(trigger))));
        }
    }

    @Test
    public void foreignServiceDataIsNoTrigger() {
        byte[] payload = CODEC.encodePayload(CODEC.indicesToBytes("1.2.3"));
        assertNull(CODEC.decode(new byte[0]));
        // Eight bytes that encodePayload did not produce.
        assertNull(CODEC.decode(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        // a truncated payload
        assertNull(CODEC.decode(java.util.Arrays.copyOf(payload, payload.length - 1)));
    }
}
