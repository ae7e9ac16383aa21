/* Stand-in for a helper of the bundled ad SDK, which no registry serves: the small real work that com.miui.zeus.b.a.d asks of it. */
package com.miui.zeus.utils.h;

import java.io.Closeable;

public class b {
    /**
     * Closes quietly; null is allowed.
     */
    public static void a(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            com.miui.zeus.a.e.b("IOUtils", "close", e);
        }
    }
}
