/*
 * Shows one day's tide curve and high/low table for a chosen port from a local SQLite copy, and
 * refreshes that copy when its stored version differs from today's date. A refresh downloads a
 * JSON file through DownloadManager while a poller reports progress every two seconds; the
 * completion broadcast for the current download id starts a worker that refills the BD_Port and
 * BD_Tide tables and reloads the port list. Choosing a port or a calendar day runs iniTide, which
 * picks a stored record, shifts its heights by month and lunar day, finds the extremes and posts
 * them to the chart and table. Worker threads reach the UI only through the handler's message
 * codes 0 to 5, and they share db, listPort, downManagerID and StaticClass.date and port.
 */
package cn.wellevex.tideglobal;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.wellevex.classes.AppUpdate;
import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.ChartMarkerView;
import cn.wellevex.classes.DatabaseHelper;
import cn.wellevex.classes.Http;
import cn.wellevex.classes.HttpCallback;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.LunarCalendar;
import cn.wellevex.classes.PortAdapter;
import cn.wellevex.classes.PortClass;
import cn.wellevex.classes.StaticClass;
import cn.wellevex.classes.TideTask;
import cn.wellevex.classes.Times;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.necer.calendar.Miui10Calendar;
import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mContext, showProgressDialog, dismissProgressDialog and MessageBox come from BaseActivity;
 * mContext is assigned in onCreate before any worker thread that uses it is started.
 */
public class OfflineActivity extends BaseActivity {

    /**
     * Log tag passed with every caught exception to Logs.addLog.
     */
    private String tag = "OfflineActivity";
    TextView txt_online;
    ImageView img_upgrade;
    TextView txt_local_version;
    TextView txt_net_version;
    TextView txt_progress;
    /**
     * Rotation loaded from R.anim.rotate_anim and given a linear interpolator in onCreate; it
     * spins img_upgrade from the start of a download until message 1 clears it.
     */
    Animation operatingAnim;
    DownloadManager downManager;
    DownLoadCompleteReceiver receiver;
    /**
     * Id of the most recent enqueued download, 0 before the first one. The poller queries this id
     * and the receiver compares against it, so a new enqueue makes the completion of any earlier
     * download be ignored.
     */
    long downManagerID = 0;
    // polls the download's progress until the sync ends
    ScheduledExecutorService ses;
    /**
     * Opened once in onCreate and used from several threads: the import worker, iniPort's worker
     * and getTide on iniTide's worker. Closed in onDestroy.
     */
    SQLiteDatabase db = null;
    DatabaseHelper dbHelper;
    /**
     * Full path of the downloaded file; stays empty until iniTideData builds it from the sd card
     * path, the TideGlobal folder and tidedata.txt.
     */
    String fileTideData = "";
    Spinner sp_port;
    Miui10Calendar calendar;
    /**
     * Header and table views, looked up in iniTide before message 4 writes into them.
     */
    private TextView txt_name, txt_date, txt_type0, txt_type1, txt_type2, txt_type3, txt_time0, txt_time1, txt_time2, txt_time3, txt_height0, txt_height1, txt_height2, txt_height3;
    LineChart chart_tide;

