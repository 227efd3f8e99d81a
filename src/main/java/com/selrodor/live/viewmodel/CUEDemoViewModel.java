/*
 * Turns demo requests into a LiveData of strings. requestDemo wraps the data and type into a
 * request, and switchMap asks the repository for the demo trigger. Observers of getDemoResult
 * therefore see only the answer to the latest request.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.repository.DemoRepository;

public class CUEDemoViewModel extends AndroidViewModel {

    private DemoRepository repository;

    private final MutableLiveData<DemoRepository.DemoRequest> demoRequest = new MutableLiveData<>();
    private final LiveData<String> demoResult = Transformations.switchMap(demoRequest,
            new Function<DemoRepository.DemoRequest, LiveData<String>>() {
        @Override
        public LiveData<String> apply(DemoRepository.DemoRequest request) {
            return repository.loadDemoTrigger(request);
        }
    });

    public CUEDemoViewModel(Application application) {
        super(application);
        repository = new DemoRepository(application);
    }

    public LiveData<String> getDemoResult() {
        return demoResult;
    }

    public void requestDemo(CUEData data, int type) {
        // setValue needs the main thread, and a new request replaces the observed source of the
        // previous one.
        demoRequest.setValue(new DemoRepository.DemoRequest(data, type));
    }

}
