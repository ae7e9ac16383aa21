/* Stand-in for the analytics SDK, which is not rebuilt: it keeps the tracked events in memory. */
package com.xiaomi.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event's parameters.
 */
public class CustomAction {
    public final Map<String, Object> params = new LinkedHashMap<>();

    public CustomAction addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public CustomAction addParam(String key, long value) {
        params.put(key, value);
        return this;
    }
}
