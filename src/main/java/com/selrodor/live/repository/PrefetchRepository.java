/*
 * Collects the asset URLs that CUE data refers to and reports what
 * AssetUrlCollector.countCachedUrls returns for that set. countPreloadResources builds the set on
 * the disk executor, starting with the client image, the demo trigger images and the demo track,
 * then adding the assets of light shows, selfie cams and trivia games. With the default API key
 * only entries that carry a demo trigger symbol contribute assets; with any other key every entry
 * does.
 */
package com.selrodor.live.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.media.AssetUrlCollector;
import com.selrodor.live.utils.media.CUEDataRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Pre-fetches resources from given CUE data
public class PrefetchRepository {

    private Context context;

    public PrefetchRepository(Context context) {
        this.context = context;
    }

    public LiveData<Integer> countPreloadResources(final CUEData data) {
        // A new MutableLiveData for each call, which receives one value when the task finishes.
        final MutableLiveData<Integer> result = new MutableLiveData<>();
        AppExecutors.getInstance().getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Resources res = context.getResources();

                // check whether we are using default API key
                boolean isDefaultKey = CUEDataRepository.hasDefaultApiKey(context);

                // A HashSet, so a URL shared by several entries is counted once. For example, two
                // light shows using the same image add one URL.
                Set<String> loadUrlList = new HashSet<>();

                String clientImageUrl = data.getClientImageUrl();
                // Null or empty URLs are skipped, so optional fields that are absent add nothing
                // to the set.
                if (!TextUtils.isEmpty(clientImageUrl)) {
                    loadUrlList.add(clientImageUrl);
                }

                String demoTriggerLightShow = data.getDemoTriggerLightShowUrl();
                if (!TextUtils.isEmpty(demoTriggerLightShow)) {
                    loadUrlList.add(demoTriggerLightShow);
                }

                String demoTriggerSelfieCam = data.getDemoTriggerSelfieCamUrl();
                if (!TextUtils.isEmpty(demoTriggerSelfieCam)) {
                    loadUrlList.add(demoTriggerSelfieCam);
                }

                String demoTriggerTrivia = data.getDemoTriggerTriviaUrl();
                if (!TextUtils.isEmpty(demoTriggerTrivia)) {
                    loadUrlList.add(demoTriggerTrivia);
                }

                String demoTrackUrl = data.getDemoTrackUrl();
                if (!TextUtils.isEmpty(demoTrackUrl)) {
                    loadUrlList.add(demoTrackUrl);
                }

                // now, check for the sub-elements
                CUEServices services = data.getServices();
                if (services != null) {
                    // LS
                    List<LightShow> lightShows = services.getLightShows();
                    if (lightShows != null) {
                        // The list holds the resource symbol and, when the data sets one, the
                        // data's own symbol; an entry qualifies if it has either.
                        List<String> triggerList = buildTriggerList(res, data.getDemoTriggerLightShow(), StringIds.cue_demo_ls_trigger_03);
                        for (LightShow lightShow : lightShows) {
                            // here we check whether to pull all the triggers or not
                            boolean hasTriggers = !isDefaultKey || CUEDataRepository.hasAnyTrigger(lightShow, triggerList);
                            // With a non-default key isDefaultKey is false, so the OR
                            // short-circuits and hasAnyTrigger is not called.
                            if (hasTriggers) {
                                loadUrlList.addAll(AssetUrlCollector.collectLightShowUrls(context, lightShow));
                            }
                        }
                    }

                    // SC
                    List<SelfieCam> selfieCams = services.getSelfieCams();
                    if (selfieCams != null) {
                        List<String> triggerList = buildTriggerList(res, data.getDemoTriggerSelfieCam(), StringIds.cue_demo_sc_trigger_03);
                        for (SelfieCam selfieCam : selfieCams) {
                            // Same rule as for light shows: every selfie cam with a custom key,
                            // and only demo-trigger ones with the default key.
                            boolean isDemoTrigger = !isDefaultKey || CUEDataRepository.hasAnyTrigger(selfieCam, triggerList);
                            if (isDemoTrigger) {
                                loadUrlList.addAll(AssetUrlCollector.collectSelfieCamUrls(context, selfieCam));
                            }
                        }
                    }

                    // Trivia
                    List<TriviaGame> triviaGames = services.getTriviaGames();
                    if (triviaGames != null) {
                        List<String> triggerList = buildTriggerList(res, data.getDemoTriggerTrivia(), StringIds.cue_demo_trivia_trigger_03);
                        for (TriviaGame triviaGame : triviaGames) {
                            boolean isDemoTrigger = !isDefaultKey || CUEDataRepository.hasAnyTrigger(triviaGame, triggerList);
                            if (isDemoTrigger) {
                                loadUrlList.addAll(AssetUrlCollector.collectTriviaUrls(context, triviaGame));
                            }
                        }
                    }
                }

                // The whole set is checked on this thread, and the posted value is whatever
                // countCachedUrls returns for it.
                int cachedResourceNumber = AssetUrlCollector.countCachedUrls(context, loadUrlList);
                result.postValue(cachedResourceNumber);
            }
        });

        return result;
    }

    /**
     * Always starts with the resource symbol; a null data trigger leaves one element, so the
     * result is [resource] instead of [resource, data]. A data trigger equal to the resource
     * symbol is added a second time, which only repeats a comparison.
     */
    private List<String> buildTriggerList(Resources resources, String dataTrigger, int resId) {
        String defaultTrigger = resources.getString(resId);
        List<String> triggerList = new ArrayList<>(Collections.singletonList(defaultTrigger));
        if (dataTrigger != null) {
            triggerList.add(dataTrigger);
        }

        return triggerList;
    }

}
