/*
 * Runs the online mode. A user with no stored flag is sent to login. Otherwise the screen records
 * the device location and shows the stored port, or opens the port chooser and reloads when it
 * returns. iniPort clears the cards, then loadUserInfo posts the flag on a worker thread. The
 * reply reaches handler on the main thread, which stores the membership and adds the first week of
 * cards. Each scroll to the bottom adds the next week, carrying on from the same day counter.
 */
package cn.wellevex.tideglobal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.DayLayout;
import cn.wellevex.classes.Http;
import cn.wellevex.classes.HttpCallback;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.SmartScrollView;
import cn.wellevex.classes.StaticClass;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Online mode: one card a day for the stored port, from today on; more days come when the list
 * is scrolled to its end.
 */
public class MainActivity extends BaseActivity {
    /**
     * Tag under which every caught exception of this screen is logged.
     */
    private String tag = "MainActivity";
    /**
     * Number of day cards that each addDays call appends.
     */
    static final int DAYS = 7;
    TextView txt_port, txt_offline;
    SmartScrollView scroll_days;
    LinearLayout layout_days;
    /**
     * place_id of the port whose cards are shown, handed to every card that addDays builds.
     */
    String place_id = "";
    /**
     * Offset in days from today of the next card; iniPort resets it to 0 and addDays advances it
     * by one per card.
     */
    int days = 0;

