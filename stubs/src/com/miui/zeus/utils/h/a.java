/* Stand-in for a helper of the bundled ad SDK, which no registry serves: the small real work that com.miui.zeus.b.a.d asks of it. */
package com.miui.zeus.utils.h;

import java.io.File;

/**
 * File modes: what the recorder writes under the app's own files may be read by other apps.
 */
public class a {
    public static void c(File dir) {
        dir.setReadable(true, false);
        dir.setExecutable(true, false);
    }

    public static void d(File file) {
        file.setReadable(true, false);
    }
}
