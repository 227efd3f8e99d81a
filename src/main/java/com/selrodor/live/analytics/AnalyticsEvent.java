/*
 * Carries one analytics event: a name plus string parameters. A Builder collects the parameters in
 * a map, and build() hands the name and that map to a new event, which exposes them through its
 * getters.
 */
package com.selrodor.live.analytics;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {

    private final String name;

    private final Map<String, String> params;

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }

    private AnalyticsEvent(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public static class Builder {

        private final String name;

        private final Map<String, String> params = new HashMap<>();

        public Builder(String name) {
            this.name = name;
        }

        public @NonNull Builder addParam(String k, String v) {
            // A repeated key replaces the value stored earlier.
            params.put(k, v);
            return this;
        }

        public @NonNull AnalyticsEvent build() {
            // The builder's own map is passed in, not a copy.
            return new AnalyticsEvent(name, params);
        }
    }
}