    /**
     * what 5: msg.obj is the user info as a JSONObject; the membership is stored and the cards
     * are built.
     */
    Handler handler = new Handler() {
        // The handler is built with the activity's fields, on the main thread, so this runs there
        // and may touch the card views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 5) {
                    JSONObject objData = (JSONObject) msg.obj;
                    // is_vip arrives as text; a non-number throws here, the catch logs it, and no
                    // cards are added.
                    StaticClass.is_vip = Integer.parseInt(objData.getString("is_vip"));
                    StaticClass.end_date = objData.getString("end_date");
                    // The first week is added only once the reply arrives; a failed request never
                    // sends message 5, so the list stays empty until a scroll reaches the bottom.
                    addDays();
                }
            } catch (Exception ex) {
                Logs.addLog(tag, ex);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // FirstActivity left the application context in StaticClass.mContext; replacing it with
        // this screen gives showVip's AlertDialog an activity to show in.
        mContext = this;
        StaticClass.mContext = this;
        try {
            StaticClass.flag = StaticClass.stHelper.GetSetting("flag");
            // An empty flag means no login. The return keeps the rest of onCreate from running on
            // a finished screen whose views were never looked up.
            if (StaticClass.flag.equalsIgnoreCase("")) {
                startActivity(new Intent(mContext, LoginActivity.class));
                finish();
                return;
            }
            // Runs before the views are found; it may only ask for the permission and return, and
            // the answer then calls it again.
            iniLocation();

            txt_port = (TextView) findViewById(R.id.txt_port);
            txt_port.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 0 is not checked: onActivityResult reloads the port on any
                    // return.
                    startActivityForResult(new Intent(mContext, PortActivity.class), 0);
                }
            });
            // Same switch as txt_online of OfflineActivity, the other way.
            txt_offline = (TextView) findViewById(R.id.txt_offline);
            txt_offline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // soft_type is written before the restart, so FirstActivity reads it and opens
                    // OfflineActivity. Killing the process then drops this screen and the static
                    // state, which FirstActivity sets up again.
                    StaticClass.stHelper.PutSetting("soft_type", "offline");
                    Intent intent = new Intent(mContext, FirstActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            layout_days = (LinearLayout) findViewById(R.id.layout_days);
            scroll_days = (SmartScrollView) findViewById(R.id.scroll_days);
            scroll_days.setOnScrollListener(new SmartScrollView.OnScrollListener() {
                @Override
                public void onScrollTop() {
                }

                @Override
                public void onScrollCenter() {
                }

                @Override
                public void onScrollBottom() {
                    // Each time the bottom is reached, another DAYS cards follow the last one,
                    // even before the membership reply has come.
                    addDays();
                }
            });

            // With no stored port the chooser opens first and iniPort waits for its return; with a
            // port the cards load at once.
            if (StaticClass.stHelper.GetSetting("port").equalsIgnoreCase("")) {
                startActivityForResult(new Intent(mContext, PortActivity.class), 0);
            } else {
                iniPort();
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on every return, a cancelled chooser included. If there is still no port, parsing
        // the empty setting throws and is logged. The old cards stay, since clearing comes after
        // the parse.
        iniPort();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission again whatever the answer; once it is granted, the location is
        // read.
        iniLocation();
    }

    /**
     * Stores the device's last known location, asking for the permission first when needed.
     */
    private void iniLocation() {
        try {
            // Runtime permission exists only from Android M on; older versions go straight to
            // reading the location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return;
            }
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Tries the last GPS fix first and the network one second; if both are null nothing is
            // stored and the earlier values stay.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                StaticClass.latitude = location.getLatitude();
                StaticClass.lngitude = location.getLongitude();
                // Also kept in the settings as text, so the values outlive the process.
                StaticClass.stHelper.PutSetting("latitude", String.valueOf(StaticClass.latitude));
                StaticClass.stHelper.PutSetting("lngitude", String.valueOf(StaticClass.lngitude));
            }
        } catch (Exception ex) {
            // Any failure, such as a SecurityException from the location calls, is only logged.
            Logs.addLog(tag, ex);
        }
    }

    /**
     * Shows the stored port and rebuilds its cards once the membership is known.
     */
    private void iniPort() {
        try {
            // The port setting is JSON text with these keys; a missing key throws, and nothing
            // below runs.
            JSONObject objPort = new JSONObject(StaticClass.stHelper.GetSetting("port"));
            place_id = objPort.getString("place_id");
            // Published in StaticClass.port for the other screens.
            StaticClass.port = place_id;
            txt_port.setText(objPort.getString("port_name") + " " + objPort.getString("province_name") + " " + objPort.getString("country_name") + " " + objPort.getString("land_name"));
            // Clearing the views and resetting the offset make a newly chosen port's cards start
            // again from today.
            layout_days.removeAllViews();
            days = 0;
            loadUserInfo();
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    private void loadUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call makes a new thread, so prepare runs once per thread, as Looper
                // requires.
                Looper.prepare();
                try {
                    JSONObject objParam = new JSONObject();
                    objParam.put("flag", StaticClass.flag);
                    // Blocks this worker until the body is read. The callback runs here, on the
                    // worker, so the parsed object reaches the main thread only through handler as
                    // message 5.
                    new Http().postHttp(StaticClass.server + "getuserinfo.aspx", objParam.toString(), new HttpCallback() {
                        @Override
                        public void result(String data) {
                            try {
                                // A body that is not JSON throws in the constructor; it is logged
                                // and no message is sent.
                                handler.obtainMessage(5, new JSONObject(data)).sendToTarget();
                            } catch (Exception ex) {
                                Logs.addLog(tag, ex);
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Network and HTTP failures from postHttp end here: no message is sent, so no
                    // cards appear.
                    Logs.addLog(tag, ex);
                }
            }
        }).start();
    }

    /**
     * Adds the cards of the next DAYS days.
     */
    private void addDays() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < DAYS; i++) {
            // A fresh calendar per card counts from the current day at call time. For example, a
            // second call with days at 7 gives today+7 to today+13.
            Calendar calendar = Calendar.getInstance();
            // Post-increment: this card uses the current offset, then the counter moves on.
            calendar.add(Calendar.DATE, days++);
            DayLayout day = new DayLayout(mContext);
            day.iniTide(place_id, sdf.format(calendar.getTime()));
            layout_days.addView(day);
        }
    }
}
