/*
 * Drives OfflineActivity through the real launch path. startOffline stores a flag and the offline
 * mode, start runs FirstActivity and builds the screen it opens, and the local server answers the
 * version, membership and data requests. download does the download service's part by hand, so the
 * sync can finish and fill the port list and tide database. The lookup, correction and chart tests
 * then build on that data. Helpers read the screen's texts by view id.
 */
package cn.wellevex.tideglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import cn.wellevex.classes.LunarCalendar;
import cn.wellevex.classes.Times;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The update check, the offline sync, the day's tide, the membership, switching modes and
 * leaving.
 */
public class OfflineTest extends AppTest {
    /**
     * Computed once when the class loads, so every test here compares against the same day; the
     * version texts show it with the dashes removed.
     */
    static final String TODAY = Times.getFormatTimes("yyyy-MM-dd");

    static OfflineActivity startOffline() {
        // commit writes at once, so FirstActivity reads both values when start launches it and
        // picks OfflineActivity.
        settings().edit().putString("flag", FLAG).putString("soft_type", "offline").commit();
        return (OfflineActivity) start();
    }

    /**
     * Does the download service's part: fetches the url to the request's destination and tells
     * that the download is complete; then waits for the port list.
     */
    static void download(OfflineActivity offline) throws Exception {
        DownloadManager manager = (DownloadManager) offline.getSystemService(Context.DOWNLOAD_SERVICE);
        // Waits until the screen has queued exactly one download request.
        waitFor(() -> shadowOf(manager).getRequestCount() == 1);
        // downManagerID is the id the screen holds for its download; it finds the same request
        // here and addresses the completion broadcast below.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(offline.downManagerID));
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // REPLACE_EXISTING lets a later download in the same test overwrite the file; without
            // it Files.copy fails when the file exists.
            Files.copy(in, Paths.get(request.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
        }
        // Marks the request successful, then broadcasts completion with the screen's id, as the
        // download service would.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        offline.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, offline.downManagerID));
        // Five ports is what the test data yields; the second wait lets the first port's day load
        // before the test goes on.
        waitFor(() -> offline.sp_port.getAdapter() != null && offline.sp_port.getAdapter().getCount() == 5);
        waitFor(() -> !of(offline, R.id.txt_date).isEmpty());
    }

    /**
     * Lunar text of a date from LunarCalendar.toString, the text txt_date is compared against for
     * that day.
     */
    static String day(String date) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date));
        return new LunarCalendar(calendar).toString();
    }

    /**
     * joda rolls over month and year ends; for example, 28 days after the 20th of a 31-day month
     * is the 17th of the next.
     */
    static String plusDays(int days) {
        return org.joda.time.LocalDate.parse(TODAY).plusDays(days).toString();
    }

    /**
     * Row 0 to 3 picks a trio of type, time and height ids; three empty cells give "  ".
     */
    static String row(OfflineActivity offline, int row) {
        int[][] ids = {{R.id.txt_type0, R.id.txt_time0, R.id.txt_height0}, {R.id.txt_type1, R.id.txt_time1, R.id.txt_height1},
                {R.id.txt_type2, R.id.txt_time2, R.id.txt_height2}, {R.id.txt_type3, R.id.txt_time3, R.id.txt_height3}};
        return of(offline, ids[row][0]) + " " + of(offline, ids[row][1]) + " " + of(offline, ids[row][2]);
    }

    static String of(OfflineActivity offline, int id) {
        return text(offline.getWindow().getDecorView(), id);
    }

    @Test
    public void updateCheckOffersOnlyAHigherCode() throws Exception {
        // With the installed version as built, the app list offers nothing newer, so the "暂无更新"
        // dialog is expected.
        startOffline();
        waitFor(() -> dialog("暂无更新") != null);
        dialog("暂无更新").dismiss();

        // Lowering the installed versionCode to 102 makes the listed 1.0.3 newer, and the dialog
        // names both versions.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("cn.wellevex.tideglobal");
        info.versionCode = 102;
        info.versionName = "1.0.2";
        OfflineActivity offline = (OfflineActivity) start();
        waitFor(() -> dialog("发现新版本：1.0.2>>1.0.3") != null);
        // The positive button is expected to open the apk link with ACTION_VIEW.
        dialog("发现新版本：1.0.2>>1.0.3").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent open = shadowOf(offline).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().endsWith("tideglobal.apk"));

        // The third launch reuses the settings stored above; with an empty app list the membership
        // dialog shows but "暂无更新" does not.
        server.data.put("apps", new JSONArray());
        start();
        waitFor(() -> dialog("非会员无法使用离线版潮汐") != null);
        waitFor(() -> true);
        assertNull(dialog("暂无更新"));
    }

    @Test
    public void syncFillsTheDatabaseAndThePortList() throws Exception {
        OfflineActivity offline = startOffline();
        // Before any download, the net version is today's date without dashes and the local one is
        // "无".
        assertEquals(TODAY.replace("-", ""), offline.txt_net_version.getText().toString());
        assertEquals("无", offline.txt_local_version.getText().toString());
        download(offline);
        assertTrue(ShadowToast.showedToast("同步数据完成"));
        // After the sync, local_version holds the synced version.
        assertEquals(TODAY.replace("-", ""), settings().getString("local_version", ""));
        // The test data gives 5 ports and 55 tide rows.
        assertEquals(5, DatabaseUtils.queryNumEntries(offline.db, "BD_Port"));
        assertEquals(55, DatabaseUtils.queryNumEntries(offline.db, "BD_Tide"));
        // subList(1, 2) keeps the second text of the item view; the selected item is the first
        // port.
        assertEquals("[上海 - 中国 - 亚洲]", texts(offline.sp_port.getSelectedView()).subList(1, 2).toString());
        // The item at position 4 has no province part, so its line has two parts instead of three.
        assertEquals("[中国香港 - 亚洲]", texts(offline.sp_port.getAdapter().getView(4, null, offline.sp_port)).subList(1, 2).toString());
        assertEquals(View.INVISIBLE, offline.txt_progress.getVisibility());
        // the host's download cursor gives no byte counts, so the poller is checked itself
        assertTrue(offline.ses.isShutdown());

        // a tap while a download runs stops the poller of the one that it replaces
        ScheduledExecutorService done = offline.ses;
        // After the sync has ended, a tap starts a new download with a new poller.
        offline.img_upgrade.performClick();
        waitFor(() -> offline.ses != done);
        ScheduledExecutorService first = offline.ses;
        offline.img_upgrade.performClick();
        waitFor(() -> offline.ses != first);
        assertTrue(first.isShutdown());
    }

    @Test
    public void versionsShowWhenNoPortIsStored() {
        // A stored local_version with no stored port: both version texts are still expected to
        // show.
        settings().edit().putString("local_version", TODAY.replace("-", "")).commit();
        OfflineActivity offline = startOffline();
        assertEquals(TODAY.replace("-", ""), offline.txt_local_version.getText().toString());
        assertEquals(TODAY.replace("-", ""), offline.txt_net_version.getText().toString());
    }

    @Test
    public void dayTideOfTheChosenPortAndDate() throws Exception {
        OfflineActivity offline = startOffline();
        download(offline);
        String today = day(TODAY);
        offline.sp_port.setSelection(2, true);
        waitFor(() -> of(offline, R.id.txt_name).equals("亚洲 中国 福建 厦门") && of(offline, R.id.txt_date).equals(today));
        // The first extreme has one of the two types, an "HH:mm" time and a height with one
        // decimal.
        assertTrue(row(offline, 0).matches("(干潮|满朝) \\d\\d:\\d\\d \\d+\\.\\d"));
        assertEquals(24 + 1 + 2, offline.chart_tide.getData().getDataSetByIndex(0).getEntryCount());

        String later = day(plusDays(28));
        // Moving the date 28 days on keeps the chosen port; only the date text changes.
        offline.calendar.jumpDate(plusDays(28));
        waitFor(() -> of(offline, R.id.txt_date).equals(later));
        assertEquals("亚洲 中国 福建 厦门", of(offline, R.id.txt_name));

        // The log is cleared first, so only the new launch's errors count.
        ShadowLog.clear();
        // A new launch is expected to restore position 2 and today's date, with nothing logged
        // under the screen's error tag.
        OfflineActivity again = (OfflineActivity) start();
        waitFor(() -> again.sp_port.getSelectedItemPosition() == 2 && of(again, R.id.txt_date).equals(today));
        assertEquals("[]", ShadowLog.getLogsForTag("-----error------OfflineActivity").toString());
        assertEquals("亚洲 中国 福建 厦门", of(again, R.id.txt_name));

        // With the tide rows of PortID 1003 removed, today's lookup has no data and the screen is
        // expected to warn with a toast.
        offline.db.delete("BD_Tide", "PortID = ?", new String[]{"1003"});
        offline.calendar.jumpDate(TODAY);
        waitFor(() -> ShadowToast.showedToast("数据不完整"));
    }

    /**
     * The heights of 2030-03-18 (lunar 十五) rise by 10 for March and 7 for the lunar day; equal
     * neighbours make one extreme at their midpoint, 2 beyond; "HH:mm" is hours and sixtieths; the
     * axis ends one step of 50 past the data; a day with fewer extremes clears the rows left.
     */
    @Test
    public void correctionExtremesAxisAndMarker() throws Exception {
        OfflineActivity offline = startOffline();
        download(offline);
        // Rows inserted directly fix the data: eight points three hours apart on lunar 十五, and two
        // on the next day.
        offline.db.execSQL("INSERT INTO BD_Tide(PortID,Date,DateN,Data)VALUES('1001','2030-03-18','二〇三〇年二月十五',?)", new Object[]{
                "{\"time\":[\"00:30\",\"03:30\",\"06:30\",\"09:30\",\"12:30\",\"15:30\",\"18:30\",\"21:30\"],\"height\":[\"100\",\"160\",\"160\",\"100\",\"40\",\"100\",\"180\",\"100\"]}"});
        offline.db.execSQL("INSERT INTO BD_Tide(PortID,Date,DateN,Data)VALUES('1001','2030-03-19','二〇三〇年二月十六',?)", new Object[]{
                "{\"time\":[\"06:00\",\"18:00\"],\"height\":[\"50\",\"-30\"]}"});
        offline.calendar.jumpDate("2030-03-18");
        waitFor(() -> of(offline, R.id.txt_date).equals("二〇三〇年二月十五"));
        // 03:30 and 06:30, both 160, meet at 05:00; 160 + 10 + 7 = 177, and 179 is 2 above it.
        assertEquals("满朝 05:00 179.0", row(offline, 0));
        // 40 + 10 + 7 = 57 at 12:30.
        assertEquals("干潮 12:30 57.0", row(offline, 1));
        // 180 + 17 = 197 at 18:30.
        assertEquals("满朝 18:30 197.0", row(offline, 2));
        assertEquals("干潮 23:00 115.0", row(offline, 3));
        YAxis axis = offline.chart_tide.getAxisLeft();
        // 0 to 250 in steps of 50 gives six labels.
        assertEquals("250.0 0.0 6", axis.getAxisMaximum() + " " + axis.getAxisMinimum() + " " + axis.getLabelCount());

        // 13.75 hours is 13 hours and 0.75 × 60 = 45 minutes, so "13:45"; the height prints as the
        // float 120.0.
        offline.chart_tide.getMarker().refreshContent(new Entry(13.75f, 120f), new Highlight(13.75f, 120f, 0));
        assertEquals("时间：13:45", ((TextView) offline.chart_tide.getMarker().findViewById(R.id.txt_time)).getText().toString());
        assertEquals("高度：120.0", ((TextView) offline.chart_tide.getMarker().findViewById(R.id.txt_height)).getText().toString());

        offline.calendar.jumpDate("2030-03-19");
        waitFor(() -> of(offline, R.id.txt_date).equals("二〇三〇年二月十六"));
        // On lunar 十六, 50 and -30 both come out 16 higher: 66 and -14.
        assertEquals("满朝 06:00 66.0", row(offline, 0));
        assertEquals("干潮 18:00 -14.0", row(offline, 1));
        // This day has only two extremes, so rows 2 and 3 must be cleared.
        assertEquals("  ", row(offline, 2));
        assertEquals("  ", row(offline, 3));
        // -50 to 100 in steps of 50 gives four labels.
        assertEquals("100.0 -50.0 4", axis.getAxisMaximum() + " " + axis.getAxisMinimum() + " " + axis.getLabelCount());
    }

    @Test
    public void getTideFallsBackBy27DaysThenByLunarDay() throws Exception {
        OfflineActivity offline = startOffline();
        download(offline);
        // One row for port 9, stored with lunar day 初七 and empty data.
        offline.db.execSQL("INSERT INTO BD_Tide(PortID,Date,DateN,Data)VALUES('9','2030-01-10','二〇二九年腊月初七','{}')");
        // Exact date match.
        assertEquals("2030-01-10", offline.getTide("9", "2030-01-10", "初七").Date);
        // The second date is 27 days after the stored one (21 days to the month's end plus 6), so
        // stepping back 27 days finds the row even though the lunar day differs.
        assertEquals("2030-01-10", offline.getTide("9", "2030-02-06", "初六").Date);
        // No row 27 days back, but lunar day 初七 matches the stored one.
        assertEquals("2030-01-10", offline.getTide("9", "2031-06-01", "初七").Date);
        // Neither fallback matches, so an empty record with PortID "" comes back.
        assertEquals("", offline.getTide("9", "2031-06-01", "初六").PortID);
    }

    @Test
    public void nonMemberIsSentOnline() {
        OfflineActivity offline = startOffline();
        // No membership is registered for FLAG, so the block dialog is expected.
        waitFor(() -> dialog("非会员无法使用离线版潮汐") != null);
        dialog("非会员无法使用离线版潮汐").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("online", settings().getString("soft_type", ""));
        // The screen starts FirstActivity, which starts MainActivity, hence next twice.
        assertTrue(next(next(offline)) instanceof MainActivity);
    }

    @Test
    public void memberStays() {
        // Registers FLAG as a member, so is_vip becomes 1 and no block dialog shows.
        server.member(FLAG, "2027-12-31");
        OfflineActivity offline = startOffline();
        waitFor(() -> dialog("暂无更新") != null && cn.wellevex.classes.StaticClass.is_vip == 1);
        assertNull(dialog("非会员无法使用离线版潮汐"));
        assertFalse(offline.isFinishing());
    }

    @Test
    public void switchModesBothWays() {
        // A stored port keeps MainActivity from opening the chooser, so the tap's FirstActivity is
        // its next started activity.
        settings().edit().putString("flag", FLAG).putString("port", OnlineTest.PORT).commit();
        MainActivity main = (MainActivity) start();
        main.txt_offline.performClick();
        assertEquals("offline", settings().getString("soft_type", ""));
        OfflineActivity offline = (OfflineActivity) next(next(main));
        offline.txt_online.performClick();
        assertEquals("online", settings().getString("soft_type", ""));
        assertTrue(next(next(offline)) instanceof MainActivity);
    }

    @Test
    public void backAsksBeforeLeaving() {
        OfflineActivity offline = startOffline();
        offline.onBackPressed();
        // The negative button keeps the screen open; the positive one below finishes it.
        dialog("确定要退出吗?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertFalse(offline.isFinishing());
        offline.onBackPressed();
        dialog("确定要退出吗?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(offline.isFinishing());
    }
}
