/*
 * Ties the CUE engine's listening to an activity's lifecycle. The constructor runs one-time static
 * setup and registers as a lifecycle observer. ON_CREATE wires the view-model observers and starts
 * the data fetch and download, ON_START starts listening and downloads again, and ON_STOP stops
 * listening. Two flags separate a listening request from an engine that actually started, and
 * setMode changes the API key by rerunning engine setup. Missing microphone permission is reported
 * to the permission controller, whose acceptance path in CUEFragment calls startListening again.
 * fetchCueTheme is a static path that only loads data and caches the client image.
 */
package com.selrodor.live;

import android.Manifest;
import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.IntDef;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.remote.DownloadRequest;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.media.CUEDataRepository;
import com.selrodor.live.utils.media.CUEStorageInitializer;
import com.selrodor.live.utils.media.ClientImageCache;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class CUEController implements LifecycleObserver {
    private static final String TAG = "CUEController";
    private static final boolean DEBUG = false;

    /**
     * Asked for when engine setup finds recording not granted; only RECORD_AUDIO is checked by
     * checkPermissions, and camera is requested alongside it.
     */
    @SuppressLint("InlinedApi")
    private static final String[] CAPTURE_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * The owner's application context, used for permission checks, resources and engine setup; set
     * once in the constructor.
     */
    private final Context mContext;
    /**
     * mOwner and mLifecycleOwner hold the same activity: one scopes the view models, the other
     * drives lifecycle events.
     */
    private final FragmentActivity mOwner;
    private final LifecycleOwner mLifecycleOwner;
    private final CUEPermissionController mPermissionController;
    /**
     * Null until onCreated runs; getApiKey copes with that, but onStart and the observers
     * dereference it.
     */
    private CUEDataViewModel mViewModel;
    /**
     * Listening counts as requested from the moment startListening passes the permission check,
     * even if engine setup then fails, so isListening stays true and a later data change retries,
     * until stopListening.
     */
    private boolean isListeningRequested = false;
    /**
     * True only after the engine's startListening was called; stopListening uses it to avoid
     * stopping an engine that never started.
     */
    private boolean isListeningStarted = false;
    /**
     * Chooses where the API key comes from (see getApiKey); changed only through setMode, which
     * reruns engine setup.
     */
    @Mode
    private int mMode = MODE_DEFAULT;

    @Keep
    public static final int MODE_DEFAULT = 0;
    @Keep
    public static final int MODE_DEMO = 1;

    /**
     * Process-wide guard, so the executor, storage and Fresco setup in init runs once however many
     * controllers or theme fetches are created.
     */
    private static boolean sIsInitialized;

    /**
     * Same as the three-argument constructor with no custom API key.
     */
    @Keep
    public CUEController(FragmentActivity owner, CUEPermissionController permissionController) {
        this(owner, permissionController, null);
    }

    /**
     * Only RECORD_AUDIO decides whether listening may start; camera permission plays no part here.
     */
    private boolean checkPermissions() {
        return mContext.checkCallingOrSelfPermission(
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Theme fetch without a custom key or callback.
     */
    public static void fetchCueTheme(Context context) {
        fetchCueTheme(context, null);
    }

    /**
     * In demo mode the key comes from the fetched data; before onCreated has set mViewModel, the
     * demo key from resources is used.
     */
    @NonNull
    private String getApiKey(@NonNull Context context) {
        // In default mode the key comes from the repository, where init stores the key passed to
        // it.
        if (mMode == MODE_DEFAULT) {
            return CUEDataRepository.getApiKey(context);
        }

        final CUEData cueData = mViewModel == null ? null : mViewModel.getCueData().getValue();
        if (cueData == null || TextUtils.isEmpty(cueData.getDemoApiKey())) {
            // fall back to the demo api key from resources
            return mContext.getString(StringIds.cue_demo_api_key);
        } else {
            return cueData.getDemoApiKey();
        }
    }

    /**
     * Stores the API key on every call, even after the first; only the one-time setup below is
     * skipped once sIsInitialized is set.
     */
    private static void init(@NonNull Context context, @Nullable String apiKey) {
        CUEDataRepository.setApiKey(context, apiKey);

        if (sIsInitialized) {
            return;
        }

        AppExecutors.init();
        CUEStorageInitializer.init(context);

        // Boolean.parseBoolean means only "true", in any case, enables Fresco; any other value,
        // including empty, skips it.
        if (Boolean.parseBoolean(context.getString(StringIds.cue_use_fresco))) {
            // Encoded images kept in Java memory and transcoded in Java decode without Fresco's
            // native libraries.
            Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                    .build());
        }

        // Set last, so an exception in the setup above leaves the flag false and a later call
        // tries again.
        sIsInitialized = true;
    }

    /**
     * Returns false without touching the engine when microphone permission is missing, after
     * asking the permission controller to show its request. Otherwise it stops any current
     * listening, configures the singleton engine with the key from getApiKey and reports whether
     * the engine ended up ready. The listening flags are left as they were; setMode and the data
     * observer call startListening afterward themselves.
     */
    private synchronized boolean setupEngine(@NonNull Context context) {
        if (!checkPermissions()) {
            Log.e(TAG, "CUE Engine Setup Failure: RECORD_AUDIO Permission Not Granted");
            mPermissionController.requestPermissions(CAPTURE_PERMISSIONS);
            return false;
        }

        final CUEEngine engine = CUEEngine.getInstance();
        engine.stopListening();
        engine.setupWithAPIKey(context, getApiKey(context));
        if (!engine.isReady()) {
            Log.e(TAG, "CUE Engine Setup Failure");
            return false;
        }

        return true;
    }

    /**
     * True once a start was requested, even if setup then failed, or while the engine runs; the
     * data observer uses it to decide whether to restart.
     */
    public boolean isListening() {
        return isListeningRequested || isListeningStarted;
    }

    /**
     * Both view models come from the activity's ViewModelProviders, so CUEFragment, asking the
     * same activity, gets these same instances. Must run before onStart, which uses mViewModel.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreated() {
        mViewModel = ViewModelProviders.of(mOwner).get(CUEDataViewModel.class);
        LiveDataUtils.reObserve(mViewModel.getCueData(), mLifecycleOwner, mCueDataObserver);
        LiveDataUtils.reObserve(mViewModel.getDownloadDataResult(), mLifecycleOwner, mDownloadDataObserver);

        final ViewModelProvider.Factory factory = new CUEViewModelFactory(mViewModel);
        final CUEToneViewModel toneViewModel = ViewModelProviders.of(
                mOwner,
                factory
        ).get(CUEToneViewModel.class);

        LiveDataUtils.reObserve(toneViewModel.getTrigger(), mLifecycleOwner, mTriggerObserver);

        // The first fetch passes true; later fetches come from mDownloadDataObserver with the
        // download's result.
        mViewModel.fetch(true);
        mViewModel.downloadJSONToFile(
                new DownloadRequest(
                        CUEDataRepository.getEndpointUrl(mContext),
                        mContext.getString(StringIds.cue_data_json_file)
                )
        );
    }

    /**
     * Releases the shared engine singleton and unregisters, so the lifecycle no longer holds this
     * controller.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        CUEEngine.getInstance().release();
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    /**
     * On first launch this runs right after onCreated, so the JSON file is requested by both; on
     * each later ON_START it is downloaded again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        startListening();
        mViewModel.downloadJSONToFile(
                new DownloadRequest(
                        CUEDataRepository.getEndpointUrl(mContext),
                        mContext.getString(StringIds.cue_data_json_file)
                )
        );
    }

    /**
     * Clears the request flag too, so a later data change does not restart listening.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        stopListening();
    }

    /**
     * No-op for the current mode. Otherwise the new mode is stored before setupEngine, so
     * getApiKey returns the new mode's key; setup runs even when listening was off.
     */
    public void setMode(@Mode int mode) {
        if (mMode == mode) {
            return;
        }

        mMode = mode;

        // Read before stopListening, which clears both listening flags, so the earlier listening
        // state can be restored.
        final boolean isListening = isListening();

        // reinit engine with new API key
        stopListening();
        // Result ignored: if setup failed, startListening below tries setup again because the
        // engine is not ready.
        setupEngine(mContext);

        if (isListening) {
            startListening();
        }
    }

    /**
     * Returns false without recording a request when microphone permission is missing. Sets up the
     * engine only when it is not ready, so an engine that is already configured is started
     * directly. Example: permission granted, engine not ready, setup fails: returns false with
     * isListeningRequested true and isListeningStarted false, so isListening reports true and a
     * data change retries.
     */
    @Keep
    public synchronized boolean startListening() {
        if (!checkPermissions()) {
            return false;
        }

        isListeningRequested = true;

        final CUEEngine engine = CUEEngine.getInstance();
        if (!engine.isReady() && !setupEngine(mContext)) {
            return false;
        }

        CUEEngine.getInstance().startListening();
        isListeningStarted = true;

        return true;
    }

    @Keep
    public synchronized void stopListening() {
        isListeningRequested = false;
        // The engine is stopped only if listening actually started, so repeated stops are harmless.
        if (!isListeningStarted) {
            return;
        }

        CUEEngine.getInstance().stopListening();
        isListeningStarted = false;
    }

    /**
     * Runs static init with the application context before any field is set, then registers on the
     * activity lifecycle; if created after ON_CREATE, the lifecycle replays missed events to the
     * new observer, so onCreated still runs.
     */
    @Keep
    public CUEController(FragmentActivity owner, CUEPermissionController permissionController,
                         @Nullable String apiKey) {
        final Context applicationContext = owner.getApplicationContext();
        init(applicationContext, apiKey);

        mContext = applicationContext;
        mOwner = owner;
        mLifecycleOwner = owner;
        mPermissionController = permissionController;
        mLifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * Theme fetch without a callback.
     */
    public static void fetchCueTheme(Context context, @Nullable String apiKey) {
        fetchCueTheme(context, apiKey, null);
    }

    /**
     * Static path that needs no controller: runs init with the key, then waits on the repository's
     * data through a forever observer. The first non-null value removes the observer, caches the
     * client image if the data names one, and passes the key given to this call to the callback.
     * Until a non-null value arrives, the observer stays registered.
     */
    public static void fetchCueTheme(@NonNull Context context, @Nullable String apiKey,
                                     @Nullable ThemeCallback callback) {
        init(context, apiKey);

        final LiveData<CUEData> liveData = CUEDataRepository.loadCueData(context);
        liveData.observeForever(new Observer<CUEData>() {
            @Override
            public void onChanged(@Nullable CUEData cueData) {
                if (cueData == null) {
                    return;
                }

                // Removed before the work below, so one load triggers at most one image cache and
                // one callback.
                liveData.removeObserver(this);
                final String clientImageUrl = cueData.getClientImageUrl();
                if (!TextUtils.isEmpty(clientImageUrl)) {
                    ClientImageCache.cacheImage(context, clientImageUrl);
                }
                if (callback != null) {
                    callback.onThemeFetched(apiKey);
                }
            }
        });
    }

    /*
    ~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*
    Observer section
    ~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*~*
     */

    private final Observer<Boolean> mDownloadDataObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean downloaded) {
            // A null result is ignored; true or false goes straight to fetch, so a failed download
            // still leads to a fetch.
            if (downloaded == null) {
                return;
            }

            mViewModel.fetch(downloaded);
        }
    };

    /**
     * Attached in onCreated on the activity's lifecycle, so LiveData delivers to it only while
     * that lifecycle is active.
     */
    private final Observer<CUEData> mCueDataObserver = new Observer<CUEData>() {
        @Override
        public void onChanged(@Nullable CUEData cueData) {
            // New data, such as a new demo key, restarts listening only if it was already on; in
            // demo mode the engine is set up again with the data's demo key.
            if (isListening()) {
                if (mMode == MODE_DEMO) {
                    // Result not checked; startListening below sets up again if the engine is not
                    // ready.
                    setupEngine(mContext);
                }
                startListening();
            }
        }
    };

    /**
     * Observer from LiveDataUtils.createDumbObserver, attached to the tone trigger in onCreated;
     * CUEFragment attaches its own observer that acts on tones.
     */
    private final Observer<CUETone> mTriggerObserver = LiveDataUtils.createDumbObserver();

    /**
     * Source-only int annotation restricting Mode values to MODE_DEFAULT or MODE_DEMO for lint;
     * nothing checks it at run time.
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_DEFAULT, MODE_DEMO})
    public @interface Mode {
    }

    /**
     * Called once from fetchCueTheme on the first non-null data, with the key passed to that call,
     * which may be null.
     */
    public interface ThemeCallback {
        void onThemeFetched(@Nullable String apiKey);
    }
}
