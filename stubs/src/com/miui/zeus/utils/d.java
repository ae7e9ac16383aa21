/* Stand-in for a helper of the bundled ad SDK, which no registry serves: the small real work that com.miui.zeus.b.a.d asks of it. */
package com.miui.zeus.utils;

public class d {
    /**
     * true for a null or empty array.
     */
    public static boolean b(Object[] array) {
        return array == null || array.length == 0;
    }
}
