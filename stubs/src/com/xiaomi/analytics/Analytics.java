/* Stand-in for the analytics SDK, which is not rebuilt: it keeps the tracked events in memory. */
package com.xiaomi.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    static Analytics instance;
    final Map<String, Tracker> trackers = new HashMap<>();
    boolean debugOn;

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void setDebugOn(boolean on) {
        debugOn = on;
    }

    public synchronized Tracker getTracker(String name) {
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(name, tracker);
        }
        return tracker;
    }
}
