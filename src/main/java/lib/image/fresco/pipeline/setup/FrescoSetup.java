package lib.image.fresco.pipeline.setup;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Sets Fresco up for the library's images.
 */
@Keep
public final class FrescoSetup {

    private FrescoSetup() {
    }

    /**
     * Encoded images are kept in Java memory (buffer chunks) and transcoded in Java, so they
     * decode without Fresco's native libraries wherever the library runs.
     */
    @Keep
    public static void initialize(@NonNull Context context) {
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build();
        Fresco.initialize(context, config);
    }
}
