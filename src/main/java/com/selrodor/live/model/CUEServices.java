/*
 * Holds the service lists nested under the server's services object, one list per feature, which
 * Gson fills from the keys lightShows, selfieCams, upns, triviaGames and liveManagers. Each getter
 * wraps its list in a read-only view, or returns null when the key was missing.
 */
package com.selrodor.live.model;

import android.support.annotation.Nullable;

import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.live.LiveController;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.model.upn.CUEUpnContainer;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class CUEServices {
    @SerializedName("lightShows")
    private List<LightShow> mLightShows;

    @SerializedName("selfieCams")
    private List<SelfieCam> mSelfieCams;

    @SerializedName("upns")
    private List<CUEUpnContainer> mUpns;

    @SerializedName("triviaGames")
    private List<TriviaGame> mTriviaGames;

    /**
     * The JSON key liveManagers fills this list of LiveController objects.
     */
    @SerializedName("liveManagers")
    private List<LiveController> mLiveControllers;

    /**
     * Collections.unmodifiableList returns a view, not a copy. Callers cannot add or remove items
     * through it, but the elements themselves stay mutable, and any change to the backing list
     * shows through. A missing key yields null, not an empty list.
     */
    @Nullable
    public List<LightShow> getLightShows() {
        return mLightShows != null ? Collections.unmodifiableList(mLightShows) : null;
    }

    @Nullable
    public List<LiveController> getLiveControllers() {
        return mLiveControllers != null ? Collections.unmodifiableList(mLiveControllers) : null;
    }

    @Nullable
    public List<SelfieCam> getSelfieCams() {
        return mSelfieCams != null ? Collections.unmodifiableList(mSelfieCams) : null;
    }

    @Nullable
    public List<TriviaGame> getTriviaGames() {
        return mTriviaGames != null ? Collections.unmodifiableList(mTriviaGames) : null;
    }

    @Nullable
    public List<CUEUpnContainer> getUpns() {
        return mUpns != null ? Collections.unmodifiableList(mUpns) : null;
    }
}
