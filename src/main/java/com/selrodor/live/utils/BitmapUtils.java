/*
 * Loads images through the Fresco pipeline straight into a plain ImageView, and writes bitmaps to
 * JPEG files. loadImage fetches and decodes the image, receives the bitmap on the shared disk pool
 * from AppExecutors, then hands it to the view's thread through ImageView.post.
 */
package com.selrodor.live.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class BitmapUtils {
    public static void loadImage(final ImageView imageView, String photoUrl) {
        // Auto-rotation follows the image's orientation metadata, and FULL_FETCH allows loading
        // from network, disk or memory. Progressive rendering is off, so only the final image is
        // delivered.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoUrl));
        builder.setAutoRotateEnabled(true);
        builder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
        builder.setProgressiveRenderingEnabled(false);
        ImageRequest request = builder.build();
        AbstractDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setImageRequest(request);
        controller.build();
        // The view is passed as caller context; the returned data source delivers the decoded
        // image to the subscriber below.
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, imageView);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                // The callback runs on a pool thread, so the bitmap is set on the view's UI thread
                // instead.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }

            // A failed load leaves the view unchanged.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        }, AppExecutors.getInstance().getDiskExecutor());
    }

    /**
     * Writes the bitmap as JPEG at quality 90 and returns a file Uri, or null when the file cannot
     * be opened; the stream is closed on both paths.
     */
    public static Uri saveBitmap(Bitmap bitmap, File file) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            return Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            Log.e("BitmapUtils", "File not found: " + file.getPath(), e);
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
        return null;
    }

}
