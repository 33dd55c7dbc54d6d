// Stand-in for Google Analytics (not rebuilt here): builds the hit as a plain map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    public static class ScreenViewBuilder {
        final Map<String, String> hit = new HashMap<String, String>();

        public Map<String, String> build() {
            return hit;
        }
    }

    public static class EventBuilder extends ScreenViewBuilder {
        public EventBuilder setCategory(String category) {
            // Uses plain keys here, not the library's "&ec"/"&ea" parameters.
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }
    }
}
