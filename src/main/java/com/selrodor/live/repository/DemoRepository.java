/*
 * Chooses the demo trigger symbol for one service type and, before reporting it, collects the
 * asset URLs of the service entry that carries that symbol. loadDemoTrigger runs on the disk
 * executor: getDemoTrigger picks the symbol from the data or from resources, findTriggerService
 * finds the first light show, selfie cam or trivia game whose triggers contain it, and
 * prefetchResources passes that entry's URLs to AssetUrlCollector.countCachedUrls. Only after that
 * is the symbol posted to a per-call LiveEvent.
 */
package com.selrodor.live.repository;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.media.AssetUrlCollector;
import com.selrodor.live.viewmodel.LiveEvent;

import java.util.List;
import java.util.Set;

public class DemoRepository {

    private final Context context;

    public DemoRepository(Context context) {
        // Only the application context is stored, so a pending disk task cannot keep a passed-in
        // activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Runs on the disk executor and posts exactly once. It posts null for service types other than
     * 2, 3 and 4; otherwise it posts the demo trigger of the data, or the fallback symbol from
     * resources when the data has none. The asset work finishes before the value is posted.
     */
    public LiveData<String> loadDemoTrigger(DemoRequest request) {
        // DemoRequest has no getters; the enclosing class reads its private fields directly, here
        // on the calling thread before the task captures them.
        CUEData data = request.data;
        int type = request.type;

        // A new LiveEvent for each call keeps the results of separate requests apart.
        LiveEvent<String> result = new LiveEvent<>();
        AppExecutors.getInstance().getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String condition = getDemoTrigger(data, type);
                if (condition == null) {
                    result.postValue(null);
                    return;
                }

                String symbol = getFallbackTrigger(data, type);

                prefetchResources(data, type, condition);

                result.postValue(condition);
            }
        });

        return result;
    }

    /**
     * Returns without further work when no entry matches, when the data has no services, or when
     * the service type has no list.
     */
    private void prefetchResources(CUEData cueData, int currentService, String condition) {
        // prefetch all the resources for the demo
        CUETriggerable triggerable = findTriggerService(cueData, currentService, condition);

        Set<String> resourceSet;

        if (triggerable instanceof LightShow) {
            resourceSet = AssetUrlCollector.collectLightShowUrls(context, (LightShow) triggerable);
        } else if (triggerable instanceof SelfieCam) {
            resourceSet = AssetUrlCollector.collectSelfieCamUrls(context, (SelfieCam) triggerable);
        } else if (triggerable instanceof TriviaGame) {
            resourceSet = AssetUrlCollector.collectTriviaUrls(context, (TriviaGame) triggerable);
        } else {
            return;
        }

        AssetUrlCollector.countCachedUrls(context, resourceSet);
    }

    /**
     * Each of the three types prefers the symbol stored in the data and falls back to its resource
     * string. For example, light-show data with no demo trigger yields cue_demo_ls_trigger_03.
     * Only an unrecognised type returns null, and that null is what makes loadDemoTrigger post
     * null.
     */
    private String getDemoTrigger(CUEData cueData, int currentService) {
        String condition;
        switch (currentService) {
            case CUETriggerable.TYPE_LIGHTSHOW: {
                condition = cueData.getDemoTriggerLightShow();
                if (condition == null) {
                    condition = context.getString(StringIds.cue_demo_ls_trigger_03);
                }
                break;
            }

            case CUETriggerable.TYPE_SELFIECAM: {
                condition = cueData.getDemoTriggerSelfieCam();
                if (condition == null) {
                     condition = context.getString(StringIds.cue_demo_sc_trigger_03);
                }
                break;
            }

            case CUETriggerable.TYPE_TRIVIA: {
                condition = cueData.getDemoTriggerTrivia();
                if (condition == null) {
                    condition = context.getString(StringIds.cue_demo_trivia_trigger_03);
                }
                break;
            }

            default:
                condition = null;
        }

        return condition;
    }

    /**
     * Returns a resource symbol without looking at the data. Any type other than selfie cam or
     * trivia, including unknown codes, gets the light-show symbol.
     */
    private String getFallbackTrigger(CUEData cueData, int currentService) {
        String symbol;
        switch (currentService) {
            case CUETriggerable.TYPE_SELFIECAM: {
                symbol = context.getString(StringIds.cue_demo_sc_trigger_03);
                break;
            }

            case CUETriggerable.TYPE_TRIVIA: {
                symbol = context.getString(StringIds.cue_demo_trivia_trigger_03);
                break;
            }

            default:
                symbol = context.getString(StringIds.cue_demo_ls_trigger_03);
        }

        return symbol;
    }

    /**
     * Returns the first entry in list order whose service has a trigger equal to the symbol. It
     * returns null when the data has no services, the type is not one of the three, or that type's
     * list is null.
     */
    private CUETriggerable findTriggerService(CUEData cueData, int currentService, String condition) {
        CUEServices services = cueData.getServices();
        if (services == null) {
            return null;
        }

        List<? extends CUETriggerable> list;
        switch (currentService) {
            case CUETriggerable.TYPE_LIGHTSHOW: {
                list = services.getLightShows();
                break;
            }

            case CUETriggerable.TYPE_SELFIECAM: {
                list = services.getSelfieCams();
                break;
            }

            case CUETriggerable.TYPE_TRIVIA: {
                list = services.getTriviaGames();
                break;
            }

            default:
                return null;
        }

        if (list == null) {
            return null;
        }

        for (CUETriggerable element : list) {
            CUEService cueService = element.getService();
            if (hasTrigger(cueService, condition)) {
                // trigger found
                return element;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive string comparison that returns on the first equal symbol.
     */
    private boolean hasTrigger(CUEService service, String condition) {
        for (CUETrigger trigger : service.getTriggers()) {
            if (trigger.getSymbol().equals(condition)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Input for loadDemoTrigger: the parsed data and a CUETriggerable service type code, both
     * fixed at construction.
     */
    public static class DemoRequest {

        private final CUEData data;

        private final int type;

        public DemoRequest(CUEData data, int type) {
            this.data = data;
            this.type = type;
        }
    }
}
