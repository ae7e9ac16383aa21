/*
 * Checks the server for a newer build of this app and either opens the download link directly or
 * shows a dialog, depending on a mode flag. check saves the context in a static field and starts a
 * background thread that requests the update info, sending the package name. The Http callback
 * parses the JSON reply and compares its version_code with the installed versionCode. Mode 0 only
 * opens the link when the server build is higher. Mode 1 shows an update or "no update" dialog,
 * posted to the UI thread, so in that mode the context must be an Activity.
 */
package cn.wellevex.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class AppUpdate {
    static String tag = "AppUpdate";
    /**
     * Shared by every call and overwritten on each one. The callbacks read this field rather than
     * the argument, so a second check made before the first reply arrives changes which context
     * the first reply uses.
     */
    static Context mContext;

    /**
     * type 0 opens the link without asking when an update exists. Type 1 shows a dialog in both
     * cases. Any other value only makes the request and shows nothing.
     */
    public static void check(Context context, final int type) {
        mContext = context;
        // The request runs off the caller's thread, so the dialog code below is posted with
        // runOnUiThread instead of being assumed to run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String packageName = mContext.getPackageName();
                    String url = StaticClass.server + "appupdate.aspx?package=" + packageName;
                    Http http = new Http();
                    http.getHttp(url, new HttpCallback() {
                        @Override
                        public void result(String result) {
                            try {
                                // An empty JSON object means the server has nothing for this
                                // package. The method returns here without any dialog, even in
                                // mode 1.
                                if (result.equalsIgnoreCase("{}")) {
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject(result);
                                final String version_name = jsonObject.getString("version_name");
                                // The server sends version_code as a string. A non-numeric value
                                // makes Integer.valueOf throw, and the catch below logs it.
                                int version_code = Integer.valueOf(jsonObject.getString("version_code"));
                                final String url = jsonObject.getString("url");
                                PackageManager pm = mContext.getPackageManager();
                                PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
                                final String versionName = packageInfo.versionName;
                                int versionCode = packageInfo.versionCode;
                                // Example: server 12 and installed 11 takes the update branch.
                                // Server 11 and installed 11, or a lower server value, takes the
                                // else branch.
                                if (version_code > versionCode) {
                                    if (type == 0) {
                                        StaticClass.openWebbrowser(mContext, url);
                                    } else if (type == 1) {
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The message shows the installed versionName
                                                // followed by the server's version_name, for example
                                                // 1.0>>1.1.
                                                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("检查更新").setMessage("发现新版本：" + versionName + ">>" + version_name).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                        StaticClass.openWebbrowser(mContext, url);
                                                    }
                                                }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                });
                                                builder.create().show();
                                            }
                                        });
                                    }
                                } else {
                                    // Only mode 1 reports that there is no update. Mode 0 stays
                                    // silent.
                                    if (type == 1) {
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("检查更新").setMessage("暂无更新").setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                });
                                                builder.create().show();
                                            }
                                        });
                                    }
                                }
                            } catch (Exception ex) {
                                Logs.addLog(tag, ex);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
            }
        }).start();
    }
}
