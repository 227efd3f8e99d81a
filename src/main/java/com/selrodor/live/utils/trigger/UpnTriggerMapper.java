/*
 * Feeds the list from getUpns to TriggerMapper.convert, which keys each CUEUpnContainer by its
 * service's trigger symbols.
 */
package com.selrodor.live.utils.trigger;

import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.upn.CUEUpnContainer;

import java.util.List;

/**
 * Maps each trigger symbol to its CUEUpnContainer.
 */
public class UpnTriggerMapper extends TriggerMapper<CUEUpnContainer> {

    @Override
    List<CUEUpnContainer> getItems(CUEServices services) {
        return services.getUpns();
    }
}
