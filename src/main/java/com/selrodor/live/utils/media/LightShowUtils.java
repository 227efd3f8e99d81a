/*
 * Media helpers that show an image, play a synced track, vibrate, show a link dialog, tint a
 * background and pick a weighted random value. An image comes from app resources or through Fresco
 * with a visibility animation. A track comes from resources or a cached file and starts at the
 * position elapsed since a shared timestamp. playTrack sets the music stream to a requested
 * fraction through VolumeSaver and puts the old level back when playback completes or fails.
 * tintBackground either starts a new BackgroundTint on the view or, when the view's tag holds a
 * running controller, tells that controller where to stop and starts the follow-up tint from its
 * listener.
 */
package com.selrodor.live.utils.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.ColorInt;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.utils.IoUtils;
import com.selrodor.live.utils.media.BackgroundTint.TintController;
import com.selrodor.live.utils.media.BackgroundTint.TintSpec;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

public class LightShowUtils {
    
    private static final String TAG = "LightShowUtils";

    public static void showImage(final SimpleDraweeView imageView, String url, final Animation animation, final boolean visible) {
        // A nonzero id means the image ships with the app and is set directly, without the
        // visibility animation; otherwise Fresco loads it and the animation runs once the final
        // image is set.
        int resourceId = ClientImageCache.getResourceId(imageView.getContext(), url);
        if (resourceId != 0) {
            imageView.setImageResource(resourceId);
        } else {
            loadImageAnimated(imageView, url, animation, visible);
        }
    }

