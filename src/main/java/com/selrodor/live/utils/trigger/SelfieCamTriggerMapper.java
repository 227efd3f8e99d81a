/*
 * Feeds the config's selfie cam list to TriggerMapper.convert, which keys each selfie cam by its
 * service's trigger symbols.
 */
package com.selrodor.live.utils.trigger;

import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.selfiecam.SelfieCam;

import java.util.List;

/**
 * Maps each trigger symbol to its SelfieCam.
 */
public class SelfieCamTriggerMapper extends TriggerMapper<SelfieCam> {

    @Override
    List<SelfieCam> getItems(CUEServices services) {
        return services.getSelfieCams();
    }
}
