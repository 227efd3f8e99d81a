package com.selrodor.live.utils.media;

import android.content.Context;

import com.selrodor.live.utils.IoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * chooseRandom: the default value while both probabilities are 0, else the alternatives by
 * probability; the third value is a choice even when it is 0 (black). The show's sounds are
 * downloaded to a cache file of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class LightShowUtilsTest {

    @Test
    public void chooseRandomWeighsTheAlternatives() {
        // Each case gives one alternative all the probability, so the results do not depend on the
        // random draw.
        assertEquals(1, LightShowUtils.chooseRandom(new int[]{1, 2, 3}, new float[]{1f, 0f, 0f}));
        assertEquals(2, LightShowUtils.chooseRandom(new int[]{1, 2, 3}, new float[]{0f, 1f, 0f}));
        // the second alternative takes all that the first leaves
        assertEquals(0, LightShowUtils.chooseRandom(new int[]{1, 2, 0}, new float[]{0f, 1e-9f, 1f}));
        // and is chosen alone
        assertEquals(3, LightShowUtils.chooseRandom(new int[]{1, 2, 3}, new float[]{0f, 0f, 1f}));
    }

    @Test
    public void soundsAreCachedWholeEachInItsOwnFile() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Distinct URLs must give distinct cache files, or one track would overwrite another.
        assertNotEquals(LightShowUtils.toCachePath(context, "http://localhost/track1.mp3"),
                LightShowUtils.toCachePath(context, "http://localhost/track2.mp3"));

        // the connection drops part-way through the track
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // The request is read before answering, so the client sees a reply to what it
                    // sent.
                    socket.getInputStream().read(new byte[1024]);
                    // The chunk announces 0x400 = 1024 bytes but only 3 follow before the socket
                    // closes, so the body is cut short.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + "400\r\nID3").getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                }
            }).start();
            final String url = "http://localhost:" + server.getLocalPort() + "/track1.mp3";
            final File file = new File(LightShowUtils.toCachePath(context, url));
            // A cut-short download must report false and leave no partial file behind.
            assertFalse(IoUtils.downloadFile(url, file));
            assertFalse(file.exists());
        }
    }
}
