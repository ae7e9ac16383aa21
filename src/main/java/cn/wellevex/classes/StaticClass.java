package cn.wellevex.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * State shared by the screens, and small helpers for dates, times and links.
 */
public class StaticClass {
    /**
     * The app's server. Every url of the app is built from it; the start and the tests point it at
     * the server stand-in.
     */
    public static String server = "https://admin.app-vendor.example/webserver/";
    public static String tidedata_url = server + "tidedata.aspx";

    public static Context mContext;
    public static String flag = "";
    public static SettingHelper stHelper;
    public static double latitude = 0;
    public static double lngitude = 0;
    public static int is_vip = 0;
    public static String end_date = "";
    // the day shown, yyyy-MM-dd
    public static String date = "";
    // the place_id of the port shown
    public static String port = "";

    public static void openWebbrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * "yyyy-MM-dd" to its weekday, e.g. "星期一"; "" when the date does not parse.
     */
    public static String getDayofWeek(String date) {
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (Exception ex) {
            Logs.addLog("StaticClass", ex);
        }
        return "";
    }

    /**
     * "HH:mm" to hours, e.g. "13:45" gives 13.75.
     */
    public static float timeParseFloat(String time) {
        String[] parts = time.split(":");
        return Float.parseFloat(parts[0]) + Float.parseFloat(parts[1]) / 60;
    }

    /**
     * Hours to "HH:mm", rounded to the minute, e.g. 13.75 gives "13:45".
     */
    public static String floatParseTime(float hours) {
        int minutes = Math.round(hours * 60);
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Whole days from today to a "yyyy-MM-dd" date: tomorrow gives 1, yesterday -1.
     */
    public static int dateDiff(String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date today = sdf.parse(sdf.format(new Date()));
            return (int) Math.round((sdf.parse(date).getTime() - today.getTime()) / 86400000.0);
        } catch (Exception ex) {
            Logs.addLog("StaticClass", ex);
        }
        return 0;
    }

    /**
     * Tells the user that a membership is needed. Buying one is not part of this app.
     */
    public static void showVip() {
        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("开通会员后可查看全部潮汐").setPositiveButton("好的", null).create().show();
    }

    /**
     * The external storage root with a trailing "/".
     */
    public static String getSdCardPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
