/*
 * Saves, renders, shares and opens photos. createPictureFile and BitmapUtils.saveBitmap write
 * camera bytes or a decoded photo to timestamped files in an app-private folder. renderThumbnail
 * crops a photo to a target aspect ratio and can draw a filter image over it. That filter is taken
 * from app resources or fetched synchronously through Fresco. The remaining methods hand a saved
 * picture to the system: the gallery, the media scanner, a viewer or a share chooser. Failures are
 * reported through AnalyticsTracker or the log.
 */
package com.selrodor.live.utils.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.selrodor.live.R;
import com.selrodor.live.analytics.AnalyticsTracker;
import com.selrodor.live.utils.BitmapUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureUtils {

    /**
     * Names have one-second resolution, so two files created in the same second get the same path.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    public static Uri saveToGallery(Context context, Uri pictureUri, String pictureTitle, String pictureDescription) {
        try {
            // Copies the file at the URI's path into the system image store; a null result means
            // the store did not accept it, and this is reported rather than thrown.
            String imageFileSavePath = MediaStore.Images.Media.insertImage(
                            context.getContentResolver(),
                            pictureUri.getPath(),
                            pictureTitle,
                            pictureDescription);

            if (imageFileSavePath == null) {
                AnalyticsTracker.trackError(context, "Fail to save picture: " + pictureUri);
                return null;
            }

            return Uri.parse(imageFileSavePath);
        } catch (FileNotFoundException exception) {
            Log.e("SelfieCamUtils", "Can't save picture: " + pictureUri, exception);
            return null;
        }
    }

    /**
     * Notify system about new picture
     */
    public static void scanFile(Context context, String filePath) {
        // Runs asynchronously; null MIME types let the scanner infer the type from the extension,
        // and the callback only logs the result.
        MediaScannerConnection.scanFile(context, new String[] { filePath }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("SelfieCamUtils", "Scanned " + path + ":");
                        Log.i("SelfieCamUtils", "-> uri=" + uri);
                    }
                });
    }

    /**
     * Open picture with standard picture viewer
     */
    public static void openWithViewer(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // No MIME type is set, so the app that opens it depends on the URI alone.
        intent.setData(Uri.parse(filePath));
        context.startActivity(intent);
    }

    /**
     * Open URI in system viewer
     */
    public static void viewMedia(final Context context, final Uri uri) {
        Log.d("SelfieCamUtils", "Media URI: " + uri.toString());
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(uri, "image/jpg");
        // NEW_TASK allows a non-activity context to start the viewer, and the read grant lets the
        // viewer open a content URI owned by this app.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(viewIntent);
    }

    /**
     * Trigger system share to other apps with given picture
     */
    public static Uri shareMedia(final Fragment fragment,
                                  final Uri pictureUri,
                                  final String pictureTitle,
                                  final String pictureDescription,
                                  final int requestCode) {
        Context context = fragment.requireContext();
        // The encoded path is used directly as a file path, so pictureUri has to be a file-style
        // URI.
        String path = pictureUri.getEncodedPath();
        Uri uri = null;
        if (path == null) {
            AnalyticsTracker.trackError(context, "Invalid saved picture path: " + pictureUri);
            return null;
        }
        File photoFile = new File(path);
        try {
            // The authority is the package name plus ".cue.provider"; the call throws
            // IllegalArgumentException when the file lies outside the provider's configured paths.
            uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".cue.provider",
                            photoFile);
        } catch (final IllegalArgumentException exception) {
            AnalyticsTracker.trackError(fragment.requireContext(),
                            "Fail to generate file path from a provider: " + pictureUri,
                            exception);
        }

        if (uri == null) {
            // Falls back to a plain file URI when no provider URI could be made.
            uri = Uri.fromFile(photoFile);
        }
        Log.d("SelfieCamUtils", "Picture public URI: " + uri.toString());
        ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(fragment.requireActivity());
        shareIntentBuilder.setType("image/jpg");
        shareIntentBuilder.setSubject(pictureTitle);
        shareIntentBuilder.setText(pictureDescription);
        shareIntentBuilder.setStream(uri);
        shareIntentBuilder.setChooserTitle(R.string.selfie_cam_share_action_title);
        // setFlags replaces any flags already on the chooser intent with the read grant alone.
        Intent startIntent = shareIntentBuilder.createChooserIntent()
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The result arrives in the fragment's onActivityResult under requestCode.
        fragment.startActivityForResult(startIntent, requestCode);
        return uri;
    }

    /**
     * Save photo from byte array to output storage
     */
    public static Uri savePhoto(final Context context, final byte[] data) {
        // The file is only named here, not created; null means the folder could not be made.
        File pictureFile = createPictureFile(context, ".jpg");
        if (pictureFile == null) {
            return null;
        }

        // Bytes that cannot be decoded are reported and give null; nothing is written.
        Bitmap photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (photoBitmap == null) {
            AnalyticsTracker.trackError(context, "Fail to decode image");
            return null;
        }
        Log.i("SelfieCamUtils", "Save photo: " + photoBitmap.getWidth() + "x" + photoBitmap.getHeight());
        return BitmapUtils.saveBitmap(photoBitmap, pictureFile);
    }

    /**
     * Load taked photo and apply filter as Bitmap
     *
     * @param photoUri             original stored picture
     * @param filterImageSourceUri url of filter image source
     * @param dstWidth             width of the target aspect ratio
     * @param dstHeight            height of the target aspect ratio
     */
    public static Uri renderThumbnail(final Context context,
                                       final Uri photoUri,
                                       final String filterImageSourceUri,
                                       final int dstWidth,
                                       final int dstHeight) {
        BitmapFactory.Options srcBitmapOptions = new BitmapFactory.Options();
        srcBitmapOptions.inMutable = true;
        Bitmap originalPhotoBitmap = BitmapFactory.decodeFile(photoUri.getPath(), srcBitmapOptions);
        // photoUri must name a file that BitmapFactory can decode.
        int photoWidth = originalPhotoBitmap.getWidth();
        int photoHeight = originalPhotoBitmap.getHeight();
        Log.d("SelfieCamUtils", "Initial photo size: " + photoWidth + "x" + photoHeight);

        // The output has the aspect dstWidth:dstHeight, with one side equal to the photo width.
        // Example: a 1080x1920 photo and a 4:3 target give a factor of 1.33, larger than 0.56, so
        // the output is 1440x1080; a 1:2 target gives 1080x2160.
        int scaleWidth = photoWidth;
        int scaleHeight = photoWidth;
        // dstHeight must be nonzero.
        float scaleFactor = (float) dstWidth / (float) dstHeight;
        if (scaleFactor > (float) photoWidth / (float) photoHeight) {
            scaleWidth = (int) (photoWidth * scaleFactor);
        } else {
            scaleHeight = (int) (photoWidth / scaleFactor);
        }

        Log.d("SelfieCamUtils", "Output size: " + scaleWidth + "x" + scaleHeight);
        // Scales and center-crops to the computed size; OPTIONS_RECYCLE_INPUT recycles
        // originalPhotoBitmap, which must not be used afterwards.
        Bitmap rgbaBitmap = ThumbnailUtils.extractThumbnail(originalPhotoBitmap,
                        scaleWidth,
                        scaleHeight,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        // With no filter, the cropped photo is saved as it is.
        if (filterImageSourceUri == null) {
            File pictureFile = createPictureFile(context, ".jpg");
            if (pictureFile == null) {
                return null;
            }
            return BitmapUtils.saveBitmap(rgbaBitmap, pictureFile);
        }

        // Draws straight onto rgbaBitmap, so the saved file holds the photo with the overlay on
        // top.
        Canvas canvas = new Canvas(rgbaBitmap);
        int filterId = ClientImageCache.getResourceId(context, filterImageSourceUri);
        Drawable overlayBitmap;
        // A positive id means the filter is bundled with the app and no fetch is needed.
        if (filterId > 0) {
            overlayBitmap = context.getResources().getDrawable(filterId);
        } else {
            ImageRequest request =
                            ImageRequestBuilder.newBuilderWithSource(Uri.parse(filterImageSourceUri))
                                                .setResizeOptions(new ResizeOptions(scaleWidth, scaleHeight))
                                                .build();

            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                            .fetchDecodedImage(request, null);

            CloseableReference<CloseableImage> imageReference = null;
            try {
                // Blocks the calling thread until Fresco delivers a final result or fails.
                imageReference = DataSources.waitForFinalResult(dataSource);
                if (imageReference == null) {
                    Log.w("SelfieCamUtils", "Fail to read filter");
                    return null;
                }

                CloseableImage closeableImage = imageReference.get();
                // Only static bitmaps are accepted; any other CloseableImage type returns null.
                if (closeableImage instanceof CloseableBitmap) {
                    Bitmap filterBitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                    // A copy, as the reference is closed below
                    overlayBitmap = new BitmapDrawable(context.getResources(),
                                    filterBitmap.copy(filterBitmap.getConfig(), false));
                } else {
                    Log.w("SelfieCamUtils", "Fail to read bitmap");
                    return null;
                }
            } catch (Throwable ex) {
                // Any failure during the fetch or the copy is reported and yields null.
                AnalyticsTracker.trackError(context,
                                "Fail to read datasource: " + filterImageSourceUri,
                                ex);
                ex.printStackTrace();
                return null;
            } finally {
                // Both are closed on every path, including the early returns above.
                CloseableReference.closeSafely(imageReference);
                dataSource.close();
            }
        }

        // Stretches the overlay over the whole output without keeping its own aspect ratio.
        overlayBitmap.setBounds(0, 0, scaleWidth, scaleHeight);
        overlayBitmap.draw(canvas);

        File pictureFile = createPictureFile(context, ".jpg");
        if (pictureFile == null) {
            return null;
        }
        return BitmapUtils.saveBitmap(rgbaBitmap, pictureFile);
    }

    public static File createPictureFile(Context context, String extension) {
        File mediaStorageDir = new File(context.getFilesDir(), "CUELive");
        // Creates the folder on first use; returns null when the folder neither exists nor can be
        // made.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        String dateString = FILE_DATE_FORMAT.format(new Date());
        String fileName = "cue-" + dateString + extension;
        return new File(mediaStorageDir, fileName);
    }
}
