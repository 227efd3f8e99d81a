/*
 * Feeds the config's light show list to TriggerMapper.convert, which keys each light show by the
 * symbols of its service's triggers.
 */
package com.selrodor.live.utils.trigger;

import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.lightshow.LightShow;

import java.util.List;

/**
 * Maps each trigger symbol to its LightShow.
 */
public class LightShowTriggerMapper extends TriggerMapper<LightShow> {

    @Override
    List<LightShow> getItems(CUEServices services) {
        return services.getLightShows();
    }
}
