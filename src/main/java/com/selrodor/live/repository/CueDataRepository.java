package com.selrodor.live.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selrodor.live.StringIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.IoUtils;
import com.selrodor.live.utils.trigger.FlashDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * Loads CUE data from JSON file
 */
public class CueDataRepository {

    private final MutableLiveData<CUEData> data = new MutableLiveData<>();

    private final Context context;

    private final Gson gson;

    /**
     * Flash needs FlashDeserializer, so it is registered before the Gson instance is built.
     */
    public CueDataRepository(Context context) {
        this.context = context;
        gson = new GsonBuilder()
                .registerTypeAdapter(Flash.class, new FlashDeserializer())
                .create();
    }

    /**
     * Every call shares one LiveData. Missing or empty JSON posts nothing and leaves the previous
     * value in place; unparseable JSON posts null.
     */
    public LiveData<CUEData> load() {
        AppExecutors.getInstance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String json = loadJsonText();
                if (TextUtils.isEmpty(json)) {
                    return;
                }

                try {
                    CUEData cueData = gson.fromJson(json, CUEData.class);
                    data.postValue(cueData);
                } catch (JsonSyntaxException ex) {
                    data.postValue(null);
                    Log.e("FetchCueDataRepository", "Fail to parse data", ex);
                }
            }
        });

        return data;
    }

    /**
     * The cached config, read and parsed on the calling thread (the main thread): the shared
     * LiveData holds it right away, since a BLE trigger is reported once and can't wait for load.
     * Missing JSON leaves the previous value; unparseable JSON sets null.
     */
    public LiveData<CUEData> getCueData() {
        String json = loadJsonText();
        if (!TextUtils.isEmpty(json)) {
            try {
                data.setValue(gson.fromJson(json, CUEData.class));
            } catch (JsonSyntaxException ex) {
                data.setValue(null);
                Log.e("FetchCueDataRepository", "Fail to parse data", ex);
            }
        }

        return data;
    }

    /**
     * Cached text wins. Otherwise the bundled file named by cue_data_json_file is read.
     */
    private String loadJsonText() {
        String json = readCachedJson();
        if (json == null) {
            json = IoUtils.readFile(context, context.getString(StringIds.cue_data_json_file));
        }

        return json;
    }

    // no cached JSON is used
    private String readCachedJson() {
        return null;
    }

}
