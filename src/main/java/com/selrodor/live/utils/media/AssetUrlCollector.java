package com.selrodor.live.utils.media;

import android.content.Context;
import android.text.TextUtils;

import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.selfiecam.Filter;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is a helper class to hold utility methods that extract asset URLs from CUE entities.
 * 1) {@link #collectSelfieCamUrls(Context, SelfieCam)} extracts asset URLs for the SelfieCam entity.
 * 2) {@link #collectLightShowUrls(Context, LightShow)} extracts asset URLs for the LightShow entity.
 * 3) {@link #collectTriviaUrls(Context, TriviaGame)} extracts asset URLs for the TriviaGame entity.
 * 4) {@link #countCachedUrls(Context, Set)} counts the URLs that were fetched into the cache.
 */
public class AssetUrlCollector {

    /**
     * Extracts asset URLs from a SelfieCam item.
     *
     * @param selfieCam SelfieCam item
     * @return Set of asset URLs to cache
     */
    public static Set<String> collectSelfieCamUrls(Context context, SelfieCam selfieCam) {
        // Store URLs in a set to avoid duplicates
        Set<String> assetUrls = new HashSet<>();

        // Extract bottom image URL
        assetUrls.add(selfieCam.getBottomImageUrl());

        // Extract all filters
        List<Filter> filters = selfieCam.getFilters();
        // With no filter list, the result holds only the bottom image URL.
        if (filters == null) {
            return assetUrls;
        }
        for (Filter filter : filters) {
            String url = filter.getUrl();
            // URLs under the bundle prefix map to app resources (see
            // ClientImageCache.getResourceId), so they are left out of the download set.
            if (!ClientImageCache.isBundled(context, url)) {
                assetUrls.add(url);
            }
        }
        return assetUrls;
    }

    /**
     * Extracts asset URLs from a shows sequence.
     *
     * @param lightShow LightShow item
     * @return Set of asset URLs to cache
     */
    public static Set<String> collectLightShowUrls(Context context, LightShow lightShow) {
        // Store URLs in a set to avoid duplicates
        Set<String> assetUrls = new HashSet<>();
        List<Flash> flashes = lightShow.getSequence();

        for (Flash flash : flashes) {
            String url = flash.getUrl();
            // Flashes with no URL are skipped, as are bundled ones.
            if (!TextUtils.isEmpty(url) && !ClientImageCache.isBundled(context, url)) {
                assetUrls.add(url);
            }
        }
        return assetUrls;
    }

    /**
     * Extracts media URL from a TriviaGame object.
     *
     * @param game TriviaGame item
     * @return Set of asset URLs to cache
     */
    public static Set<String> collectTriviaUrls(Context context, TriviaGame game) {
        // Store URLs in a set to avoid duplicates
        Set<String> assetUrls = new HashSet<>();

        String url = game.getSponsorImageURL();
        // The result holds zero or one URL.
        if(!TextUtils.isEmpty(url) && !ClientImageCache.isBundled(context, url)) {
            assetUrls.add(url);
        }
        return assetUrls;
    }

    /**
     * Counts the URLs for which ClientImageCache.needsDownload returns true, so the result counts
     * downloads, not cached hits. needsDownload can download a sound file or wait on an image
     * prefetch, so this blocks the calling thread for every URL. Keep it off the main thread. An
     * empty set gives 0.
     */
    public static int countCachedUrls(Context context, Set<String> mediaUrls) {
        int missingCount = 0;
        for (String url : mediaUrls) {
            if (ClientImageCache.needsDownload(context, url)) {
                missingCount++;
            }
        }
        return missingCount;
    }
}
