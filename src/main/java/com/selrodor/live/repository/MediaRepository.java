/*
 * Wraps background media work in LiveData: saveRawData writes captured photo bytes through
 * PictureUtils, and exportMedia renders a filtered thumbnail. Both run on the shared network pool
 * from AppExecutors, so AppExecutors.init must have run first. Each call creates its own LiveData,
 * and the worker posts the result into it, so observers receive it on the main thread. emitDelayed
 * is a separate helper that delivers a string after a fixed pause.
 */
package com.selrodor.live.repository;

import android.support.v4.util.Pair;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.media.PictureUtils;

public class MediaRepository {

    /**
     * Carries captured photo bytes to saveRawData; only the bytes are kept.
     */
    public static class RawData {
        final byte[] bytes;

        public RawData(byte[] bytes, int orientation) {
            this.bytes = bytes;
        }
    }

    /**
     * Returns a fresh LiveData each call; null is posted at once, and any other value reaches
     * observers 5000 ms later through the main looper.
     */
    public LiveData<String> emitDelayed(@Nullable final String value) {
        final MutableLiveData<String> data = new MutableLiveData<>();
        if (value == null) {
            data.postValue(null);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    data.postValue(value);
                }
            }, 5000);
        }

        return data;
    }

    public static class MediaEntry {
        final String pictureType;
        final Uri uri;
        final String filterUrl;

        public MediaEntry(String pictureType, Uri uri, String filterUrl) {
            this.pictureType = pictureType;
            this.uri = uri;
            this.filterUrl = filterUrl;
        }
    }

    private final Context context;

    public MediaRepository(Context context) {
        this.context = context;
    }

    /**
     * PictureUtils.savePhoto runs off the main thread, and whatever it returns, null included, is
     * posted.
     */
    public LiveData<Uri> saveRawData(final RawData rawData) {
        final MutableLiveData<Uri> result = new MutableLiveData<>();
        AppExecutors.getInstance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Uri uri = PictureUtils.savePhoto(context, rawData.bytes);
                result.postValue(uri);
            }
        });
        return result;
    }

    /**
     * The thumbnail Uri is paired with the entry's pictureType, so observers know which kind of
     * picture the file belongs to.
     */
    public LiveData<Pair<String, Uri>> exportMedia(final MediaEntry entry) {
        final MutableLiveData<Pair<String, Uri>> result = new MutableLiveData<>();
        AppExecutors.getInstance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = PictureUtils.renderThumbnail(context, entry.uri, entry.filterUrl, 4, 5);
                // When rendering yields no Uri nothing is posted, so the returned LiveData keeps
                // no value and its observers are never called.
                if (uri != null) {
                    result.postValue(new Pair<>(entry.pictureType, uri));
                }
            }
        });
        return result;
    }
}
