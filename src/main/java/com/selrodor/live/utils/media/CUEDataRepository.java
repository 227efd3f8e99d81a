/*
 * Static helpers around CUE configuration and data. The API key lives in the "cue_config"
 * preferences and falls back to a string resource, getEndpointUrl builds the download URL from
 * that key, and loadCueData first downloads the JSON and only then loads the parsed data. The
 * trigger helpers match trigger symbols from a triggerable's service and return null, 0 or false
 * when nothing matches.
 */
package com.selrodor.live.utils.media;

import android.annotation.SuppressLint;
import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.remote.DownloadRequest;
import com.selrodor.live.repository.CueDataRepository;
import com.selrodor.live.repository.JsonRepository;

import java.util.List;

public class CUEDataRepository {

    /**
     * A null key removes the stored entry, so getApiKey falls back to the resource default again.
     */
    public static void setApiKey(Context context, String apiKey) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("cue_config", Context.MODE_PRIVATE);
        if (apiKey == null) {
            sharedPrefs.edit().remove("cue:apiKey").apply();
        } else {
            sharedPrefs.edit().putString("cue:apiKey", apiKey).apply();
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Compares the effective key, stored or default, with a fixed literal.
     */
    public static boolean hasDefaultApiKey(Context context) {
        return "YOUR_DEFAULT_API_KEY".equals(getApiKey(context));
    }

    public static LiveData<CUEData> loadCueData(final Context context) {
        JsonRepository jsonRepository = new JsonRepository(context);
        LiveData<Boolean> download = jsonRepository.load(
                new DownloadRequest(CUEDataRepository.getEndpointUrl(context), context.getString(StringIds.cue_data_json_file)));
        // switchMap runs again on each download result: true loads the data through
        // CueDataRepository, while false yields a MutableLiveData that holds no value, so
        // observers then receive nothing.
        return Transformations.switchMap(download, new Function<Boolean, LiveData<CUEData>>() {
            @Override
            public LiveData<CUEData> apply(Boolean input) {
                if (input) {
                    CueDataRepository cueRepository = new CueDataRepository(context);
                    return cueRepository.load();
                } else {
                    return new MutableLiveData<>();
                }
            }
        });
    }

    /**
     * The context should be an Activity, since the chooser is started without
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void sendEmail(Context context, String emailAddress) {
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType("text/plain");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(StringIds.email_subject));
        context.startActivity(Intent.createChooser(mailIntent, "Send mail..."));
    }

    public static String getApiKey(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("cue_config", Context.MODE_PRIVATE);
        // The resource key is only the default; a key saved by setApiKey takes precedence.
        String defaultApiKey = context.getString(StringIds.cue_client_api_key);
        return sharedPrefs.getString("cue:apiKey", defaultApiKey);
    }

    public static String getEndpointUrl(Context context) {
        String apiKey = CUEDataRepository.getApiKey(context);
        if (apiKey == null) {
            throw new IllegalStateException("Please add API key: <string name=\"cue_client_api_key\">API KEY HERE</string>");
        }
        // The key is passed as the format argument of the endpoint URL template resource.
        return context.getString(StringIds.cue_endpoint_url_template, apiKey);
    }

    /**
     * Returns the first trigger whose symbol equals the given one, or null when the service has no
     * triggers or none match.
     */
    public static CUETrigger findTrigger(CUETriggerable triggerable, String trigger) {
        CUETrigger[] triggers = triggerable.getService().getTriggers();
        if (triggers == null) {
            return null;
        }
        for (CUETrigger triggerObj : triggers) {
            if (triggerObj.getSymbol().equals(trigger)) {
                return triggerObj;
            }
        }
        return null;
    }

    /**
     * Does the same lookup as findTrigger but returns an absolute time: startTime 10000 with a
     * matching offset of 2500 gives 12500, while a null trigger, no triggers or no match gives 0.
     */
    public static long getTriggerTime(CUETriggerable triggerable, String trigger, long startTime) {
        if (trigger == null) {
            return 0;
        }
        CUETrigger[] triggers = triggerable.getService().getTriggers();
        if (triggers == null) {
            return 0;
        }
        for (CUETrigger triggerObj : triggers) {
            if (triggerObj.getSymbol().equals(trigger)) {
                return startTime + triggerObj.getTimeOffset();
            }
        }
        return 0;
    }

    /**
     * A tone without its own trigger matches by id, so it is triggered when its id equals the
     * service id. Otherwise it is triggered when any service trigger carries the tone's symbol,
     * and a null trigger array counts as empty.
     */
    public static boolean isToneTriggered(CUETriggerable triggerable, CUETone tone) {
        boolean isTriggered;
        String toneTrigger = tone.getTrigger();
        CUEService service = triggerable.getService();
        if (TextUtils.isEmpty(toneTrigger)) {
            isTriggered = service.getId() == tone.getId();
        } else {
            CUETrigger[] triggers = service.getTriggers();
            isTriggered = false;
            for (CUETrigger triggerObj : triggers != null ? triggers : new CUETrigger[0]) {
                if (triggerObj.getSymbol().equals(toneTrigger)) {
                    isTriggered = true;
                    break;
                }
            }
        }
        return isTriggered;
    }

    /**
     * True when at least one service trigger symbol appears in the list. A null or empty list, or
     * a service without triggers, gives false. The nested loop checks every pair.
     */
    public static boolean hasAnyTrigger(CUETriggerable triggerable, List<String> triggers) {
        if (triggers != null && !triggers.isEmpty() && triggerable.getService().getTriggers() != null) {
            for (CUETrigger toneTrigger : triggerable.getService().getTriggers()) {
                for (String trigger : triggers)
                    if (toneTrigger.getSymbol().equals(trigger)) {
                        return true;
                    }
            }
        }
        return false;
    }
}