    /**
     * Play audio file from app resources or stored in files directory
     *
     * @param url filename
     *
     * @return media player
     */
    public static MediaPlayer playTrack(Context context, String url, float volumeFraction, long timestamp) {
        // A bundled resource wins over the cached file; an empty url with no matching resource
        // returns null before any volume change.
        int resourceId = ClientImageCache.getResourceId(context, url);
        float normalizedVolumeFraction = normalizeVolumeFraction(volumeFraction);
        MediaPlayer player;
        if (resourceId != 0) {
            player = createPlayerFromResource(context, resourceId, timestamp);
        } else if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "Play MP3 skipped: " + url);
            return null;
        } else {
            player = createPlayerFromFile(context, url, timestamp);
        }

        if (player != null) {
            // The volume is changed only once a player exists, and each player gets its own saver
            // holding the level to put back.
            final VolumeSaver volumeSaver = new VolumeSaver(context);
            volumeSaver.applyVolume(normalizedVolumeFraction);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mediaPlayer) {
                    volumeSaver.restoreVolume();
                    // Releases the player at completion, so the returned player cannot be reused
                    // after it finishes.
                    player.release();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(final MediaPlayer mediaPlayer, final int errorCode, final int extraCode) {
                    Log.w(TAG, "Fail to play track: " + url + " Error code=" + errorCode + " Extra=" + extraCode);
                    volumeSaver.restoreVolume();
                    // Returning false makes MediaPlayer call the completion listener as well,
                    // which restores the same level again and releases the player.
                    return false;
                }
            });
        }
        return player;
    }

    public static String toCachePath(final Context context, final String url) {
        // Keeps only ASCII letters and digits, lowercased: "Track-01.mp3" becomes "track01mp3".
        // Names that differ only in other characters or in case share one file.
        String fileName = url.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
        return context.getFilesDir() + "/" + fileName;
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // avoid a potential NPE if the device doesn't have a vibrator.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Vibrates for 500 ms at default strength; VibrationEffect exists only from API 26, so
            // older devices use the millisecond overload.
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }

    @SuppressWarnings("deprecation")
    private static void seekAndStart(MediaPlayer mediaPlayer, long timestamp) {
        // Joins the track at the time elapsed since timestamp: a start 4200 ms ago seeks about 4.2
        // s in. On API 26+ SEEK_CLOSEST_SYNC lands on the nearest sync frame, so the position can
        // differ slightly.
        int seekToPosition = (int) (System.currentTimeMillis() - timestamp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(seekToPosition, MediaPlayer.SEEK_CLOSEST_SYNC);
        } else {
            mediaPlayer.seekTo(seekToPosition);
        }

        mediaPlayer.start();
    }

    public static void animateVisibility(final View imageView, final Animation animation, final boolean visible) {
        // With no animation the view's visibility is left untouched.
        if (animation == null) {
            return;
        }
        // Replaces any listener already set on this Animation object; visibility is applied only
        // when the animation ends, and INVISIBLE keeps the view's layout space.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                imageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
        imageView.startAnimation(animation);
    }

    private static void loadImageAnimated(final SimpleDraweeView imageView,
                                          String url,
                                          final Animation animation,
                                          final boolean visible) {
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                animateVisibility(imageView, animation, visible);
            }
        };
        try {
            Uri uri = Uri.parse(url);

            // A new hierarchy on every load forces FIT_CENTER scaling in place of the view's
            // earlier settings.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(imageView.getContext().getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build();

            // Decoding is downsampled to fit within 1920 by 1920 pixels, which bounds memory for
            // large sources.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(1920, 1920))
                    .build();

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(imageView.getController())
                    .setAutoPlayAnimations(true)
                    .setControllerListener(listener)
                    .build();

            imageView.setHierarchy(hierarchy);
            imageView.setController(controller);
        } catch (Exception exception) {
            // Any failure while parsing or building the request is only logged; the view keeps its
            // previous image and visibility.
            Log.e(TAG, "Fail to animate image: " + url, exception);
        }
    }

    public static AlertDialog buildAlertDialog(final Context context, final Uri uri, final LightShow lightShow) {
        String title = lightShow.getAlertTitle();
        String body = lightShow.getAlertBody();
        String button = lightShow.getAlertButtonTitle();
        // All three texts and the URI are required; if any one is null, no dialog is shown and
        // null is returned.
        if (title != null && body != null && button != null && uri != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(body);
            alertDialogBuilder.setPositiveButton(button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The button opens the URI in whichever activity handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });

            // show() both creates and displays the dialog, so the caller receives one that is
            // already on screen.
            return alertDialogBuilder.show();
        }

        return null;
    }

    /**
     * Apply immediate background tint and smooth animate it at backward direction.
     *
     * @param backgroundView view to modify background color
     * @param tint           tint behavior
     * @param defaultColor   color used when the view background is not a solid color
     * @param repeat         if a running tint should also stop at the tint target color
     */
    public static void tintBackground(View backgroundView,
                                      TintSpec tint,
                                      @ColorInt int defaultColor,
                                      boolean repeat) {
        applyTint(backgroundView, defaultColor, tint, repeat);
    }

    @SuppressLint("RestrictedApi")
    private static void applyTint(View backgroundView,
                                  @ColorInt int defaultColor,
                                  final TintSpec tint,
                                  final boolean repeat) {
        TintController tintController;

        // Only a solid ColorDrawable background gives a readable color; other backgrounds fall
        // back to defaultColor. While a tint runs, this reads the animated in-between color.
        Drawable drawable = backgroundView.getBackground();
        int actualColor = defaultColor;
        if (drawable instanceof ColorDrawable) {
            actualColor = ((ColorDrawable) drawable).getColor();
        }

        // The tag must be null or a TintController, which BackgroundTint stores in start(); any
        // other tag fails the cast.
        Object tag = backgroundView.getTag();

        //определяем запущена ли на данный момент анимация
        //если да, тогда используем этот же аниматор
        if (tag != null
                && (tintController = (TintController) tag).isRunning()) {
            // Where the running cycle should stop: the spec's fromColor, or the background color
            // read above when the spec has none.
            final int stopColor = tint.fromColor == null ? actualColor : tint.fromColor;
            TintController.ValueListener valueListener = new TintController.ValueListener() {
                @Override
                public void onReached(@ColorInt int value) {
                    final TintController newTintController;
                    // Reaching stopColor means the background is at the start color, so a forward
                    // sweep to toColor follows. Any other value leads to a reverse sweep back to
                    // stopColor: toColor when repeat made it a target, or the last color of a
                    // finished non-repeating sweep. Example: with fromColor black, toColor white
                    // and repeat true, halting on white starts white to black.
                    if (value == stopColor) {
                        newTintController = BackgroundTint.createForwardTint(backgroundView, tint, stopColor);
                    } else {
                        newTintController = BackgroundTint.createReverseTint(backgroundView, tint, stopColor);
                    }
                    // The new controller replaces the old one in the view's tag.
                    newTintController.start(backgroundView);
                }
            };
            //устанавливаем callback для дальнейших действий
            tintController.setListener(valueListener);
            //целевые цвета установлены
            Log.d(TAG, "stopAt: " + formatHexColor(stopColor));
            // With repeat the cycle may also halt on toColor. The listener above runs once a match
            // is found, which can happen at once inside setTargets.
            tintController.setTargets(repeat ? new int[]{stopColor, tint.toColor} : new int[]{stopColor});
            return;
        }

        //анимация не запущена, стартуем впервые
        tintController = BackgroundTint.createForwardTint(backgroundView, tint, actualColor);
        tintController.start(backgroundView);
    }

    private static String formatHexColor(int color) {
        // Drops the alpha byte for logging: 0x80FF0000 becomes "#FF0000".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    private static MediaPlayer createPlayerFromFile(Context context, String url, long timestamp) {
        MediaPlayer player;
        FileInputStream inputStream = null;

        try {
            File cacheFile = new File(toCachePath(context, url));
            // Returns null without creating a player when the cached file is absent.
            if (!cacheFile.exists()) {
                Log.w(TAG, "Fail to play track: " + url + " File is not ready");
                return null;
            }

            player = new MediaPlayer();
            inputStream = new FileInputStream(cacheFile.getPath());
            // The player does not need the stream once setDataSource returns, so the finally block
            // may close it.
            player.setDataSource(inputStream.getFD());
            player.setVolume(1, 1);
            // The seek position is computed when preparation finishes, so time spent preparing
            // still counts toward the sync offset.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mediaPlayer) {
                    seekAndStart(player, timestamp);
                }
            });
            // Preparation is asynchronous; the returned player is not yet playing and can still
            // fail later through the error listener.
            player.prepareAsync();
        } catch (Exception exception) {
            Log.w(TAG, "Fail to load media player: " + url, exception);
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return player;
    }

    private static MediaPlayer createPlayerFromResource(Context context, int resourceId, long timestamp) {
        MediaPlayer player;
        try {
            // create() returns a prepared player or null on failure; a null surfaces as the
            // exception caught below, and the method returns null.
            player = MediaPlayer.create(context, resourceId);
            player.setVolume(1, 1);
            // MediaPlayer.create() returns an already prepared player
            seekAndStart(player, timestamp);
        } catch (Exception exception) {
            Log.w(TAG, "Fail to load media player: " + resourceId, exception);
            return null;
        }
        return player;
    }

    /**
     * Pick one of three values at random.
     *
     * @param values        default value followed by two alternatives
     * @param probabilities probabilities of the alternatives at indexes 1 and 2
     */
    public static int chooseRandom(int[] values, float[] probabilities) {
        // A fresh Random seeded with the clock gives a value in [0, 1).
        float random = new Random(System.currentTimeMillis()).nextFloat();
        float firstProbability = probabilities[1];
        float secondProbability = probabilities[2];
        int defaultValue = values[0];
        // probabilities[0] is never read; both arrays need at least three entries.
        if (firstProbability == 0 && secondProbability == 0) {
            return defaultValue;
        }

        int firstValue = values[1];
        int secondValue = values[2];
        // Example with probabilities 0.2 and 0.3: a draw of 0.1 gives values[1], 0.4 gives
        // values[2] and 0.7 gives values[0]. When the two probabilities sum to 1 or more,
        // values[0] is never chosen.
        if (firstProbability != 0 && secondProbability != 0) {
            if (random < secondProbability + firstProbability) {
                if (random < firstProbability) {
                    return firstValue;
                }
                return secondValue;
            }
        } else if (random < firstProbability + secondProbability) {
            // Only one alternative has a nonzero chance here, so a draw below its probability
            // returns it.
            return firstProbability != 0 ? firstValue : secondValue;
        }
        return defaultValue;
    }

    private static class VolumeSaver {
        private final Context appContext;
        /**
         * -1 means there is nothing to restore, either before applyVolume runs or when no
         * AudioManager was available.
         */
        private int previousVolumeLevel = -1;

        VolumeSaver(Context context) {
            appContext = context.getApplicationContext();
        }

        void applyVolume(float volumeFraction) {
            // Stores the level that was in place before the change, for restoreVolume.
            previousVolumeLevel = VolumeUtils.setVolumeFraction(appContext,
                    AudioManager.STREAM_MUSIC,
                    volumeFraction);
        }

        void restoreVolume() {
            //восстанавливаем громкость, если были произведены изменения
            if (previousVolumeLevel != -1) {
                VolumeUtils.setVolumeLevel(appContext,
                        AudioManager.STREAM_MUSIC,
                        previousVolumeLevel);
            }
        }
    }

    private static float normalizeVolumeFraction(final float volumeFraction) {
        // Fractions outside (0, 1], including 0, negatives and NaN, become 0.8; 0.5 stays 0.5.
        return volumeFraction > 0 && volumeFraction <= 1
                ? volumeFraction
                : 0.8F;
    }
}
