/*
 * Holds one process-wide instance with two fixed thread pools: three threads for network work and
 * two for disk work. init must run before getInstance, which otherwise throws. The pools are
 * created once, and every caller shares their threads.
 */
package com.selrodor.live.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    private static AppExecutors instance;

    private final Executor networkExecutor;
    private final Executor diskExecutor;

    private AppExecutors() {
        networkExecutor = Executors.newFixedThreadPool(3);
        diskExecutor = Executors.newFixedThreadPool(2);
        new MainThreadExecutor();
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            throw new RuntimeException("App Executors never called init");
        }
        return instance;
    }

    /**
     * Only the first call creates the pools; later calls keep the existing instance.
     */
    public static void init() {
        if (instance != null) {
            return;
        }

        instance = new AppExecutors();
    }

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }

    public Executor getDiskExecutor() {
        return diskExecutor;
    }

    private static class MainThreadExecutor implements Executor {
        private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }
    }
}
