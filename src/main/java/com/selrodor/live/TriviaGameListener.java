/*
 * Callbacks for a trivia game: started with its tone, ended with whether the player won, or
 * canceled.
 */
package com.selrodor.live;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.selrodor.live.model.CUETone;

@Keep
public interface TriviaGameListener {
    @Keep
    void onTriviaGameStarted(@NonNull CUETone tone);

    @Keep
    void onTriviaGameEnded(boolean isWin);

    @Keep
    void onTriviaGameCanceled();
}