    /**
     * Ports in BD_Port order. iniPort replaces the list as a whole; message 2 and iniTide read it
     * on the UI thread to map between spinner positions and port ids.
     */
    ArrayList<PortClass> listPort = new ArrayList<>();
    /**
     * Bound to the thread that builds the activity, the main thread. Codes: 0 download percent, 1
     * download finished, 2 port list ready, 3 compare versions, 4 computed tide day, 5 user info
     * reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 0: {
                        // obj is the boxed float posted by the poller; for example 37.6 is shown
                        // as 38.
                        float percent = (float) msg.obj;
                        txt_progress.setVisibility(View.VISIBLE);
                        txt_progress.setText(String.valueOf(Math.round(percent)));
                        break;
                    }
                    case 1: {
                        // Stops the spin started in iniTideData and hides the percentage.
                        img_upgrade.clearAnimation();
                        txt_progress.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 2: {
                        // A fresh adapter and listener are installed each time ports load,
                        // replacing the previous ones.
                        PortAdapter adapter = new PortAdapter(mContext, listPort);
                        sp_port.setAdapter(adapter);
                        sp_port.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // A selection stores the port id in StaticClass.port and redraws
                                // the tide for the current StaticClass.date.
                                StaticClass.port = listPort.get(position).ID;
                                iniTide(StaticClass.date, StaticClass.port);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        // Selects the spinner row whose id matches StaticClass.port, comparing
                        // without case; when no row matches, the selection is left as it is.
                        for (int i = 0; i < listPort.size(); i++) {
                            if (listPort.get(i).ID.equalsIgnoreCase(StaticClass.port)) {
                                sp_port.setSelection(i, true);
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Today's date with the dashes removed, eight digits, serves as the
                        // available version and is compared against the version saved by the last
                        // import.
                        String net_version = Times.getFormatTimes("yyyy-MM-dd").replace("-", "");
                        String local_version = StaticClass.stHelper.GetSetting("local_version");
                        // No import has run yet; the placeholder 无 never equals the eight-digit
                        // date, so the branch below starts a download.
                        if (local_version.equalsIgnoreCase("")) {
                            local_version = "无";
                        }
                        txt_net_version.setText(net_version);
                        txt_local_version.setText(local_version);
                        // Versions match only when the last imported file carried today's date. On
                        // a mismatch a download starts; on a match ports load and the saved port's
                        // day is drawn, unless no port has been saved yet.
                        if (!net_version.equalsIgnoreCase(local_version)) {
                            iniTideData();
                        } else {
                            iniPort();
                            if (StaticClass.stHelper.GetSetting("port").equalsIgnoreCase("")) break;
                            // iniPort fills listPort on its own thread, so the list may still be
                            // empty when iniTide runs here; iniTide then names the port from the
                            // saved setting instead of the list.
                            StaticClass.port = new JSONObject(StaticClass.stHelper.GetSetting("port")).getString("place_id");
                            iniTide(StaticClass.date,StaticClass.port);
                        }
                        break;
                    }
                    case 4: {
                        // The worker posts the result as a string. Times and heights are copied
                        // pairwise by index, so the height array needs at least as many entries as
                        // the time array.
                        JSONObject objData = new JSONObject(msg.obj.toString());
                        txt_date.setText(objData.getString("chinesedate"));
                        JSONArray timeArray = objData.getJSONArray("time");
                        JSONArray heightArray = objData.getJSONArray("height");
                        ArrayList wavesTimes = new ArrayList<String>();
                        ArrayList wavesHeights = new ArrayList<String>();
                        for (int i = 0; i < timeArray.length(); i++) {
                            String time = timeArray.get(i).toString();
                            String height = heightArray.get(i).toString();
                            wavesTimes.add(time);
                            wavesHeights.add(height);
                        }
                        iniChart(wavesTimes, wavesHeights);
                        iniTable(objData);
                        break;
                    }
                    case 5: {
                        // Reply of getuserinfo.aspx: is_vip must be a numeric string and end_date
                        // is stored as given; any value other than 1 blocks offline use.
                        JSONObject objData = (JSONObject) msg.obj;
                        StaticClass.is_vip = Integer.parseInt(objData.getString("is_vip"));
                        StaticClass.end_date = objData.getString("end_date");
                        if (StaticClass.is_vip != 1) {
                            // For a non-member, either button and, without any press, a ten-second
                            // timer click txt_online, which switches to online mode and ends this
                            // process.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage("非会员无法使用离线版潮汐");
                            builder.setTitle("提示");
                            builder.setCancelable(false);
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    txt_online.performClick();
                                }
                            });

                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    txt_online.performClick();
                                }
                            });

                            builder.create().show();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    txt_online.performClick();
                                }
                            }, 10000);
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception ex) {
                Logs.addLog(tag, ex);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        // Set before anything below or on a worker thread uses mContext.
        mContext = this;
        try {
            StaticClass.flag = StaticClass.stHelper.GetSetting("flag");
            // A missing or empty login flag starts LoginActivity and finishes this screen.
            if (StaticClass.flag == null || StaticClass.flag.equalsIgnoreCase("")) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                finish();
            }
            AppUpdate.check(mContext, 1);
            TideTask.Execute();
            XiaomiUpdateAgent.setUpdateAutoPopup(true);
            XiaomiUpdateAgent.update(mContext);
            XiaomiUpdateAgent.update(mContext);

            // A single handle serves every query here and the import inserts as well.
            dbHelper = new DatabaseHelper(mContext);
            db = dbHelper.getReadableDatabase();

            txt_online = findViewById(R.id.txt_online);
            // Saves online mode in the settings, starts FirstActivity in a new task and kills this
            // process; message 5 relies on this click to leave offline mode.
            txt_online.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        StaticClass.stHelper.PutSetting("soft_type", "online");
                        Intent intent = new Intent(mContext, FirstActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                    }
                }
            });

            // The linear interpolator keeps the rotation at constant speed instead of easing at
            // each turn.
            operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);

            downManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            txt_local_version = findViewById(R.id.txt_local_version);
            txt_net_version = findViewById(R.id.txt_net_version);
            img_upgrade = findViewById(R.id.img_upgrade);
            // Tapping the icon forces a new download even when the versions already match.
            img_upgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iniTideData();
                }
            });
            txt_progress = findViewById(R.id.txt_progress);
            txt_progress.setVisibility(View.INVISIBLE);
            // Both completion and notification-click broadcasts reach the receiver, which acts
            // only on completion; onDestroy unregisters it.
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            receiver = new DownLoadCompleteReceiver();
            registerReceiver(receiver, filter);
            // Today's date in yyyy-MM-dd. It must be set before message 3 is handled, since that
            // path and iniTide's worker both read StaticClass.date.
            StaticClass.date = Times.getFormatTimes("yyyy-MM-dd");
            sp_port = (Spinner) findViewById(R.id.sp_port);
            calendar = (Miui10Calendar) findViewById(R.id.calendar);
            calendar.jumpDate(StaticClass.date);
            calendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {
                @Override
                public void onCalendarDateChanged(NDate ndate, boolean isClick) {
                    // Rebuilds yyyy-MM-dd with zero padding, so month 3 and day 7 become 03 and
                    // 07, the same form the BD_Tide Date column is queried with.
                    String year = String.valueOf(ndate.localDate.getYear());
                    String month = String.valueOf(ndate.localDate.getMonthOfYear());
                    String day = String.valueOf(ndate.localDate.getDayOfMonth());
                    StaticClass.date = year + "-" + (month.length() == 1 ? "0" + month : month) + "-" + (day.length() == 1 ? "0" + day : day);
                    iniTide(StaticClass.date,StaticClass.port);
                }

                @Override
                public void onCalendarStateChanged(boolean isMonthSate) {

                }
            });
            // The user-info request and the version check proceed independently; message 3 is
            // queued here and handled only after onCreate returns.
            loadUserInfo();
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /**
     * Posts the login flag to getuserinfo.aspx on a worker thread and hands the parsed reply to
     * message 5. The callback only posts to the handler, so it touches no views whichever thread
     * Http calls it on.
     */
    private void loadUserInfo() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker a Looper, which Android requires before code on the thread
                // creates a Handler. Looper.loop is never called, so no messages are dispatched on
                // this thread.
                Looper.prepare();
                try {
                    JSONObject objParam = new JSONObject();
                    objParam.put("flag", StaticClass.flag);
                    new Http().postHttp(StaticClass.server + "getuserinfo.aspx", objParam.toString(), new HttpCallback() {
                        @Override
                        public void result(String data) {
                            try {
                                handler.obtainMessage(5, new JSONObject(data)).sendToTarget();
                            } catch (Exception ex) {
                                Logs.addLog(tag, ex);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                } finally {
                    // Any progress dialog is closed whether the request succeeded or threw.
                    dismissProgressDialog();
                }
            }
        });
        thread.start();
    }

