/*
 * Checks that the Fresco image pipeline set up by CUEController decodes a real PNG file. A 4x3 red
 * bitmap is written to the cache folder, fetched by its file URI, and the test blocks until the
 * pipeline delivers a final decoded image. It then checks the image's width and a pixel.
 */
package com.selrodor.live;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The image pipeline CUEController sets up decodes a PNG file (encoded bytes kept in Java memory).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePipelineTest {

    // A pipeline that can't decode never finishes, so the timeout turns that into a failure
    @Test(timeout = 60000)
    public void pngFileDecodesThroughPipeline() throws Throwable {
        // hostApp() points the native library folder at the cache folder, which SoLoader needs
        // before Fresco starts.
        final Application app = ModelTestSupport.hostApp();
        // Called only to set up the pipeline that the Fresco calls below use.
        CUEController.fetchCueTheme(app);

        final Bitmap source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        final File file = new File(app.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        final CloseableReference<CloseableImage> image = DataSources.waitForFinalResult(
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(Uri.fromFile(file)), null));
        assertNotNull(image);
        final Bitmap decoded = ((CloseableBitmap) image.get()).getUnderlyingBitmap();
        assertEquals(4, decoded.getWidth());
        // Pixel (1, 1) lies inside the 4x3 image, and PNG is lossless, so it must equal the exact
        // red that was written.
        assertEquals(Color.RED, decoded.getPixel(1, 1));
        // Releases the decoded image's reference once the checks are done.
        CloseableReference.closeSafely(image);
    }
}
