/*
 * Classifies a URL by resource type and checks it against ClientImageCache on the disk executor,
 * posting one ResourceResult for each resolve call. Each call gets its own LiveData, so results
 * for different URLs never mix.
 */
package com.selrodor.live.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.media.ClientImageCache;

public class ResourceRepository {

    private Context context;
    /**
     * Immutable answer for one URL: the type string from getResourceType and the loaded flag.
     */
    public static class ResourceResult {

        private final String url;

        private final String type;

        private final boolean loaded;

        ResourceResult(String url, String type, boolean loaded) {
            this.url = url;
            this.type = type;
            this.loaded = loaded;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public String toString() {
            return "CUEResource{" +
                    "url='" + url + '\'' +
                    ", type='" + type + '\'' +
                    ", loaded=" + loaded +
                    '}';
        }

    }

    public ResourceRepository(Context context) {
        this.context = context;
    }

    public LiveData<ResourceResult> resolve(String url) {
        final MutableLiveData<ResourceResult> result = new MutableLiveData<>();
        AppExecutors.getInstance().getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String type = ClientImageCache.getResourceType(url);
                ResourceResult cueResource;
                // A type of "unknown" skips the cache lookup and always reports loaded as false.
                if (type.equals("unknown")) {
                    // unknown resource
                    cueResource = new ResourceResult(url, type, false);
                } else {
                    // The loaded flag holds exactly what needsDownload returns for this URL.
                    boolean loaded = ClientImageCache.needsDownload(context, url);
                    cueResource = new ResourceResult(url, type, loaded);
                }

                result.postValue(cueResource);
            }
        });

        return result;
    }
}