    /**
     * Starts the spin, then on a worker enqueues the download of StaticClass.tidedata_url into the
     * TideGlobal folder and starts the progress poller. Parsing and import wait for
     * DownLoadCompleteReceiver.
     */
    private void iniTideData() {
        if (operatingAnim != null) {
            img_upgrade.startAnimation(operatingAnim);
        } else {
            img_upgrade.setAnimation(operatingAnim);
            img_upgrade.startAnimation(operatingAnim);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    showProgressDialog(mContext, "下载数据");
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(StaticClass.tidedata_url));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setTitle("潮汐数据");
                    request.setDescription("离线数据正在下载");
                    // The download stays visible in the notification shade and is not allowed over
                    // roaming.
                    request.setAllowedOverRoaming(false);
                    // The completion receiver reads fileTideData, the file that the request below
                    // writes.
                    fileTideData = StaticClass.getSdCardPath(mContext) + "TideGlobal/";
                    File fileInfo = new File(fileTideData);
                    // mkdirs creates any missing parent folders as well as TideGlobal itself.
                    if (!fileInfo.exists()) {
                        fileInfo.mkdirs();
                    }
                    fileTideData += "tidedata.txt";
                    File file = new File(fileTideData);
                    // An older tidedata.txt is deleted first, so the file the receiver later reads
                    // at this path is the new download.
                    if (file.exists()) {
                        file.delete();
                    }
                    request.setDestinationUri(Uri.fromFile(file));
                    // The id is stored before the poller starts, so every poll and the receiver
                    // refer to this download.
                    downManagerID = downManager.enqueue(request);
                    // The download that this one replaces no longer reaches the receiver.
                    if (ses != null) {
                        ses.shutdownNow();
                    }
                    ses = Executors.newSingleThreadScheduledExecutor();
                    // Every two seconds, starting at once, reads bytes done and total for
                    // downManagerID and posts the percentage as message 0; for example 512 of 2048
                    // bytes gives 25.
                    ses.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            String size = "0", sizeTotal = "0";
                            try {
                                DownloadManager.Query query = new DownloadManager.Query();
                                query.setFilterById(downManagerID);
                                Cursor cursor = downManager.query(query);
                                // If no row matches, both values stay "0"; the float division then
                                // gives NaN, which message 0 rounds to 0.
                                if (cursor.moveToNext()) {
                                    size = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    sizeTotal = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                }
                                cursor.close();
                                // Integer.valueOf limits both sizes to the int range; a larger
                                // byte count throws and that tick is only logged.
                                float percent = (float) Integer.valueOf(size) / (float) Integer.valueOf(sizeTotal) * 100;
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = percent;
                                handler.sendMessage(msg);
                            } catch (Exception ex) {
                                Logs.addLog(tag, ex);
                            }
                        }
                    }, 0, 2, TimeUnit.SECONDS);
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
            }
        });
        thread.start();
    }

    /**
     * Reads the whole file as UTF-8, taking available() as its length. Any failure is logged and
     * an empty string returned, which makes the caller's JSON parse throw and the sync report
     * failure.
     */
    public String getJson(Context context, String fileName) {
        String result = "";
        try {
            File file = new File(fileName);
            FileInputStream fis = new FileInputStream(file);
            int lenght = fis.available();
            byte[] buffer = new byte[lenght];
            fis.read(buffer);
            fis.close();
            result = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
        return result;
    }

    /**
     * Acts only on the completion of the current download id; other ids and notification clicks
     * leave it idle.
     */
    private class DownLoadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // A broadcast without the id extra yields -1, which never equals a DownloadManager
                // id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == downManagerID) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            try {
                                showProgressDialog(mContext, "准备数据");
                                String json = getJson(mContext, fileTideData);
                                // The file is one JSON object with a date string and port and tide
                                // arrays; a missing key throws and the sync is reported failed.
                                JSONObject objData = new JSONObject(json);
                                String date = objData.getString("date");
                                JSONArray port = objData.getJSONArray("port");
                                JSONArray tide = objData.getJSONArray("tide");
                                // Saved as the date without dashes, the form message 3 compares
                                // with today's date.
                                StaticClass.stHelper.PutSetting("local_version", date.replace("-", ""));
                                showProgressDialog(mContext, "开始同步");
                                // DatabaseHelper.upgrade runs before any insert; the loops below
                                // add rows without checking for existing ones.
                                dbHelper.upgrade(db);
                                showProgressDialog(mContext, "同步港口");
                                for (int i = 0; i < port.length(); i++) {
                                    JSONObject obj = port.getJSONObject(i);
                                    String ID = obj.getString("ID");
                                    String LandName = obj.getString("LandName");
                                    String CountryName = obj.getString("CountryName");
                                    String ProvinceName = obj.getString("ProvinceName");
                                    String PortName = obj.getString("PortName");
                                    StringBuilder sqlStr = new StringBuilder();
                                    sqlStr.append("INSERT INTO BD_Port(ID,LandName,CountryName,ProvinceName,PortName)VALUES(?,?,?,?,?);");
                                    // Values are bound as parameters, so quotes in names cannot
                                    // break the statement.
                                    db.execSQL(sqlStr.toString(), new Object[]{ID, LandName, CountryName, ProvinceName, PortName});
                                }
                                showProgressDialog(mContext, "同步潮汐");
                                // Each row's Data is stored as delivered; iniTide later parses it
                                // as JSON with time and height arrays.
                                for (int i = 0; i < tide.length(); i++) {
                                    JSONObject obj = tide.getJSONObject(i);
                                    String PortID = obj.getString("PortID");
                                    String Date = obj.getString("Date");
                                    String DateN = obj.getString("DateN");
                                    String Data = obj.getString("Data");
                                    String s = "INSERT INTO BD_Tide(PortID,Date,DateN,Data)VALUES(?,?,?,?);";
                                    db.execSQL(s, new Object[]{PortID, Date, DateN, Data});
                                }
                                // The versions and the stored port's day are shown once the tables are
                                // filled, not while they are rebuilt.
                                Message msg = new Message();
                                msg.what = 3;
                                handler.sendMessage(msg);
                                MessageBox("同步数据完成");
                            } catch (Exception ex) {
                                Logs.addLog(tag, ex);
                                MessageBox("同步数据失败");
                            } finally {
                                // Runs after success or failure: stops the poller, closes the
                                // dialog, ends the spin through message 1 and reloads ports.
                                ses.shutdownNow();
                                dismissProgressDialog();
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                                // Ports reload even after a failed import, from whatever the
                                // tables hold at that point.
                                iniPort();
                            }
                        }
                    });
                    thread.start();
                }
            } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {

            }
        }
    }


    /**
     * Reads every BD_Port row on a worker, ordered by ID as text, then posts message 2 to fill the
     * spinner.
     */
    private void iniPort() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    String[] columns = new String[]{"ID", "LandName", "CountryName", "ProvinceName", "PortName"};
                    // An empty selection with no arguments returns all rows.
                    String where = "";
                    String[] whereData = new String[]{};
                    String orderby = "ID ASC";
                    Cursor cursor = db.query("BD_Port", columns, where, whereData, null, null, orderby);
                    // Filled apart and swapped in whole, since a sync can run two of these at once.
                    ArrayList<PortClass> list = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        String ID = cursor.getString(0);
                        String LandName = cursor.getString(1);
                        String CountryName = cursor.getString(2);
                        String ProvinceName = cursor.getString(3);
                        String PortName = cursor.getString(4);
                        PortClass port = new PortClass();
                        port.ID = ID;
                        port.LandName = LandName;
                        port.CountryName = CountryName;
                        port.ProvinceName = ProvinceName;
                        port.PortName = PortName;
                        list.add(port);
                    }
                    cursor.close();
                    listPort = list;
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
            }
        });
        thread.start();
    }

    /**
     * Stores the chosen port and shows its name at once, then computes the day's curve and
     * extremes on a worker thread. The result is posted as message 4.
     */
    private void iniTide(String date, String portid) {
        try {
            // Views are looked up again on every call; message 4 later writes to them through
            // iniChart and iniTable.
            txt_name = (TextView) findViewById(R.id.txt_name);
            txt_date = (TextView) findViewById(R.id.txt_date);
            chart_tide = (LineChart) findViewById(R.id.chart_tide);
            txt_type0 = (TextView) findViewById(R.id.txt_type0);
            txt_type1 = (TextView) findViewById(R.id.txt_type1);
            txt_type2 = (TextView) findViewById(R.id.txt_type2);
            txt_type3 = (TextView) findViewById(R.id.txt_type3);
            txt_time0 = (TextView) findViewById(R.id.txt_time0);
            txt_time1 = (TextView) findViewById(R.id.txt_time1);
            txt_time2 = (TextView) findViewById(R.id.txt_time2);
            txt_time3 = (TextView) findViewById(R.id.txt_time3);
            txt_height0 = (TextView) findViewById(R.id.txt_height0);
            txt_height1 = (TextView) findViewById(R.id.txt_height1);
            txt_height2 = (TextView) findViewById(R.id.txt_height2);
            txt_height3 = (TextView) findViewById(R.id.txt_height3);

            // A port found in listPort is saved as the port setting under the keys message 3 reads
            // back; when none matches, the previously saved port stays.
            for (int i = 0; i < listPort.size(); i++) {
                PortClass port = listPort.get(i);
                if (port.ID.equalsIgnoreCase(portid)) {
                    JSONObject objPort = new JSONObject();
                    objPort.put("land_name", port.LandName);
                    objPort.put("country_name", port.CountryName);
                    objPort.put("province_name", port.ProvinceName);
                    objPort.put("port_name", port.PortName);
                    objPort.put("place_id", port.ID);
                    StaticClass.stHelper.PutSetting("port", objPort.toString());
                    break;
                }
            }
            // The shown name always comes from the saved setting; with no port saved yet the parse
            // throws, the exception is logged and nothing is computed.
            JSONObject objPort = new JSONObject(StaticClass.stHelper.GetSetting("port"));
            txt_name.setText(objPort.getString("land_name") + " " + objPort.getString("country_name") + " " + objPort.getString("province_name") + " " + objPort.getString("port_name"));

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        // Reads StaticClass.date rather than the date argument. The local date
                        // declared here is the parsed Date, and it is what goes into the result's
                        // date field.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = sdf.parse(StaticClass.date);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // chinDay is the lunar day label such as 初八, used for the height offset,
                        // the fallback lookup and the tide name; chinDate is the full lunar date
                        // that message 4 shows.
                        LunarCalendar lua = new LunarCalendar(calendar);
                        String chinDay = lua.toChineseDateString();
                        String chinDate = lua.toString();
                        tideData data = getTide(portid, StaticClass.date, chinDay);
                        // An empty PortID means all three lookups in getTide found nothing for
                        // this port.
                        if (data.PortID.equalsIgnoreCase("")) {
                            MessageBox("数据不完整");
                        } else {
                            JSONObject objData = new JSONObject(data.Data);
                            JSONArray arrayTime=objData.getJSONArray("time");
                            JSONArray arrayHeight=objData.getJSONArray("height");
                            // Collapses runs of equal times, keeping the first height; i advances
                            // only when neighbours differ, so three equal times become one. For
                            // example 06:10, 06:10, 12:40 leaves 06:10 and 12:40.
                            for (int i=0;i+1<arrayTime.length();){
                                if(arrayTime.getString(i).equals(arrayTime.getString(i+1))){
                                    arrayTime.remove(i+1);
                                    arrayHeight.remove(i+1);
                                    continue;
                                }
                                i++;
                            }
                            //按月份和农历日修正潮高
                            int flo=0;
                            // Calendar.MONTH is zero-based, hence the +1; months six apart share
                            // an offset.
                            switch (calendar.get(Calendar.MONTH)+1){
                                case 1:
                                case 7:
                                    flo=flo-3;
                                    break;
                                case 2:
                                case 8:
                                    flo=flo+3;
                                    break;
                                case 3:
                                case 9:
                                    flo=flo+10;
                                    break;
                                case 4:
                                case 10:
                                    flo=flo+3;
                                    break;
                                case 5:
                                case 11:
                                    flo=flo-3;
                                    break;
                                case 6:
                                case 12:
                                    flo=flo-10;
                                    break;
                                default:
                                    break;
                            }
                            // The offset rises by one a day from -7 on 初一 to +7 on 十五, falls back
                            // to -7 on 廿九 and is -8 on 三十; any other label adds nothing.
                            switch (chinDay){
                                case "初一":
                                    flo=flo-7;
                                    break;
                                case "初二":
                                    flo=flo-6;
                                    break;
                                case "初三":
                                    flo=flo-5;
                                    break;
                                case "初四":
                                    flo=flo-4;
                                    break;
                                case "初五":
                                    flo=flo-3;
                                    break;
                                case "初六":
                                    flo=flo-2;
                                    break;
                                case "初七":
                                    flo=flo-1;
                                    break;
                                case "初八":
                                    flo=flo+0;
                                    break;
                                case "初九":
                                    flo=flo+1;
                                    break;
                                case "初十":
                                    flo=flo+2;
                                    break;
                                case "十一":
                                    flo=flo+3;
                                    break;
                                case "十二":
                                    flo=flo+4;
                                    break;
                                case "十三":
                                    flo=flo+5;
                                    break;
                                case "十四":
                                    flo=flo+6;
                                    break;
                                case "十五":
                                    flo=flo+7;
                                    break;
                                case "十六":
                                    flo=flo+6;
                                    break;
                                case "十七":
                                    flo=flo+5;
                                    break;
                                case "十八":
                                    flo=flo+4;
                                    break;
                                case "十九":
                                    flo=flo+3;
                                    break;
                                case "二十":
                                    flo=flo+2;
                                    break;
                                case "廿一":
                                    flo=flo+1;
                                    break;
                                case "廿二":
                                    flo=flo+0;
                                    break;
                                case "廿三":
                                    flo=flo-1;
                                    break;
                                case "廿四":
                                    flo=flo-2;
                                    break;
                                case "廿五":
                                    flo=flo-3;
                                    break;
                                case "廿六":
                                    flo=flo-4;
                                    break;
                                case "廿七":
                                    flo=flo-5;
                                    break;
                                case "廿八":
                                    flo=flo-6;
                                    break;
                                case "廿九":
                                    flo=flo-7;
                                    break;
                                case "三十":
                                    flo=flo-8;
                                    break;
                            }
                            for (int i=0;i<arrayTime.length();i++){
                                // Heights must be integer strings; a decimal makes parseInt throw
                                // and the whole day is only logged.
                                int height=Integer.parseInt(arrayHeight.getString(i));
                                height=height+flo;
                                arrayHeight.put(i,String.valueOf(height));
                            }
                            // ParseTime turns each HH:mm into fractional hours, for example 13:30
                            // into 13.5.
                            List<Float> times = new ArrayList<Float>();
                            List<Float> heights = new ArrayList<Float>();
                            for (int i = 0; i < arrayTime.length(); i++) {
                                times.add(ParseTime(arrayTime.getString(i)));
                                heights.add(Float.parseFloat(arrayHeight.getString(i)));
                            }
                            // Pads both ends with copies wrapped across midnight so the first and
                            // last samples have neighbours. Times 3.5, 9.75, 16.0, 22.25 give
                            // xs[0] = -1.75 with the last height and a final 27.5 with the first
                            // height. An empty day throws here and is only logged.
                            float[] xs = new float[times.size() + 2];
                            float[] ys = new float[heights.size() + 2];
                            xs[0] = 0 - (24 - times.get(times.size() - 1).floatValue());
                            ys[0] = heights.get(heights.size() - 1).floatValue();
                            xs[times.size() + 1] = times.get(0).floatValue() + 24;
                            ys[heights.size() + 1] = heights.get(0).floatValue();
                            for (int i = 0; i < times.size(); i++) {
                                xs[i + 1] = times.get(i).floatValue();
                                ys[i + 1] = heights.get(i).floatValue();
                            }
                            // Max and min also scan the padded copies, which only repeat real
                            // heights.
                            float max = 0;
                            float min = 0;
                            for (int i = 0; i < ys.length; i++) {
                                if (i == 0) {
                                    max = ys[i];
                                    min = ys[i];
                                } else {
                                    if (max < ys[i]) {
                                        max = ys[i];
                                    }
                                    if (min > ys[i]) {
                                        min = ys[i];
                                    }
                                }
                            }
                            arrayTime = new JSONArray();
                            arrayHeight = new JSONArray();
                            // Only points within 0 to 24 hours are sent on; the padded copies are
                            // dropped unless the last sample sits at 24:00 or the first at 00:00.
                            for (int i = 0; i < ys.length; i++) {
                                if (xs[i] < 0 || xs[i] > 24) {
                                    continue;
                                }
                                String time = ParseTime(xs[i]);
                                String height = ParseFloat(ys[i]);
                                arrayTime.put(time);
                                arrayHeight.put(height);
                            }
                            // A point is a low when the previous height is higher and the next is
                            // not lower, a high in the mirrored case; the padded ends serve only
                            // as neighbours. On a flat pair the extreme moves to the midpoint, 2
                            // beyond the level: lows at 4.0 and 5.0, both 50, give one low at 4.5,
                            // height 48. The second point of the pair fails the strict test, so it
                            // counts once.
                            List<TideItem> list = new ArrayList<TideItem>();
                            for (int i = 0; i < xs.length; i++) {
                                TideItem items = new TideItem();
                                items.time = xs[i];
                                items.height = ys[i];
                                if (i == 0 || i == xs.length - 1) {
                                    continue;
                                }
                                if (ys[i - 1] > ys[i] && ys[i] <= ys[i + 1]) {
                                    if (ys[i] == ys[i + 1]) {
                                        items.time = (xs[i] + xs[i + 1]) / 2;
                                        items.height = ys[i] - 2;
                                    }
                                    items.type = 0;
                                    list.add(items);
                                } else if (ys[i - 1] < ys[i] && ys[i] >= ys[i + 1]) {
                                    if (ys[i] == ys[i + 1]) {
                                        items.time = (xs[i] + xs[i + 1]) / 2;
                                        items.height = ys[i] + 2;
                                    }
                                    items.type = 1;
                                    list.add(items);
                                }
                            }
                            String type1 = "", type2 = "", type3 = "", type4 = "";
                            String time1 = "", time2 = "", time3 = "", time4 = "";
                            String height1 = "", height2 = "", height3 = "", height4 = "";
                            // Only the first four extremes fill the slots; type 0 is labelled 干潮
                            // and any other type 满朝, and unfilled slots stay empty strings.
                            for (int i = 0; i < list.size(); i++) {
                                String time = ParseTime(list.get(i).time);
                                String height = ParseFloat(list.get(i).height);
                                switch (i) {
                                    case 0:
                                        if (list.get(i).type == 0) {
                                            type1 = "干潮";
                                        } else {
                                            type1 = "满朝";
                                        }
                                        time1 = time;
                                        height1 = height;
                                        break;
                                    case 1:
                                        if (list.get(i).type == 0) {
                                            type2 = "干潮";
                                        } else {
                                            type2 = "满朝";
                                        }
                                        time2 = time;
                                        height2 = height;
                                        break;
                                    case 2:
                                        if (list.get(i).type == 0) {
                                            type3 = "干潮";
                                        } else {
                                            type3 = "满朝";
                                        }
                                        time3 = time;
                                        height3 = height;
                                        break;
                                    case 3:
                                        if (list.get(i).type == 0) {
                                            type4 = "干潮";
                                        } else {
                                            type4 = "满朝";
                                        }
                                        time4 = time;
                                        height4 = height;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            String wavetype = "";
                            // Names the tide range from the lunar day label, with days fifteen
                            // apart mostly sharing a name: 初三 and 十八 give 最大活汛, 初九 and 廿四 give
                            // 最小死汛. A label not listed leaves it empty.
                            switch (chinDay) {
                                case "初一":
                                case "十六":
                                    wavetype = "大活汛";
                                    break;
                                case "初二":
                                case "十七":
                                    wavetype = "大活汛";
                                    break;
                                case "初三":
                                case "十八":
                                    wavetype = "最大活汛";
                                    break;
                                case "初四":
                                case "十九":
                                    wavetype = "大活汛";
                                    break;
                                case "初五":
                                case "廿十":
                                case "二十":
                                    wavetype = "大活汛";
                                    break;
                                case "初六":
                                case "廿一":
                                case "二一":
                                    wavetype = "中活汛";
                                    break;
                                case "初七":
                                case "廿二":
                                case "二二":
                                    wavetype = "中活汛";
                                    break;
                                case "初八":
                                case "廿三":
                                case "二三":
                                    wavetype = "小死汛";
                                    break;
                                case "初九":
                                case "廿四":
                                case "二四":
                                    wavetype = "最小死汛";
                                    break;
                                case "初十":
                                case "廿五":
                                case "二五":
                                    wavetype = "小死汛";
                                    break;
                                case "十一":
                                case "廿六":
                                case "二六":
                                    wavetype = "小死汛";
                                    break;
                                case "十二":
                                case "廿七":
                                case "二七":
                                    wavetype = "中死汛";
                                    break;
                                case "十三":
                                case "廿八":
                                case "二八":
                                    wavetype = "中活汛";
                                    break;
                                case "十四":
                                case "廿九":
                                case "二九":
                                    wavetype = "大活汛";
                                    break;
                                case "十五":
                                case "三十":
                                    wavetype = "大活汛";
                                    break;
                                default:
                                    break;
                            }
                            // Keys: time and height arrays for the chart, max and min, four type,
                            // time and height slots for the table, the lunar date and the tide
                            // name. Message 4 parses it back from the string.
                            objData = new JSONObject();
                            objData.put("time", arrayTime);
                            objData.put("height", arrayHeight);
                            objData.put("max", max);
                            objData.put("min", min);
                            objData.put("type1", type1);
                            objData.put("type2", type2);
                            objData.put("type3", type3);
                            objData.put("type4", type4);
                            objData.put("time1", time1);
                            objData.put("time2", time2);
                            objData.put("time3", time3);
                            objData.put("time4", time4);
                            objData.put("height1", height1);
                            objData.put("height2", height2);
                            objData.put("height3", height3);
                            objData.put("height4", height4);
                            objData.put("chinesedate", chinDate);
                            objData.put("wavetype", wavetype);
                            objData.put("date", date);
                            objData.put("result", "success");
                            objData.put("reasion", "");
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = objData.toString();
                            handler.sendMessage(msg);
                        }
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                    }
                }
            });
            thread.start();
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /**
     * One extreme: time in fractional hours, height after the offsets, type 0 for a low and 1 for
     * a high.
     */
    class TideItem {
        public int type;
        public float time;
        public float height;

        public TideItem() {
            type = 0;
            time = 0;
            height = 0;
        }
    }


    /**
     * Strings for one table row; the blank defaults let padding rows clear earlier text.
     */
    class tableItem {
        public String type;
        public String time;
        public String height;

        public tableItem() {
            type = "";
            time = "";
            height = "";
        }
    }

    /**
     * One BD_Tide row; PortID stays empty when no row was found, which iniTide checks.
     */
    class tideData {
        public String PortID;
        public String Date;
        public String DateN;
        public String Data;

        public tideData() {
            PortID = "";
            Date = "";
            DateN = "";
            Data = "";
        }
    }

    /**
     * Tries three lookups in turn until one finds a row: the exact port and date; the same port on
     * dates 27, 54, 81 and so on days earlier, up to twelve steps; then any date whose DateN ends
     * with the lunar day label. Exceptions are logged and whatever was filled is returned.
     */
    public tideData getTide(String portid, String date, String chinDay) {
        tideData data = new tideData();
        try {
            //同日期数据
            if (data.PortID.equalsIgnoreCase("")) {
                String[] columns = new String[]{"PortID", "Date", "DateN", "Data"};
                String where = "PortID = ? AND Date = ?";
                String[] whereData = new String[]{portid, date};
                String orderby = "Date ASC";
                Cursor cursor = db.query("BD_Tide", columns, where, whereData, null, null, orderby);
                String tidesdata = "";
                String PortID = "", Date = "", DateN = "";
                // Rows come in ascending Date order and each overwrites the last, so the latest
                // matching row is kept.
                while (cursor.moveToNext()) {
                    PortID = cursor.getString(0);
                    Date = cursor.getString(1);
                    DateN = cursor.getString(2);
                    tidesdata = cursor.getString(3);
                }
                data.PortID = PortID;
                data.Date = Date;
                data.DateN = DateN;
                data.Data = tidesdata;
                cursor.close();
            }
            //按27.32天周期向前推查最多12次
            if (data.PortID.equalsIgnoreCase("")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date dt = sdf.parse(date);
                // The day offset is truncated toward zero: i = 0 gives -27, i = 1 gives -54 from
                // -54.64, i = 2 gives -81 from -81.96; the twelfth try reaches 327 days back.
                for (int i = 0; i < 12; i++) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dt);
                    // Calendar.add carries across month and year boundaries.
                    calendar.add(Calendar.DATE, (int) (((i + 1) * -27.32)));
                    String year = String.valueOf(calendar.get(Calendar.YEAR));
                    String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                    String day = String.valueOf(calendar.get(Calendar.DATE));
                    // Built as yyyy-MM-dd with zero padding, the same form as the Date column the
                    // exact lookup uses.
                    String dateAll = year + "-" + (month.length() == 1 ? "0" + month : month) + "-" + (day.length() == 1 ? "0" + day : day);
                    String[] columns = new String[]{"PortID", "Date", "DateN", "Data"};
                    String where = "PortID = ? AND Date = ?";
                    String[] whereData = new String[]{portid, dateAll};
                    String orderby = "Date ASC";
                    Cursor cursor = db.query("BD_Tide", columns, where, whereData, null, null, orderby);
                    String tidesdata = "";
                    String PortID = "", Date = "", DateN = "";
                    while (cursor.moveToNext()) {
                        PortID = cursor.getString(0);
                        Date = cursor.getString(1);
                        DateN = cursor.getString(2);
                        tidesdata = cursor.getString(3);
                    }
                    data.PortID = PortID;
                    data.Date = Date;
                    data.DateN = DateN;
                    data.Data = tidesdata;
                    cursor.close();
                    // Stops at the first earlier date that has a row; otherwise the next, older
                    // step is tried.
                    if (data.PortID.equalsIgnoreCase("")) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
            //相同日子数据
            if (data.PortID.equalsIgnoreCase("")) {
                String[] columns = new String[]{"PortID", "Date", "DateN", "Data"};
                // The leading % matches any stored DateN ending with the label, for example 初八,
                // across all dates in the table.
                String where = "PortID = ? AND DateN LIKE ?";
                String[] whereData = new String[]{portid, "%" + chinDay};
                String orderby = "Date ASC";
                Cursor cursor = db.query("BD_Tide", columns, where, whereData, null, null, orderby);
                String tidesdata = "";
                String PortID = "", Date = "", DateN = "";
                while (cursor.moveToNext()) {
                    PortID = cursor.getString(0);
                    Date = cursor.getString(1);
                    DateN = cursor.getString(2);
                    tidesdata = cursor.getString(3);
                }
                data.PortID = PortID;
                data.Date = Date;
                data.DateN = DateN;
                data.Data = tidesdata;
                cursor.close();
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
        return data;
    }

    boolean onClick = false;
    /**
     * Padded hours and heights from the last iniChart call.
     */
    double[] x = null;
    double[] y = null;
    /**
     * Padded curve keyed by hour; TreeMap keeps the hours ascending, and a repeated hour keeps the
     * later height.
     */
    Map<Float, Float> chartData = new TreeMap<Float, Float>();

    /**
     * Draws the day's points as a smoothed white line over 0 to 24 hours, padded across midnight
     * as in iniTide so the curve runs off both edges, and sizes the height axis in steps of 50
     * around max and min.
     */
    private void iniChart(ArrayList wavesTimes, ArrayList wavesHeights) {
        try {
            ArrayList<Double> times = new ArrayList<Double>();
            ArrayList<Double> heights = new ArrayList<Double>();
            for (int i = 0; i < wavesTimes.size(); i++) {
                // Times arrive as the HH:mm strings built by ParseTime in iniTide;
                // StaticClass.timeParseFloat turns them into x values.
                times.add(Double.valueOf(StaticClass.timeParseFloat(wavesTimes.get(i).toString())));
                heights.add(Double.parseDouble(wavesHeights.get(i).toString()));
            }
            x = new double[times.size() + 2];
            y = new double[heights.size() + 2];
            // An empty list throws here, the exception is logged and the chart keeps its previous
            // data.
            x[0] = 0 - (24 - times.get(times.size() - 1).doubleValue());
            y[0] = heights.get(heights.size() - 1).doubleValue();
            x[times.size() + 1] = times.get(0).doubleValue() + 24;
            y[heights.size() + 1] = heights.get(0).doubleValue();
            for (int i = 0; i < times.size(); i++) {
                x[i + 1] = times.get(i).doubleValue();
                y[i + 1] = heights.get(i).doubleValue();
            }
            float max = 0;
            float min = 0;
            for (int i = 0; i < y.length; i++) {
                if (i == 0) {
                    max = (float) y[i];
                    min = (float) y[i];
                } else {
                    if (max < y[i]) {
                        max = (float) y[i];
                    }
                    if (min > y[i]) {
                        min = (float) y[i];
                    }
                }
            }
            chartData = new TreeMap<Float, Float>();
            for (int i = 0; i < x.length; i++) {
                float time = (float) x[i];
                float cost = (float) y[i];
                chartData.put(time, cost);
            }
            ArrayList<Entry> values = new ArrayList<>();
            for (int i = 0; i < y.length; i++) {
                float time = (float) x[i];
                float height = (float) y[i];
                values.add(new Entry(time, height));
            }
            LineDataSet lineDataSet = new LineDataSet(values, "潮汐数据");
            lineDataSet.setLabel("");
            lineDataSet.setLineWidth(1.75f);
            lineDataSet.setCircleRadius(3f);
            lineDataSet.setColor(Color.WHITE);
            lineDataSet.setCircleColor(Color.WHITE);
            lineDataSet.setHighLightColor(Color.WHITE);
            lineDataSet.setHighlightEnabled(true);
            lineDataSet.setValueTextColor(Color.WHITE);
            lineDataSet.setValueTextSize(8);
            List<ILineDataSet> lineDataSets = new ArrayList<>();
            lineDataSets.add(lineDataSet);
            // CUBIC_BEZIER draws a smooth curve through the points instead of straight segments
            // between them.
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            LineData lineData = new LineData(lineDataSets);
            chart_tide.setDrawBorders(false);
            Description description = new Description();
            description.setText("");
            chart_tide.setDescription(description);
            chart_tide.setNoDataText("无数据");
            // Tapping a point shows ChartMarkerView built from R.layout.layout_markerview.
            ChartMarkerView mv = new ChartMarkerView(mContext, R.layout.layout_markerview);
            chart_tide.setMarker(mv);
            chart_tide.setDrawGridBackground(false);
            // ARGB white at alpha 112; it only shows when grid background drawing is turned on,
            // which the line above leaves off.
            chart_tide.setGridBackgroundColor((112 << 24) | (255 << 16) | (255 << 8) | (255 << 0));
            chart_tide.setTouchEnabled(true);
            chart_tide.setDragEnabled(true);
            chart_tide.setScaleEnabled(false);
            chart_tide.setPinchZoom(false);
            chart_tide.setBackgroundColor(getResources().getColor(R.color.main));
            chart_tide.setData(lineData);
            Legend mLegend = chart_tide.getLegend();
            mLegend.setForm(Legend.LegendForm.NONE);
            mLegend.setFormSize(6f);
            mLegend.setTextColor(Color.WHITE);
            // Shows the whole day at once; the padded points below 0 and above 24 lie outside the
            // fixed axis range.
            chart_tide.setVisibleXRange(0, 24);
            XAxis xAxis = chart_tide.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextColor(Color.WHITE);
            xAxis.setTextSize(10f);
            xAxis.setAxisMaximum(24);
            xAxis.setAxisMinimum(0);
            xAxis.setGridColor(Color.WHITE);
            xAxis.setDrawGridLines(false);
            // Twenty-four labels, about one per hour across the 0 to 24 axis.
            xAxis.setLabelCount(24);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(true);

            YAxis axisLeft = chart_tide.getAxisLeft();
            YAxis axisRight = chart_tide.getAxisRight();
            axisLeft.setTextColor(Color.WHITE);
            axisLeft.setTextSize(10f);
            // The top is Floor(max + 20): max 312 gives 332, then 350. The bottom is 0 when min is
            // positive, else Floor(min - 20), so min -15 gives -50 and min 0 also gives -50. With
            // labels forced 50 apart, 350 to 0 gives 8 labels and 350 to -50 gives 9.
            axisLeft.setAxisMaximum(Floor(max + 20));
            float axisLength = Floor(max + 20);
            if (min > 0) {
                axisLeft.setAxisMinimum(0);
                axisLength -= 0;
            } else {
                axisLeft.setAxisMinimum(Floor(min - 20));
                axisLength -= Floor(min - 20);
            }
            axisLeft.setGridColor(Color.WHITE);
            axisLeft.setLabelCount((int) axisLength / 50 + 1, true);
            axisRight.setDrawAxisLine(false);
            axisRight.setDrawGridLines(false);
            axisRight.setDrawLabels(false);
            chart_tide.animateX(1000);
            chart_tide.setBackgroundColor(getResources().getColor(R.color.main));
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /**
     * Fills the table rows in order and skips empty slots, so later entries move up. Rows beyond
     * the list are cleared.
     */
    private void iniTable(JSONObject objData) {
        try {
            List<tableItem> list = new ArrayList<tableItem>();
            String type1 = objData.getString("type1");
            String type2 = objData.getString("type2");
            String type3 = objData.getString("type3");
            String type4 = objData.getString("type4");
            String time1 = objData.getString("time1");
            String time2 = objData.getString("time2");
            String time3 = objData.getString("time3");
            String time4 = objData.getString("time4");
            String height1 = objData.getString("height1");
            String height2 = objData.getString("height2");
            String height3 = objData.getString("height3");
            String height4 = objData.getString("height4");
            if (!type1.equalsIgnoreCase("")) {
                tableItem item = new tableItem();
                // The time string makes a round trip through StaticClass.timeParseFloat and
                // floatParseTime before it is shown.
                item.time = StaticClass.floatParseTime(StaticClass.timeParseFloat(time1));
                item.height = height1;
                item.type = type1;
                list.add(item);
            }
            if (!type2.equalsIgnoreCase("")) {
                tableItem item = new tableItem();
                item.time = StaticClass.floatParseTime(StaticClass.timeParseFloat(time2));
                item.height = height2;
                item.type = type2;
                list.add(item);
            }
            if (!type3.equalsIgnoreCase("")) {
                tableItem item = new tableItem();
                item.time = StaticClass.floatParseTime(StaticClass.timeParseFloat(time3));
                item.height = height3;
                item.type = type3;
                list.add(item);
            }
            if (!type4.equalsIgnoreCase("")) {
                tableItem item = new tableItem();
                item.time = StaticClass.floatParseTime(StaticClass.timeParseFloat(time4));
                item.height = height4;
                item.type = type4;
                list.add(item);
            }
            // Pads to four rows so unused rows are blanked instead of keeping an earlier day's
            // values.
            while (list.size() < 4) {
                list.add(new tableItem());
            }
            for (int i = 0; i < list.size(); i++) {
                switch (i) {
                    case 0:
                        txt_type0.setText(list.get(i).type);
                        txt_time0.setText(list.get(i).time);
                        txt_height0.setText(list.get(i).height);
                        break;
                    case 1:
                        txt_type1.setText(list.get(i).type);
                        txt_time1.setText(list.get(i).time);
                        txt_height1.setText(list.get(i).height);
                        break;
                    case 2:
                        txt_type2.setText(list.get(i).type);
                        txt_time2.setText(list.get(i).time);
                        txt_height2.setText(list.get(i).height);
                        break;
                    case 3:
                        txt_type3.setText(list.get(i).type);
                        txt_time3.setText(list.get(i).time);
                        txt_height3.setText(list.get(i).height);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /**
     * Moves a value to the next multiple of 50 away from zero, always strictly past it; Java's %
     * keeps the sign of the dividend. So 130 gives 150, 100 gives 150, -30 gives -50 and -100
     * gives -150.
     */
    private float Floor(float data) {
        float rel = data;
        if (rel >= 0) {
            rel = data - (data % 50) + 50;
        } else {
            rel = data - (data % 50) - 50;
        }
        return rel;
    }

    /**
     * Reads "HH:mm" as the hour plus minutes divided by 60, so "13:30" becomes 13.5. The string
     * must contain a colon, or indexing [1] throws.
     */
    private float ParseTime(String time) {
        // Fields after the second are ignored, so 08:05:30 reads as about 8.083.
        return Float.parseFloat(time.split(":")[0]) + Float.parseFloat(time.split(":")[1]) / 60;
    }

    /**
     * Turns fractional hours back into HH:mm, cutting rather than rounding the minutes: 13.5 gives
     * 13:30, 7.25 gives 07:15 and 24.0 gives 24:00.
     */
    private String ParseTime(double time) {
        String hour = String.valueOf((int) time);
        String minute = String.valueOf((int) ((time - (int) time) * 60));
        if (hour.length() == 1) {
            hour = "0" + hour;
        }
        if (minute.length() == 1) {
            minute = "0" + minute;
        }
        return hour + ":" + minute;
    }

    private String ParseFloat(float data) {
        // At least two integer digits and exactly one decimal: 5 gives 05.0 and 312 gives 312.0.
        DecimalFormat decimalFormat = new DecimalFormat("00.0");
        return decimalFormat.format(data);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing the screen at once.
        dialog();
    }

    /**
     * Confirm finishes the activity; cancel only closes the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确定要退出吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Closes the database opened in onCreate and releases the download receiver and its poller.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
        // The receiver was registered against this activity in onCreate and must be released with
        // it.
        unregisterReceiver(receiver);
        if (ses != null) {
            ses.shutdownNow();
        }
    }
}
