/*
 * Resolves heard triggers into CUETone values against the latest CUE data and publishes them as
 * LiveData. An engine receiver and a broadcast receiver both feed raw triggers through the relay
 * into resolveTone. They run only while this LiveData has active observers. Each non-null data
 * change rebuilds the per-type trigger maps, the service-ID index and the demo lookups. Resolution
 * tries these in order: live mode, demo triggers, UPN containers with a per-trigger cooldown, then
 * the trivia, light show and selfie cam maps, with an empty tone as the fallback.
 */
package com.selrodor.live.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import com.selrodor.live.StringArrayIds;
import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.model.upn.CUEUpnContainer;
import com.selrodor.live.utils.trigger.LightShowTriggerMapper;
import com.selrodor.live.utils.trigger.SelfieCamTriggerMapper;
import com.selrodor.live.utils.trigger.TriviaGameTriggerMapper;
import com.selrodor.live.utils.trigger.UpnTriggerMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ToneLiveData extends MediatorLiveData<CUETone> {

    private final Context appContext;

    /**
     * Shared by both processors. It publishes with postValue, so processors may deliver triggers
     * from any thread.
     */
    private final ToneRelay relay = new ToneRelay();
    private final List<ToneProcessor> processors = new ArrayList<>();

    private final LightShowTriggerMapper lightShowMapper = new LightShowTriggerMapper();
    private final SelfieCamTriggerMapper selfieCamMapper = new SelfieCamTriggerMapper();
    private final TriviaGameTriggerMapper triviaGameMapper = new TriviaGameTriggerMapper();
    private final UpnTriggerMapper upnMapper = new UpnTriggerMapper();

    /**
     * Keyed by service ID across all four types. Entries are only added or overwritten, never
     * removed, so services missing from newer data can still be reached through postServiceTone.
     */
    private final SparseArray<CUETriggerable> triggerables = new SparseArray<>();
    /**
     * Filled once from resources at construction. If a trigger is listed here but has no entry in
     * demoTriggerables, it resolves to an empty tone.
     */
    private final Set<String> demoTriggers = new HashSet<>();
    /**
     * Cleared and rebuilt on each data change. It maps the matched trigger string to its resolved
     * target.
     */
    private final Map<String, CUETriggerable> demoTriggerables = new HashMap<>();
    /**
     * Holds the last accepted firing time for each UPN trigger. A time is recorded only when the
     * cooldown is positive, and entries are never cleared.
     */
    private final Map<String, Long> lastFiredTimes = new HashMap<>();

    private final Observer<CUEData> dataObserver = new Observer<CUEData>() {
        @Override
        public void onChanged(CUEData data) {
            // Null data is ignored completely. Data without services is still stored, but the
            // previous maps and index stay in place.
            if (data == null) {
                return;
            }
            currentData = data;
            CUEServices services = data.getServices();
            if (services == null) {
                return;
            }

            // The maps are replaced as a whole. They must be built before loadDemoTriggers, which
            // looks demo values up in them.
            lightShows = lightShowMapper.convert(data);
            selfieCams = selfieCamMapper.convert(data);
            triviaGames = triviaGameMapper.convert(data);

            upnContainers = upnMapper.convert(data);

            indexTriggerables(services.getLightShows());
            indexTriggerables(services.getSelfieCams());
            indexTriggerables(services.getTriviaGames());
            indexTriggerables(services.getUpns());

            loadDemoTriggers(data);
        }
    };
    private CUEData currentData;

    private Map<String, CUEUpnContainer> upnContainers;
    private Map<String, LightShow> lightShows;
    private Map<String, SelfieCam> selfieCams;
    private Map<String, TriviaGame> triviaGames;

    @Override
    protected void onActive() {
        super.onActive();
        // Starting processors only here means the engine callback and broadcast receiver are held
        // only while someone observes the tones.
        for (ToneProcessor processor : processors) {
            processor.start();
        }
    }

    @Override
    protected void onInactive() {
        for (ToneProcessor processor : processors) {
            processor.stop();
        }
        super.onInactive();
    }

    ToneLiveData(Context context) {
        appContext = context.getApplicationContext();
        // Not reloaded when the data changes.
        Collections.addAll(demoTriggers, appContext.getResources()
                .getStringArray(StringArrayIds.cue_demo_triggers));

        // Processors start and stop in this list order: the engine receiver first, then the
        // broadcast receiver.
        processors.add(new ReceiverToneProcessor(context, relay));
        processors.add(new BleToneProcessor(context, relay));
    }

    /**
     * Example: if the data's light show demo value is null or not found in lightShows, the
     * resource value is tried. If that also misses, no light show entry is added.
     */
    private void loadDemoTriggers(CUEData data) {
        demoTriggerables.clear();
        Resources res = appContext.getResources();
        String raw = res.getString(StringIds.cue_demo_ls_trigger_03);
        // Each type reads its own demo value. The resource string is used as a
        // fallback when that value is null or unresolved.
        resolveDemoTrigger(CUETriggerable.TYPE_LIGHTSHOW, data.getDemoTriggerLightShow(), raw);

        raw = res.getString(StringIds.cue_demo_sc_trigger_03);
        resolveDemoTrigger(CUETriggerable.TYPE_SELFIECAM, data.getDemoTriggerSelfieCam(), raw);

        raw = res.getString(StringIds.cue_demo_trivia_trigger_03);
        resolveDemoTrigger(CUETriggerable.TYPE_TRIVIA, data.getDemoTriggerTrivia(), raw);
    }

    // Type 2 is a light show, 3 a selfie cam, 4 a trivia game.
    private void resolveDemoTrigger(int type, String value, String backupData) {
        // A fallback call passes null as its own backup, so the recursion goes at most one level
        // deep.
        if (value == null) {
            if (backupData != null) {
                resolveDemoTrigger(type, backupData, null);
            }
            return;
        }
        CUETriggerable triggerable = null;
        switch (type) {
            case CUETriggerable.TYPE_LIGHTSHOW:
                if (lightShows != null) {
                    triggerable = lightShows.get(value);
                }
                break;
            case CUETriggerable.TYPE_SELFIECAM:
                if (selfieCams != null) {
                    triggerable = selfieCams.get(value);
                }
                break;
            case CUETriggerable.TYPE_TRIVIA:
                if (triviaGames != null) {
                    triggerable = triviaGames.get(value);
                }
                break;
            default:
                // An unknown type returns without trying the fallback.
                return;
        }
        if (triggerable != null) {
            // The key is the value that matched, which may be the resource fallback rather than
            // the value from the data.
            demoTriggerables.put(value, triggerable);
        } else if (backupData != null) {
            resolveDemoTrigger(type, backupData, null);
        }
    }

    /**
     * Called for light shows, selfie cams, trivia and UPNs in that order. When two of these share
     * a service ID, the later type overwrites the earlier one, so UPN wins.
     */
    private void indexTriggerables(List<? extends CUETriggerable> triggerables) {
        if (triggerables == null) {
            return;
        }
        for (CUETriggerable triggerable : triggerables) {
            this.triggerables.put(triggerable.getService().getId(), triggerable);
        }
    }

    void attachSource(LiveData<CUEData> data) {
        addSource(data, dataObserver);
    }

    void postTrigger(String trigger) {
        // A trigger posted here is treated like a broadcast trigger: mode 0 and zero latency.
        postValue(resolveTone(0, trigger, 0L));
    }

    void postServiceTone(int serviceId) {
        // Unknown IDs post nothing. Every type goes through CUETone.fromLightShow with its stored
        // type and an empty trigger string.
        CUETriggerable triggerable = triggerables.get(serviceId);
        if (triggerable != null) {
            postValue(CUETone.fromLightShow(
                    triggerable.getService().getId(), "", triggerable.getType()));
        }
    }

    private CUETone resolveTone(int mode, String trigger, long latency) {
        // A null or empty trigger gives an empty tone whose trigger is the empty string.
        if (TextUtils.isEmpty(trigger)) {
            return CUETone.empty("");
        }

        // Mode 1 is a live trigger
        if (1 == mode) {
            return CUETone.live(trigger);
        }

        // Demo lookups come before all data maps, so a demo string that also names a UPN or a show
        // resolves as a demo.
        if (demoTriggerables.containsKey(trigger)) {
            CUETriggerable demoTriggerable = demoTriggerables.get(trigger);
            if (demoTriggerable == null) {
                return CUETone.empty(trigger);
            }
            return CUETone.demo(demoTriggerable, trigger, latency);
        } else if (demoTriggers.contains(trigger)) {
            return CUETone.empty(trigger);
        }

        // The cooldown is compared with a currentTimeMillis delta, so it is in milliseconds.
        // Example: with a cooldown of 5000 and a firing at 1000, a repeat at 4000 has a delta of
        // 3000 and gives an empty tone, and the stored time stays 1000. A repeat at 6500 fires and
        // is stored. With a cooldown of zero or less, repeats are never suppressed and nothing is
        // stored.
        if (upnContainers != null && upnContainers.containsKey(trigger)) {
            CUEUpnContainer container = upnContainers.get(trigger);
            final long cooldownWindow = container.getUpn().getCooldown();
            long triggerTime = System.currentTimeMillis();
            // A positive cooldown suppresses repeats of the same trigger within the window
            boolean enabled = cooldownWindow > 0;
            if (lastFiredTimes.containsKey(trigger)) {
                long delta = triggerTime - lastFiredTimes.get(trigger);
                if (enabled && delta < cooldownWindow) {
                    return CUETone.empty(trigger);
                }
            }

            if (enabled) {
                lastFiredTimes.put(trigger, triggerTime);
            }

            return CUETone.fromTrigger(container, trigger, latency);
        }

        // When a trigger appears in several maps, the order decides: UPN first, then trivia, then
        // light show, then selfie cam.
        if (triviaGames != null && triviaGames.containsKey(trigger)) {
            return CUETone.fromTrigger(triviaGames.get(trigger), trigger, latency);
        }

        if (lightShows != null && lightShows.containsKey(trigger)) {
            return CUETone.fromTrigger(lightShows.get(trigger), trigger, latency);
        }

        if (selfieCams != null && selfieCams.containsKey(trigger)) {
            return CUETone.fromTrigger(selfieCams.get(trigger), trigger, latency);
        }

        return CUETone.empty(trigger);
    }

    /**
     * Runs on whichever thread the processor calls from. postValue may merge rapid tones, so
     * observers see only the last one.
     */
    private class ToneRelay implements ToneCallback {

        @Override
        public void onTone(int mode, String indices, long latency) {
            CUETone next = resolveTone(mode, indices, latency);
            postValue(next);
        }
    }

    /**
     * Mode 1 marks a live trigger. indices is the raw trigger string that resolveTone looks up.
     */
    interface ToneCallback {
        void onTone(int mode, String indices, long latency);
    }

}
