/* Stand-in for a helper of the bundled ad SDK, which no registry serves: the small real work that com.miui.zeus.b.a.d asks of it. */
package com.miui.zeus.utils;

import android.content.Context;

public class f {
    /**
     * The application's context, as the framework holds it for the running process.
     */
    public static Context a() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            com.miui.zeus.a.e.b("ContextHolder", "currentApplication", e);
            return null;
        }
    }
}
