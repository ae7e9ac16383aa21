/* Stand-in for the analytics SDK, which is not rebuilt: it keeps the tracked events in memory. */
package com.xiaomi.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The events tracked under one name, oldest first.
 */
public class Tracker {
    public final List<String> eventIds = new ArrayList<>();
    public final List<CustomAction> actions = new ArrayList<>();

    public synchronized void track(String eventId, CustomAction action) {
        eventIds.add(eventId);
        actions.add(action);
    }
}
