/*
 * Static error logger. Each exception's message goes to logcat under the tag with a marker prefix,
 * and in debuggable builds it is also shown as a toast through the shared context.
 */
package cn.wellevex.classes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

public class Logs {

    /**
     * Must be set before addLog is used. If it is null, isDebug catches the NullPointerException
     * and returns false, so only the logcat entry is written.
     */
    public static Context mContext;

    public static void addLog(String tag, Exception ex) {
        // String.valueOf turns a null exception message into the text "null" for logcat.
        Log.e("-----error------"+tag, String.valueOf(ex.getMessage()));
        if(isDebug(mContext)){
            MessageBox(tag+"/"+ex.getMessage());
        }
        
    }

    // true when the app is built as debuggable
    private static boolean isDebug(Context mContext) {
        try {
            ApplicationInfo ai = mContext.getApplicationInfo();
            return (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            return false;
        }
    }

    private static void MessageBox(String data) {
        ToastUtils.makeText(mContext, data, Toast.LENGTH_SHORT).show();
    }
}
