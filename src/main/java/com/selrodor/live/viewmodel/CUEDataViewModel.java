/*
 * Loads CUE data on request, holds the latest result and derives light-show and trivia-game maps
 * keyed by trigger from it. fetch pushes a flag into mDataRequest. A switchMap then calls the
 * repository load and pairs each result with that flag. The mediator source unwraps the pair, asks
 * for the demo track URL to be resolved, counts preload resources and posts the data. JSON
 * downloads and resource resolution are separate request-to-result chains, each built with
 * switchMap, so only the latest request's result is observed. Like all these transformations, they
 * compute only while something observes the LiveData at the end of the chain.
 */
package com.selrodor.live.viewmodel;

import android.support.v4.util.Pair;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.support.annotation.Keep;

import com.selrodor.live.remote.DownloadRequest;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.repository.CueDataRepository;
import com.selrodor.live.repository.JsonRepository;
import com.selrodor.live.repository.PrefetchRepository;
import com.selrodor.live.repository.ResourceRepository;
import com.selrodor.live.utils.trigger.LightShowTriggerMapper;
import com.selrodor.live.utils.trigger.TriviaGameTriggerMapper;

import java.util.Map;

@Keep
public class CUEDataViewModel extends AndroidViewModel {

    private static final String TAG = "CUEDataViewModel";

    private static final boolean DEBUG = false;

    private final CueDataRepository mCueDataRepository;
    private final PrefetchRepository mPrefetchResourcesRepository;

    private final JsonRepository mDownloadJSONRepository;
    private final ResourceRepository mDownloadResourceRepository;

    private final LightShowTriggerMapper mLightShowsMapper = new LightShowTriggerMapper();
    private final TriviaGameTriggerMapper mTriviaGameMapper = new TriviaGameTriggerMapper();

    /**
     * Each new value starts a fresh repository load. The flag is paired with the result but is not
     * passed to load.
     */
    private final MutableLiveData<Boolean> mDataRequest = new MutableLiveData<>();
    private final MutableLiveData<DownloadRequest> mJsonRequest = new MutableLiveData<>();
    private final MutableLiveData<String> mResourceRequest = new MutableLiveData<>();
    /**
     * switchMap drops the previous download's LiveData when a new request arrives, so
     * getDownloadDataResult reports only the latest request.
     */
    private final LiveData<Boolean> mJsonResponse = Transformations.switchMap(mJsonRequest, new Function<DownloadRequest, LiveData<Boolean>>() {
        @Override
        public LiveData<Boolean> apply(DownloadRequest downloadRequest) {
            return mDownloadJSONRepository.load(downloadRequest);
        }
    });
    private final LiveData<ResourceRepository.ResourceResult> mResourceResponse =
            Transformations.switchMap(mResourceRequest,
                    new Function<String, LiveData<ResourceRepository.ResourceResult>>() {
        @Override
        public LiveData<ResourceRepository.ResourceResult> apply(String s) {
            // A null URL gives switchMap no new source. The old source is removed and the response
            // keeps its last value.
            if (s == null) {
                return null;
            }
            return mDownloadResourceRepository.resolve(s);
        }
    });

    /**
     * Content request pair.
     * Boolean : flag passed to fetch
     * CueData : fetched data object
     */
    private final LiveData<Pair<Boolean, CUEData>> mCueDataRequest = Transformations
            .switchMap(mDataRequest,
                    new Function<Boolean, LiveData<Pair<Boolean, CUEData>>>() {
                @Override
                public LiveData<Pair<Boolean, CUEData>> apply(final Boolean requested) {
                    // map pairs every emission of this load's LiveData with the flag captured for
                    // this request.
                    return Transformations.map(mCueDataRepository.load(),
                            new Function<CUEData, Pair<Boolean, CUEData>>() {
                        @Override
                        public Pair<Boolean, CUEData> apply(CUEData cueData) {
                            return new Pair<>(requested, cueData);
                        }
                    });
                }
            });

    /**
     * Source for cache data based on fetched response.
     */
    private final MediatorLiveData<CUEData> mCueData = new MediatorLiveData<>();
    /**
     * Recomputed on every mCueData change. Null data maps to null rather than to an empty map.
     */
    private final LiveData<Map<String, LightShow>> mLightShows = Transformations
            .map(mCueData, new Function<CUEData, Map<String, LightShow>>() {
                @Override
                public Map<String, LightShow> apply(CUEData cueData) {
                    if (cueData == null) {
                        return null;
                    }
                    // Return map of all lightShows keyed by trigger ID.
                    return mLightShowsMapper.convert(cueData);
                }
            });
    private final LiveData<Map<String, TriviaGame>> mTriviaGames = Transformations
            .map(mCueData, new Function<CUEData, Map<String, TriviaGame>>() {
                @Override
                public Map<String, TriviaGame> apply(CUEData cueData) {
                    if (cueData == null) {
                        return null;
                    }
                    return mTriviaGameMapper.convert(cueData);
                }
            });

    {
        // Listen for result of fetch and submit for a prefetch
        // Simultaneously update our cache data with result of fetch.
        mCueData.addSource(
                Transformations.map(mCueDataRequest, new Function<Pair<Boolean, CUEData>, CUEData>() {
            // Instance initializers run in textual order, so this block must stay below
            // mCueDataRequest and mCueData, or it would add a null source.
            @Override
            public CUEData apply(Pair<Boolean, CUEData> responseResult) {
                // Null data skips the resource request, so the previous URL stays in place, but
                // the null still passes through to mCueData.
                if (responseResult.second != null) {
                    mResourceRequest.postValue(responseResult.second.getDemoTrackUrl());
                }
                return responseResult.second;
            }
        }), new Observer<CUEData>() {
            @Override
            public void onChanged(CUEData result) {
                // Only non-null data is counted for preloading. Null is still posted, so observers
                // see that the data was cleared.
                if (result != null) {
                    mPrefetchResourcesRepository.countPreloadResources(result);
                }
                // postValue delivers later on the main thread. If several values arrive before
                // then, observers see only the last one.
                mCueData.postValue(result);
            }
        });
    }

    /**
     * The repositories are assigned here, after the field initializers have run. The switchMap
     * functions dereference them only when a request arrives, so they are set by then.
     */
    public CUEDataViewModel(Application application) {
        super(application);
        mCueDataRepository = new CueDataRepository(application);
        mDownloadJSONRepository = new JsonRepository(application);
        mDownloadResourceRepository = new ResourceRepository(application);
        mPrefetchResourcesRepository = new PrefetchRepository(application);
    }

    @Keep
    public void fetch(boolean forced) {
        // setValue must be called on the main thread.
        mDataRequest.setValue(forced);
    }

    @Keep
    public void downloadJSONToFile(DownloadRequest request) {
        mJsonRequest.setValue(request);
    }

    @Keep
    public void prefetchResource(String resourceUrl) {
        // The mediator source also posts into mResourceRequest after each fetch, so a manual
        // request and a fetch result replace each other and the latest one wins.
        mResourceRequest.setValue(resourceUrl);
    }

    @Keep
    public LiveData<Boolean> getDownloadDataResult() {
        return mJsonResponse;
    }

    @Keep
    public LiveData<ResourceRepository.ResourceResult> getPrefetchResource() {
        return mResourceResponse;
    }

    @Keep
    public LiveData<CUEData> getCueData() {
        return mCueData;
    }

    @Keep
    public LiveData<Map<String, LightShow>> getLightShows() {
        return mLightShows;
    }

    @Keep
    public LiveData<Map<String, TriviaGame>> getTriviaGames() {
        return mTriviaGames;
    }
}
