/*
 * File and stream helpers for the app's private files directory and for downloads. readFile and
 * downloadFile coordinate through a shared map of per-path read-write locks. Readers of a path
 * wait while a download to the same path is writing, and several readers may proceed together.
 * Each takes its lock from getLock, releases it in finally, then asks removeUnusedLock to drop the
 * map entry once no thread is waiting. Failures are logged and reported as null or false instead
 * of being thrown.
 */
package com.selrodor.live.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class IoUtils {
    /**
     * Null is accepted and close errors are swallowed, so this can be called from finally blocks
     * whatever state the stream is in.
     */
    public static void closeQuietly(Closeable stream) {
        if (stream == null) {
            return;
        }

        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Retrieve the file read write lock. If the lock is not present yet, it would insert
     * a {@link ReentrantReadWriteLock} in the map.
     */
    private static synchronized ReadWriteLock getLock(File file) {
        final String filePath = file.getPath();
        // The method is synchronized, so two threads asking for the same path get the same lock
        // instead of each inserting its own.
        if (!locks.containsKey(filePath)) {
            locks.put(filePath, new ReentrantReadWriteLock());
        }

        return locks.get(filePath);
    }

    /**
     * Delete an unused lock, so the map only keeps locks that still have waiting threads.
     */
    private static synchronized void removeUnusedLock(File file) {
        final String filePath = file.getPath();
        if (!locks.containsKey(filePath)) {
            return;
        }

        final ReentrantReadWriteLock lock = (ReentrantReadWriteLock) locks.get(filePath);
        // A lock is dropped only when no thread is queued on it; a later caller for the same path
        // then creates a fresh one.
        if (!lock.hasQueuedThreads()) {
            locks.remove(filePath);
        }
    }

    /**
     * Keyed by File.getPath(), so only identical path strings share a lock.
     */
    private static final Map<String, ReadWriteLock> locks = new ConcurrentHashMap<>(0);

    /**
     * Reads a file from the app's files directory as text; returns null if the file does not exist
     * or reading fails.
     */
    public static String readFile(@NonNull Context context, String filename) {
        File file = new File(context.getFilesDir().getPath() + "/" + filename);
        if (!file.exists()) {
            return null;
        }

        final ReadWriteLock lock = getLock(file);

        String result = null;
        FileInputStream inputStream = null;
        try {
            // Readers share this lock with each other, but wait for any download writing the same
            // path.
            lock.readLock().lock();
            inputStream = new FileInputStream(file);
            StringBuilder builder = new StringBuilder();
            // A zero-length buffer would never reach the end of the stream
            byte[] buffer = new byte[Math.max(inputStream.available(), 1024)];
            int bytes;
            while ((bytes = inputStream.read(buffer)) != -1) {
                // Only the bytes actually read are converted, so a short final read adds no stale
                // buffer content.
                builder.append(new String(buffer, 0, bytes));
            }
            result = builder.toString();
        } catch (IOException e) {
            Log.e("IoUtils", "Error in Reading: " + e.getLocalizedMessage());
        } finally {
            closeQuietly(inputStream);
            lock.readLock().unlock();
            removeUnusedLock(file);
        }
        return result;
    }

    /**
     * Replaces the file's whole content. Returns true once the text is written and flushed, and
     * false after any exception.
     */
    public static boolean writeFile(@NonNull Context context, String content, String filename) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(context.getFilesDir().getPath() + "/" + filename);
            writer.write(content);
            writer.flush();
            return true;
        } catch (Exception e) {
            Log.e("IoUtils", "Fail to write string to file: " + filename, e);
        } finally {
            closeQuietly(writer);
        }
        return false;
    }

    /**
     * Lines are joined without separators, so "a\nb" comes back as "ab". The given stream is
     * closed in every case, and null is returned on a read error.
     */
    public static String readStream(InputStream stream) {
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            return content.toString();
        } catch (IOException e) {
            Log.w("IoUtils", "Fail to read string", e);
        } finally {
            closeQuietly(stream);
        }
        return null;
    }

    /**
     * An existing file counts as success; a failed download deletes what it wrote.
     */
    public static boolean downloadFile(String urlString, File file) {
        // If we already have this file let's not do anything at all here.
        if (file.exists()) {
            return true;
        }

        final ReadWriteLock lock = getLock(file);

        BufferedInputStream in = null;
        FileOutputStream out = null;
        try {
            // The write lock keeps readFile calls on the same path waiting until the copy
            // finishes.
            lock.writeLock().lock();
            URL url = new URL(urlString);
            in = new BufferedInputStream(url.openStream());
            out = new FileOutputStream(file);
            byte[] data = new byte[1024];
            int count;
            // Copies in 1024-byte chunks, writing only the count read each time.
            while ((count = in.read(data, 0, 1024)) != -1) {
                out.write(data, 0, count);
            }
            return true;
        } catch (final Exception e) {
            Log.e("IoUtils", "Fail to download MP3: " + urlString, e);
            // The partial file is deleted only if the output stream was opened; an error before
            // that point left no file behind.
            if (out != null) {
                file.delete();
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            lock.writeLock().unlock();
            removeUnusedLock(file);
        }
        return false;
    }
}
