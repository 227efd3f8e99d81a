/*
 * Camera fragment that turns a tone into a light show and renders its effects. A tone arrives
 * through triggerTone, either directly or again from the light-show observer once the shows load.
 * gotTrigger checks that no show is running and that cue data exists, then passes the tone to
 * CUELightShowViewModel.handleTone. The view model's playing LiveData drives the start and end
 * callbacks, which set mIsLightShowRunning and notify the hosting LightShowListener. Its effects
 * LiveData feeds processRequest, which routes each effect by type to a handler. Audio that cannot
 * start yet waits in mDelayedPlayback until its prefetched resource reports as loaded.
 */
package com.selrodor.live.fragments;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrodor.live.ColorIds;
import com.selrodor.live.IdResources;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.LightShowListener;
import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.analytics.AnalyticsTracker;
import com.selrodor.live.camera.CameraController;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.repository.ResourceRepository;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.media.FaqUtils;
import com.selrodor.live.utils.media.LightShowUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;
import com.selrodor.live.viewmodel.lightshow.CUELightShowViewModel;
import com.selrodor.live.viewmodel.lightshow.ColorEffect;
import com.selrodor.live.viewmodel.lightshow.ExtensionEffect;
import com.selrodor.live.viewmodel.lightshow.FadeEffect;
import com.selrodor.live.viewmodel.lightshow.LightEffect;
import com.selrodor.live.viewmodel.lightshow.NoOpEffect;
import com.selrodor.live.viewmodel.lightshow.PeriodEffect;
import com.selrodor.live.viewmodel.lightshow.SoundEffect;
import com.selrodor.live.viewmodel.lightshow.ToggleEffect;
import com.selrodor.live.viewmodel.lightshow.UriEffect;
import com.selrodor.live.viewmodel.lightshow.UrlEffect;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

