/*
 * Feeds the config's trivia game list to TriggerMapper.convert, which keys each game by its
 * service's trigger symbols.
 */
package com.selrodor.live.utils.trigger;

import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.trivia.TriviaGame;

import java.util.List;

/**
 * Maps each trigger symbol to its TriviaGame.
 */
public class TriviaGameTriggerMapper extends TriggerMapper<TriviaGame> {

    @Override
    List<TriviaGame> getItems(CUEServices services) {
        return services.getTriviaGames();
    }
}
