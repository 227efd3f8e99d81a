/*
 * Wraps a media repository in three independent chains, each going from a request to a result.
 * Captured bytes and an orientation are saved and yield a Uri. A media entry is exported and
 * yields a string paired with a Uri. A path goes through emitDelayed and yields a string. Each
 * request method sets a MutableLiveData that a switchMap turns into the repository call. So only
 * the latest request in each chain is observed, and work runs only while its result is observed.
 */
package com.selrodor.live.viewmodel;

import android.support.v4.util.Pair;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.net.Uri;

import com.selrodor.live.repository.MediaRepository;
import com.selrodor.live.repository.MediaRepository.MediaEntry;
import com.selrodor.live.repository.MediaRepository.RawData;

public class CUESelfieCamViewModel extends AndroidViewModel {

    private MediaRepository repository;

    private final MutableLiveData<RawData> captureRequest = new MutableLiveData<>();
    private final LiveData<Uri> captureResult = Transformations.switchMap(captureRequest,
            new Function<RawData, LiveData<Uri>>() {
        @Override
        public LiveData<Uri> apply(RawData input) {
            // A new capture request replaces this source, so the Uri of an earlier, unfinished
            // save is no longer delivered.
            return repository.saveRawData(input);
        }
    });

    private final MutableLiveData<MediaEntry> uploadRequest = new MutableLiveData<>();
    private final LiveData<Pair<String, Uri>> uploadResult = Transformations.switchMap(uploadRequest,
            new Function<MediaEntry, LiveData<Pair<String, Uri>>>() {
        @Override
        public LiveData<Pair<String, Uri>> apply(MediaEntry input) {
            return repository.exportMedia(input);
        }
    });

    private final MutableLiveData<String> nameRequest = new MutableLiveData<>();
    private final LiveData<String> nameResult = Transformations.switchMap(nameRequest,
            new Function<String, LiveData<String>>() {
        @Override
        public LiveData<String> apply(String input) {
            // Whatever delay emitDelayed applies, a new name request switches away from a pending
            // one.
            return repository.emitDelayed(input);
        }
    });

    public CUESelfieCamViewModel(Application application) {
        super(application);
        this.repository = new MediaRepository(application);
    }

    public LiveData<Pair<String, Uri>> getUploadResult() {
        return uploadResult;
    }

    public LiveData<String> getNameResult() {
        return nameResult;
    }

    public LiveData<Uri> getCaptureResult() {
        return captureResult;
    }

    public void requestCapture(byte[] data, int orientation) {
        // setValue requires the main thread.
        captureRequest.setValue(new RawData(data, orientation));
    }

    /**
     * The filter URL travels with the entry to the export call. Only the most recent upload's
     * result is observed.
     */
    public void requestUpload(String pictureType, Uri uri, String filterUrl) {
        uploadRequest.setValue(new MediaEntry(pictureType, uri, filterUrl));
    }

    public void requestName(String path) {
        // setValue requires the main thread. The answer arrives through getNameResult.
        nameRequest.setValue(path);
    }

}
