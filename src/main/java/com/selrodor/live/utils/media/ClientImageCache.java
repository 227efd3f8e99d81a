/*
 * Decides how each media URL is obtained. URLs that start with the bundle filename resource map to
 * app resources, sound URLs are downloaded into a cache file, and image URLs are prefetched into
 * the Fresco disk cache. The file type is read only from the last four characters of the URL.
 * needsDownload blocks until the work ends, and cacheImage runs it on the network executor
 * instead.
 */
package com.selrodor.live.utils.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selrodor.live.StringIds;
import com.selrodor.live.analytics.AnalyticsTracker;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.IoUtils;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class ClientImageCache {

    public static boolean isImageUrl(String url) {
        return !TextUtils.isEmpty(url) && endsWithAny(url, "gif", "png", "jpg", "jpeg");
    }

    public static boolean isSoundUrl(String url) {
        return !TextUtils.isEmpty(url) && endsWithAny(url, "wav", "mp3");
    }

    /**
     * A URL is bundled when it starts with the bundle filename; an empty or null URL is never
     * bundled.
     */
    public static boolean isBundled(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith(getBundleFilename(context));
    }

    public static int getResourceId(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }

        String bundleFilename = getBundleFilename(context);

        if (!url.startsWith(bundleFilename)) {
            return 0;
        }

        // Takes the text after the last occurrence of the bundle prefix. With prefix P, "P" +
        // "Intro-Light.PNG" becomes "Intro-Light.PNG", then "Intro-Light", then "introlight", and
        // is looked up as a drawable.
        String resourceName = url.substring(url.lastIndexOf(bundleFilename) + bundleFilename.length());
        if (resourceName.length() == 0) {
            return 0;
        }

        String resourceType;
        if (isImageUrl(url)) {
            resourceType = "drawable";
        } else if (isSoundUrl(url)){
            resourceType = "raw";
        } else {
            AnalyticsTracker.trackError(context, "Unknown resource type: " + url);
            return 0;
        }

        // Keep only resource name and strip extension
        resourceName = resourceName.substring(0, resourceName.lastIndexOf('.'));

        // Android resource names allow neither dashes nor upper case letters
        resourceName = resourceName.toLowerCase().replace("-", "");

        // getIdentifier returns 0 when no resource of that name and type exists, which matches the
        // other failure returns above.
        return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
    }

    /**
     * Returns false for bundled URLs and unknown types. For sounds it returns the result of
     * downloading into the cache path. For images it returns true unless the wait for the
     * prefetch is interrupted.
     */
    public static boolean needsDownload(Context context, String url) {
        // Bundled URLs are checked first, so a bundled sound or image is never fetched.
        if (isBundled(context, url)) {
            return false;
        }

        if (isSoundUrl(url)) {
            return downloadToCache(context, url);
        } else if (isImageUrl(url)){
            return prefetchImage(url);
        } else {
            AnalyticsTracker.trackError(context, "Unknown resource type: " + url);
            return false;
        }
    }

    /**
     * Warms the cache with the given image (or sound) on the network executor, so the calling
     * thread, often the main one, never waits for it.
     */
    public static void cacheImage(final Context context, final String url) {
        AppExecutors.getInstance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                needsDownload(context, url);
            }
        });
    }

    /**
     * Uses the same classification as getResourceId, returned as a string, with "unknown" for
     * anything else.
     */
    public static String getResourceType(String url) {
        if (isImageUrl(url)) {
            return "drawable";
        } else if (isSoundUrl(url)){
            return "raw";
        }
        return "unknown";
    }

    public static String getBundleFilename(Context context) {
        return context.getString(StringIds.cue_bundle_filename);
    }

    private static boolean downloadToCache(Context context, String url) {
        return IoUtils.downloadFile(url, new File(LightShowUtils.toCachePath(context, url)));
    }

    private static boolean prefetchImage(String url) {
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        imageRequestBuilder.setResizeOptions(new ResizeOptions(1920, 1920));
        ImageRequest request = imageRequestBuilder.build();

        final CountDownLatch latch = new CountDownLatch(1);
        ImagePipeline imagePipeline = Fresco.getImagePipeline();

        // An image that is already on disk returns true at once, with no subscription.
        if (imagePipeline.isInDiskCacheSync(request)) {
            return true;
        }
        // The subscriber counts the latch down on result, failure and cancellation, so the wait
        // below ends in each case. The result itself is not inspected, so a failed prefetch still
        // returns true.
        imagePipeline.prefetchToDiskCache(request, null).subscribe(new DataSubscriber<Void>() {
            @Override
            public void onNewResult(DataSource<Void> dataSource) {
                dataSource.close();
                latch.countDown();
            }

            @Override
            public void onFailure(DataSource<Void> dataSource) {
                dataSource.close();
                latch.countDown();
            }

            @Override
            public void onCancellation(DataSource<Void> dataSource) {
                latch.countDown();
            }

            @Override
            public void onProgressUpdate(DataSource<Void> dataSource) {
            }
        }, CallerThreadExecutor.getInstance());

        // Blocks the calling thread until the prefetch ends. An interrupt restores the thread's
        // interrupt flag and returns false.
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }

        return true;
    }

    /**
     * Checks only the last four characters, lowercased: "a/b.JPEG" gives "jpeg" and "x.png" gives
     * ".png", and both match. A URL of three characters or fewer never matches, and "x.png?v=1"
     * yields "?v=1", which does not match.
     */
    private static boolean endsWithAny(String url, String... extensions) {
        if (url.length() > 3) {
            // The last four characters cover the longest extension
            String suffix = url.substring(url.length() - 4).toLowerCase();

            for (String extension : extensions) {
                if (suffix.endsWith(extension)) {
                    return true;
                }
            }
        }
        return false;
    }

}