@Keep
public class BaseLightShowFragment
extends CUECameraFragment {
  private static final boolean DEBUG = false;
  private static final String TAG = "BaseLightShowFragment";
  @Keep
  public static BaseLightShowFragment newInstance() {
    return new BaseLightShowFragment();
  }

  /**
   * Holds the tone of the current or pending show; triggerTone sets it and releaseLightShow clears
   * it.
   */
  private CUETone                               mTone            = null;
  /**
   * True from onLightShowStarted until onLightShowEnded or onLightShowCanceled; gotTrigger ignores
   * new tones while it is set.
   */
  private boolean                               mIsLightShowRunning = false;

  /**
   * Resolved in onActivityCreated; used as the base tint for color effects and as the background
   * after a reset.
   */
  private int                                   mPrimaryColor;
  private LightShowListener                     mListener;
  private View                                  mRootView;
  private View                                  mCameraOverlay;
  private View                                  mLightShowBackground;
  private SimpleDraweeView                      mLightShowImageForeground;

  @Nullable
  private CUELightShowViewModel                 mLightShowViewModel;

  @Nullable
  private CUEToneViewModel                      mToneViewModel;

  /**
   * Only one player exists at a time, because playMedia releases the previous one before starting
   * another.
   */
  private MediaPlayer                           mMediaPlayer;

  // PENDING MEDIA PLAYBACK COMMANDS
  private @NonNull Map<String, SoundEffect>     mDelayedPlayback = new HashMap<>();

  /**
   * Runs when the light-show map changes, so a tone stored before the shows loaded is tried again
   * once they arrive.
   */
  private final Observer<Map<String, LightShow>> mLightShowsObserver = new Observer<Map<String, LightShow>>() {
    @Override
    public void onChanged(@Nullable Map<String, LightShow> lightShowMap) {
      if(DEBUG) Log.d(TAG,"got light shows");
      if(lightShowMap == null) return;

      CUETone tone = getTone();
      // checkPermissions also requests any missing permissions, so this observer may open a
      // permission prompt.
      if (!checkPermissions() || tone == null
              || TextUtils.isEmpty(tone.getTrigger())) return;

      triggerTone(tone);
    }
  };

  /**
   * Completes deferred audio. When a prefetched resource is loaded, its URL is looked up in
   * mDelayedPlayback. Only for type "raw" is the saved effect played from its timestamp.
   */
  private final Observer<ResourceRepository.ResourceResult> mLightShowsAudioObserver = new Observer<ResourceRepository.ResourceResult>() {
    @Override
    public void onChanged(@Nullable ResourceRepository.ResourceResult result) {
      if(DEBUG) Log.d(TAG,"got audio effect");
      if(result == null || !result.isLoaded()) return;

      String key = result.getUrl();
      String type = result.getType();

      SoundEffect soundEffect = mDelayedPlayback.get(key);
      if(soundEffect != null && "raw".equals(type)) {
        playMedia(requireContext()
                , soundEffect.url
                , soundEffect.volume
                , soundEffect.timestamp);
        // Removing the entry stops the same sound from starting again on a later emission for that
        // URL.
        mDelayedPlayback.remove(key);
      }
    }
  };

  private void gotTrigger(CUETone tone) {
    if(!isAdded()) return;

    // A tone heard during a show is dropped, not queued.
    if(mIsLightShowRunning) {
      if ( DEBUG ) {
        Log.d( TAG, "gotTrigger: light show already running..." );
      }
      return;
    }

    CUEDataViewModel viewModel = getCueDataViewModel();
    if ( viewModel == null ) {
      return;
    }

    CUEData cueData = viewModel.getCueData().getValue();
    if( cueData == null ) {
      if ( DEBUG ) {
        Log.d( TAG, "gotTrigger: cueData == null" );
      }
      return;
    }

    String trigger = tone.getTrigger();
    if( possibleLightShowByTone(cueData, trigger) ) {
      if ( DEBUG ) {
        Log.d( TAG, "gotTrigger: possibleLightShowByTone() == true" );
      }

      // handleTone returns whether the tone was taken, and only then does onToneHandled run;
      // mLightShowViewModel is set in onActivityCreated.
      if ( mLightShowViewModel.handleTone(cueData, tone) ) {
        onToneHandled( tone );
      }
    }
  }

  private MediaPlayer playMedia(Context context
          , String url
          , float volume
          , long timestamp) {
    if(DEBUG) Log.d(TAG, "playMedia: url=" + url);

    // Releasing first means a new sound always cuts off the previous one, and a null result from
    // playTrack leaves mMediaPlayer null.
    releaseMediaPlayer();
    mMediaPlayer = LightShowUtils.playTrack(context, url, volume, timestamp);
    return mMediaPlayer;

  }

  private void processColorRequest(ColorEffect color) {
    // A subclass that blocks the UI keeps the layer's current visibility, but the tint is still
    // applied.
    if(!isUiBlocked())
      mLightShowBackground.setVisibility(View.VISIBLE);

    LightShowUtils.tintBackground(
            mLightShowBackground
            , color.transition
            , mPrimaryColor
            , color.active);
  }

  private void processImageRequest(FadeEffect image) {
    if(!isUiBlocked())
      mLightShowImageForeground.setVisibility(View.VISIBLE);

    // A URL loads a new image, with optional animation. With no URL but an animation, only the
    // current image's visibility is animated. With neither, only the visibility set above changes.
    if (image.url != null)
      LightShowUtils.showImage(mLightShowImageForeground
              , image.url
              , image.animation
              , image.fadeIn);
    else if (image.animation != null)
      LightShowUtils.animateVisibility(mLightShowImageForeground
              , image.animation
              , image.fadeIn);
  }

  private void processLinkRequest(UriEffect link) {
    // Autoplay links open a viewer at once; other links are offered in a dialog built with the
    // current show.
    if (link.autoplay) {
      Intent intent = new Intent(Intent.ACTION_VIEW, link.uri);
      requireContext().startActivity(intent);
    } else {
      LightShowUtils.buildAlertDialog(requireContext(), link.uri, getLightShow());
    }
  }

  private void processPlayRequest(SoundEffect audio) {
    MediaPlayer mediaPlayer = playMedia(requireContext(), audio.url, audio.volume, audio.timestamp);
    // A null player means the track could not start yet. The effect is parked under its URL so
    // mLightShowsAudioObserver can play it once the resource loads, and a later effect with the
    // same URL replaces the parked one.
    if (mediaPlayer == null) mDelayedPlayback.put(audio.url, audio);
  }

  private void processPrefetchRequest(UrlEffect prefetch) {
    getCueDataViewModel().prefetchResource(prefetch.url);
  }

  private void processStrobeRequest(PeriodEffect strobe) {
    if(DEBUG) Log.d(TAG, "processStrobeRequest: "+ strobe);

    CameraController cameraController = getCameraController();
    // The period is applied before any start, so a start in the same effect already uses the new
    // period.
    if (strobe.period != null) cameraController.setStrobePeriod(strobe.period);

    if ( strobe.on != null ) {
      // The delay is cut to its int value, and the stop time counts from the same origin. With
      // delay 200 and duration 1000, startStrobe(200) runs, then stopStrobeAt(1200). When on is
      // null, only the period changes.
      long delay = strobe.delay != null ? strobe.delay.intValue() : 0;
      if ( strobe.on ) {
        cameraController.startStrobe( delay );

        Long duration = strobe.duration;
        if ( duration != null ) {
          cameraController.stopStrobeAt( delay + duration.longValue() );
        }
      } else {
        cameraController.stopStrobe();
      }
    }
  }

  private void processToneRequest(ExtensionEffect tone) {
    mToneViewModel.processTone(tone.extension);
  }

  private void processTorchRequest(ToggleEffect torch) {
    if(DEBUG) Log.d(TAG, "processTorchRequest: "+ torch);

    CameraController cameraController = getCameraController();
    // With a duration, the timed calls hold the torch state for that long; without one, the state
    // is set and stays.
    if (torch.duration != null) {
      if(torch.enabled)
        cameraController.torchOnFor(torch.duration);
      else
        cameraController.torchOffFor(torch.duration);
    } else {
      if(torch.enabled)
        cameraController.torchOn();
      else
        cameraController.torchOff();
    }
  }

  private void processVibrateRequest(NoOpEffect vibrate) {
    LightShowUtils.vibrate(requireContext());
  }

  private void releaseMediaPlayer() {
    if (mMediaPlayer != null) {
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
  }

  protected boolean checkPermissions() {
    boolean isRecordAudioDenied = requireActivity().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
            == PackageManager.PERMISSION_DENIED;
    boolean isCameraDenied = requireActivity().checkCallingOrSelfPermission(Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_DENIED;

    // If either permission is missing, the whole CAPTURE_PERMISSIONS set is requested and false is
    // returned, so callers skip the tone.
    if (isRecordAudioDenied || isCameraDenied) {
      getPermissionController().requestPermissions(CAPTURE_PERMISSIONS);
      return false;
    }

    return true;
  }

  @Override
  protected boolean isToneRequired() {
    return false;
  }

  @Override
  protected int getCameraType() {
    return -1;
  }

  protected LightShow getLightShow() {
    return mLightShowViewModel.getCurrentShow();
  }

  /**
   * The base fragment never blocks the UI; a subclass returning true leaves the color and image
   * layers' visibility as it is.
   */
  protected boolean isUiBlocked() {
    return false;
  }

  @Override
  protected CUETone getTone() {
    return mTone;
  }

  @Override
  public boolean isRunning() {
    return mIsLightShowRunning;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if ( DEBUG ) {
      Log.d( TAG, "onActivityCreated()" );
    }

    Context context = requireContext();
            mPrimaryColor   = ContextCompat.getColor( context, ColorIds.cue_primary_color );

    FragmentActivity activity       = requireActivity();
                     mLightShowViewModel = ViewModelProviders.of( activity ).get( CUELightShowViewModel.class );
    // The playing flag is observed with the fragment as owner, while the other three LiveData use
    // the view lifecycle owner.
    LiveDataUtils.reObserve(
            mLightShowViewModel.getPlaying(), this, playing -> {
    if ( DEBUG ) {
      Log.d( TAG, "mLightShowViewModel.getPlaying:onChanged() - playing="+ playing );
    }

      if ( playing == null ) {
        return;
      }

      LightShow lightShow = mLightShowViewModel.getCurrentShow();
      if ( lightShow == null ) {
        return;
      }

      // Both callbacks are guarded by mIsLightShowRunning, so a repeated playing value does not
      // notify the listener twice.
      if ( playing ) {
        onLightShowStarted( lightShow );
      } else {
        onLightShowEnded( lightShow );
      }

    });
    LiveDataUtils.reObserve(
            mLightShowViewModel.getEffects(), getViewLifecycleOwner(), effect -> {

    if ( DEBUG ) Log.d( TAG, "mEffects.onChanged: effect="+ effect );

      if ( effect == null ) {
        if ( DEBUG ) Log.d( TAG, "mEffects.onChanged: effect == null" );
        return;
      }

      processRequest( effect );
    });
    CUEDataViewModel cueDataViewModel = getCueDataViewModel();
    LiveDataUtils.reObserve(
            cueDataViewModel.getLightShows(), getViewLifecycleOwner(), mLightShowsObserver);
    LiveDataUtils.reObserve(
            cueDataViewModel.getPrefetchResource(), getViewLifecycleOwner(), mLightShowsAudioObserver);

    CUEViewModelFactory viewModelFactory = new CUEViewModelFactory(cueDataViewModel);
    // The tone view model comes from a factory built on the cue data view model, and like the
    // light-show model it is scoped to the activity.
    mToneViewModel = ViewModelProviders.of( activity, viewModelFactory ).get( CUEToneViewModel.class );
  }

  @Override
  public void onAttach( Context context ) {
    super.onAttach( context );
    if ( DEBUG ) {
      Log.d( TAG, "onAttach()" );
    }

    // A host that does not implement LightShowListener still works; the listener callbacks are
    // then skipped.
    if ( context instanceof LightShowListener ) {
      mListener = (  LightShowListener  )( context );
    }
  }

  @Override
  protected void onCUEDataUpdate( @NonNull CUEData cueData ) {
    super.onCUEDataUpdate( cueData );
    if ( DEBUG ) {
      Log.d( TAG, "onCUEDataUpdate()" );
    }

    // The theme color from the cue data paints the root view. The overlay, when the layout has
    // one, is shown and painted the same color.
    int color = FaqUtils.getThemeColor( requireContext(), cueData );
    mRootView.setBackgroundColor( color );

    if ( mCameraOverlay != null ) {
      mCameraOverlay.setVisibility(View.VISIBLE);
      mCameraOverlay.setBackgroundColor( color );
    }
  }


  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    return inflater.inflate( LayoutIds.cue_fragment_base_light_show, container, false );
  }

  /**
   * Only a running show is canceled. releaseLightShow resets everything first; then the flag is
   * cleared and the listener is told.
   */
  protected void onLightShowCanceled() {
    if ( !mIsLightShowRunning ) {
      return;
    }

    releaseLightShow();


    mIsLightShowRunning = false;

    LightShowListener listener = mListener;
    if ( listener != null ) {
      listener.onLightShowCanceled();
    }
  }

  /**
   * A show that ends by itself keeps its tone, player and visuals; only the flag is cleared and
   * the listener notified.
   */
  protected void onLightShowEnded( LightShow lightShow ) {
    if ( !mIsLightShowRunning ) {
      return;
    }


    mIsLightShowRunning = false;

    LightShowListener listener = mListener;
    if ( listener != null ) {
      listener.onLightShowEnded();
    }
  }

  protected void onLightShowStarted( LightShow lightShow ) {
    if ( mIsLightShowRunning ) {
      return;
    }


    // This tone is dereferenced for analytics below, so this path relies on triggerTone having set
    // it.
    CUETone tone = getTone();

    mIsLightShowRunning = true;

    LightShowListener listener = mListener;
    if ( listener != null ) {
      listener.onLightShowStarted( tone );
    }

    Context context = requireContext();
        // Demo tones are logged as light_show_demo and others as light_show, each with the trigger
        // as a parameter.
        String  event   = tone.isDemo() ? "light_show_demo" : "light_show";

    AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder( event );
                          builder.addParam( "trigger", tone.getTrigger() );
    AnalyticsTracker.trackEvent( context, builder.build() );
  }

  /**
   * Hook for subclasses, run after the view model accepted a tone.
   */
  protected void onToneHandled(CUETone cueTone) {
    // DEFAULT IMPLEMENTATION DOES NOTHING
  }

  @Override
  public void onStop() {
    // Leaving the foreground cancels a running show before the base class stops.
    onLightShowCanceled();
    super.onStop();
  }

  /**
   * A show that ended by itself keeps its player, which may still play; it is released here.
   */
  @Override
  public void onDestroy() {
    releaseMediaPlayer();
    super.onDestroy();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // mCameraOverlay may be absent from the layout, which is why onCUEDataUpdate checks it for
    // null.
    mRootView = view.findViewById(IdResources.light_show_root);
    mCameraOverlay = view.findViewById(IdResources.light_show_camera_overlay);
    mLightShowBackground = view.findViewById(IdResources.light_show_color_background);
    mLightShowImageForeground = view.findViewById(IdResources.light_show_image_foreground);
  }

  protected boolean processRequest(LightEffect lightEffect) {
    // Each type code maps to one effect subclass, and the cast relies on the type matching that
    // class. Types not listed return false and nothing is done.
    switch (lightEffect.type) {
      case 1:
        processTorchRequest((ToggleEffect) lightEffect);
        return true;

      case 2:
        processStrobeRequest((PeriodEffect) lightEffect);
        return true;

      case 3:
        processToneRequest((ExtensionEffect) lightEffect);
        return true;

      case 4:
        processVibrateRequest((NoOpEffect) lightEffect);
        return true;

      case 5:
        processLinkRequest((UriEffect) lightEffect);
        return true;

      case 6:
        processColorRequest((ColorEffect) lightEffect);
        return true;

      case 7:
        processImageRequest((FadeEffect) lightEffect);
        return true;

      case 8:
        processPlayRequest((SoundEffect) lightEffect);
        return true;

      case 10:
        processPrefetchRequest((UrlEffect) lightEffect);
        return true;

      default:
        return false;
    }
  }

  /**
   * Resets everything a show may have changed: the tone, the view model, the player and the
   * camera. The background goes back to mPrimaryColor and the image is cleared, then tone
   * listening resumes.
   */
  protected void releaseLightShow(){
    mTone = null;
    mLightShowViewModel.stop();
    releaseMediaPlayer();
    getCameraController().reset();
    mLightShowBackground.setBackgroundColor( mPrimaryColor );
    mLightShowImageForeground.setImageResource( 0 );
    startToneListening();
  }

  /**
   * The base version accepts every trigger; classes in this package can override it to filter by
   * cue data before handleTone.
   */
  boolean possibleLightShowByTone(CUEData cueData, String trigger) {
    return true;
  }


  /**
   * The tone is stored before gotTrigger, so mLightShowsObserver can retry it when the light shows
   * load, even if this attempt is dropped.
   */
  public void triggerTone(CUETone cueTone) {
    if(DEBUG) Log.d(TAG, "triggerTone: "+cueTone);
    mTone = cueTone;
    gotTrigger(cueTone);
  }

}
