/*
 * Builds CUEToneViewModel instances wired to the data view model's CUE data, so tones resolve
 * against the data that view model loads. Any class the tone view model cannot satisfy is rejected
 * with an IllegalArgumentException.
 */
package com.selrodor.live.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.Keep;

@Keep
public class CUEViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    private final CUEDataViewModel mDataViewModel;

    @Keep
    public CUEViewModelFactory(CUEDataViewModel dataViewModel) {
        super(dataViewModel.getApplication());
        this.mDataViewModel = dataViewModel;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom also accepts a supertype such as ViewModel itself, and that request
        // receives a tone view model.
        if (modelClass.isAssignableFrom(CUEToneViewModel.class)) {
            CUEToneViewModel tone = new CUEToneViewModel(mDataViewModel.getApplication());
            tone.attachData(mDataViewModel.getCueData());
            return (T) tone;
        } else {
            throw new IllegalArgumentException("Can't create instance of "
                    + modelClass.getName());
        }
    }
}
