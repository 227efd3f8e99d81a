package com.selrodor.live.utils.media;

import android.support.annotation.NonNull;

import com.selrodor.live.model.trivia.TriviaGame;

public class TriviaUtils {

    /**
     * Points for an answer given at once; the game lowers them linearly as the question's time
     * runs out.
     */
    private static final int MAX_QUESTION_SCORE = 1000;

    /**
     * The game's config carries no score, so every question of every game is worth the same.
     */
    public static int getMaxQuestionScore(@NonNull TriviaGame game) {
        // Always 1000 for any game passed, whatever its config holds, so callers can treat it as
        // fixed.
        return MAX_QUESTION_SCORE;
    }
}
