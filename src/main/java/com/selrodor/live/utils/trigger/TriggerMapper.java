/*
 * Builds a fresh map from trigger symbol to item for one kind of service: convert gets the items
 * through the subclass's getItems and files each item under every symbol of its service's
 * triggers.
 */
package com.selrodor.live.utils.trigger;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.CUETriggerable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each trigger symbol of one kind of service to its item. Missing services, lists, service
 * objects or triggers give no entries.
 */
abstract class TriggerMapper<T extends CUETriggerable> {

    public Map<String, T> convert(CUEData data) {
        final Map<String, T> map = new HashMap<>();
        final CUEServices services = data.getServices();
        // A subclass's getItems is never called with null services.
        final List<T> items = services != null ? getItems(services) : null;
        if (items == null) {
            return map;
        }

        for (T item : items) {
            final CUEService service = item.getService();
            if (service == null || service.getTriggers() == null) {
                continue;
            }
            for (CUETrigger trigger : service.getTriggers()) {
                // When two items share a symbol, the item later in the list wins, since put
                // replaces the earlier entry.
                map.put(trigger.getSymbol(), item);
            }
        }

        return map;
    }

    abstract List<T> getItems(CUEServices services);
}
