/*
 * Downloads a JSON document with OkHttp and, when it parses to a non-empty object, writes the raw
 * text to a local file, reporting the outcome as a Boolean. load swaps the response source of one
 * shared MediatorLiveData, so every call returns the same object and only the newest request feeds
 * it. fetchResponse enqueues the HTTP call and posts a Response or null, and the observer then
 * reads, checks and saves the body on the disk executor. Failures are sent to AnalyticsTracker and
 * posted as false.
 */
package com.selrodor.live.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.selrodor.live.analytics.AnalyticsTracker;
import com.selrodor.live.remote.DownloadRequest;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.IoUtils;
import com.selrodor.live.viewmodel.LiveEvent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

// Repository for downloading and saving data in JSON format
public class JsonRepository {

    /**
     * Shared by all load calls and returned by each, so observers see results of successive
     * downloads on this one stream.
     */
    private final MediatorLiveData<Boolean> result = new MediatorLiveData<>();

    /**
     * The source currently attached to result, kept so the next load can detach it before adding a
     * new one.
     */
    private LiveData<Response> response;

    private Context context;

    public JsonRepository(Context context) {
        this.context = context;
    }

    public LiveData<Boolean> load(final DownloadRequest request) {
        // Once the earlier source is detached, a late answer from a request that has been replaced
        // no longer reaches result.
        if (response != null) {
            result.removeSource(response);
        }

        response = fetchResponse(request.getUrl());
        result.addSource(response, new Observer<Response>() {
            @Override
            public void onChanged(final Response httpResponse) {
                // A null response, one failing isSuccessful(), or a null body() is reported as false.
                if (httpResponse != null && httpResponse.isSuccessful() && httpResponse.body() != null) {
                    // request is complete and we have JSON string - proceed writing to disk
                    AppExecutors.getInstance().getDiskExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reading the body is blocking I/O, so it runs on the disk
                                // executor; LiveData delivers onChanged on the main thread.
                                String jsonString = IoUtils.readStream(httpResponse.body().byteStream());
                                if (jsonString == null) {
                                    // there is a problem with the stream
                                    result.postValue(false);
                                    return;
                                }

                                // sanity check
                                JSONObject jsonObject = new JSONObject(jsonString);
                                // new JSONObject throws JSONException for text that is not a JSON
                                // object, so this branch catches only an object with no keys;
                                // arrays or malformed text go to the JSONException handler.
                                if (jsonObject.length() == 0) {
                                    String message = "JSON is empty from " + request.getUrl();
                                    AnalyticsTracker.trackError(context, message);
                                    result.postValue(false);
                                    return;
                                }

                                // ready to save data to disk
                                boolean success = IoUtils.writeFile(context, jsonString, request.getPath());
                                // writeFile's boolean is posted as it is; this branch sends no
                                // analytics event itself.
                                result.postValue(success);
                            } catch (IllegalStateException e) {
                                // This message carries both the source URL and the target path,
                                // unlike the other two handlers.
                                String message = "Fail to load JSON from " + request.getUrl() + " to " + request.getPath();
                                AnalyticsTracker.trackError(context, message, e);
                                result.postValue(false);
                            } catch (JSONException e) {
                                String message = "Fail to parse JSON from " + request.getUrl();
                                AnalyticsTracker.trackError(context, message, e);
                                result.postValue(false);
                            } catch (Exception e) {
                                String message = "Fail to load JSON from " + request.getUrl();
                                AnalyticsTracker.trackError(context, message, e);
                                result.postValue(false);
                            }
                        }
                    });
                } else {
                    // The message is the HTTP reason phrase, or the text "null" when no response
                    // arrived; fetchResponse posts null for network errors and empty URLs.
                    String message = "Fail to download data: " + (httpResponse != null ? httpResponse.message() : null);
                    AnalyticsTracker.trackError(context, message);
                    result.postValue(false);
                }

                // all the network work is done, so this source is no longer needed
                result.removeSource(response);
            }
        });
        return result;
    }

    /**
     * Posts exactly once. It posts null for an empty URL, an IOException, or a response failing
     * isSuccessful(); otherwise it posts the response.
     */
    private LiveData<Response> fetchResponse(String url) {
        final LiveEvent<Response> liveResponse = new LiveEvent<>();
        if (!TextUtils.isEmpty(url)) {
            // A new OkHttpClient for each call, so downloads share no connection pool or cache.
            OkHttpClient client = new OkHttpClient();
            // request gzip compression
            Request.Builder builder = new Request.Builder()
                    .addHeader("Accept-Encoding:", "gzip")
                    .url(url);
            // enqueue runs the call on OkHttp's background threads, which is why results are
            // delivered with postValue.
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    liveResponse.postValue(null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        // An unsuccessful response is closed here because only successful ones are
                        // passed on, and the observer reads the body of those.
                        response.close();
                    }
                    liveResponse.postValue(response.isSuccessful() ? response : null);
                }
            });
        } else {
            liveResponse.postValue(null);
        }

        return liveResponse;
    }

}
