/* Stand-in for the app store's update agent, which is not rebuilt: it always answers that there is no update. */
package com.xiaomi.market.sdk;

import android.content.Context;

public class XiaomiUpdateAgent {
    static boolean autoPopup;

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    /**
     * No update is ever found, so nothing pops up.
     */
    public static void update(Context context) {
    }
}
