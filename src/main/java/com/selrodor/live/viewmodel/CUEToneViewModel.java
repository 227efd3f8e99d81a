/*
 * Exposes a ToneLiveData as the trigger stream and forwards trigger strings or service IDs to it.
 * The constructor and attachData are package-private, so instances come from CUEViewModelFactory,
 * which attaches the CUE data source.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.Keep;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;

public class CUEToneViewModel extends AndroidViewModel {

    private final ToneLiveData toneSource;

    CUEToneViewModel(Application application) {
        super(application);
        toneSource = new ToneLiveData(application);
    }

    /**
     * Until this is called, the tone source has no trigger maps, and most triggers resolve to
     * empty tones.
     */
    void attachData(LiveData<CUEData> data) {
        toneSource.attachSource(data);
    }

    @Keep
    public LiveData<CUETone> getTrigger() {
        return toneSource;
    }

    @Keep
    public void processTone(String trigger) {
        toneSource.postTrigger(trigger);
    }

    @Keep
    public void processTone(int serviceId) {
        toneSource.postServiceTone(serviceId);
    }
}
