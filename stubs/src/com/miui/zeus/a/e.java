/* Stand-in for a helper of the bundled ad SDK, which no registry serves: the small real work that com.miui.zeus.b.a.d asks of it. */
package com.miui.zeus.a;

import android.util.Log;

public class e {
    /**
     * Logs an error with its cause.
     */
    public static void b(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
