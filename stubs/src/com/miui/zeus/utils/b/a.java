/* Stand-in for a helper of the bundled ad SDK, which no registry serves: the small real work that com.miui.zeus.b.a.d asks of it. */
package com.miui.zeus.utils.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.miui.zeus.utils.f;

public class a {
    /**
     * Called first by the crash recorder; nothing there tells what it checks, so it does nothing.
     */
    public static void b() {
    }

    /**
     * The version name of the app, or null when it cannot be read.
     */
    public static String d(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            com.miui.zeus.a.e.b("AndroidUtils", "getVersionName", e);
            return null;
        }
    }

    /**
     * The system's MIUI version name, "" on any other system.
     */
    public static String f() {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, "ro.miui.ui.version.name", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * true when the app is built as debuggable.
     */
    public static boolean o() {
        Context context = f.a();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
