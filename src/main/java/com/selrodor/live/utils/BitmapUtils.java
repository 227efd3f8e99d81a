package com.selrodor.live.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class BitmapUtils {
    public static void loadImage(final ImageView imageView, String photoUrl) {
        ImageRequestBuilder builder = ImageRequestBuilder.b(Uri.parse(photoUrl));
        builder.a(true);
        builder.a(ImageRequest.RequestLevel.FULL_FETCH);
        builder.b(false);
        ImageRequest request = builder.a();
        // The image is fetched through the controller's pipeline, and the bitmap callback runs on
        // the disk executor.
        b.b.f.d.b_2 controller = b.b.f.b.a.c_2.d();
        controller.b(request);
        ((b.b.f.b.a.e) controller).a();
        b.b.d.c_2<CloseableReference<b.b.i.g.c_2>> dataSource = b.b.f.b.a.c_2.a().a(request, imageView);
        dataSource.a(new b.b.i.e.b_2() {
            @Override
            protected void a(@Nullable final Bitmap bitmap) {
                // Posts back to the view's thread because the callback runs off the UI thread.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            protected void e(b.b.d.c_2<CloseableReference<b.b.i.g.c_2>> dataSource) {

            }
        }, AppExecutors.getInstance().getDiskExecutor());
    }

    /**
     * Writes JPEG at quality 90. Returns null if the file cannot be opened, and the stream is
     * always closed.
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
