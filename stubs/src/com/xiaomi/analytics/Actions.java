/* Stand-in for the analytics SDK, which is not rebuilt: it keeps the tracked events in memory. */
package com.xiaomi.analytics;

public class Actions {
    public static CustomAction newCustomAction() {
        return new CustomAction();
    }
}
