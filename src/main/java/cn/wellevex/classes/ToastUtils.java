/*
 * Returns the toast from Toast.makeText unchanged; the caller must still show it.
 */
package cn.wellevex.classes;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
