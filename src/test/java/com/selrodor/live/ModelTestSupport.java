package com.selrodor.live;

import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.selrodor.stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the config, tone and score tests: the test config, the stub server and
 * waiting for work on other threads while the main looper runs.
 */
public final class ModelTestSupport {

    private ModelTestSupport() {
    }

    /**
     * The test config (src/test/resources/com/selrodor/live/model-config.json).
     */
    public static String configJson() {
        try (InputStream in = ModelTestSupport.class.getResourceAsStream("model-config.json")) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the stub server on the port the resources name, serving the given configs by key.
     * Other test runs on this machine may hold the port for a while, so binding is retried.
     */
    public static StubServer startServer(File folder, String... keysAndJsons) throws Exception {
        for (int i = 0; i < keysAndJsons.length; i += 2) {
            Files.write(new File(folder, keysAndJsons[i] + ".json").toPath(),
                    keysAndJsons[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        StubServer server = new StubServer(folder, StubServer.DEFAULT_PORT);
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                server.start();
                return server;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * Runs the main looper (advancing its clock) until the condition holds, for at most 20 s.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Observes forever and keeps every value delivered.
     */
    public static <T> List<T> record(LiveData<T> data) {
        List<T> values = new ArrayList<>();
        data.observeForever(values::add);
        return values;
    }
}
