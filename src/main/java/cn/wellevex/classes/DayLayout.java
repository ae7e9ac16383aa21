/*
 * View for one day's tide table. iniTide records the place and date, then posts them to the server
 * on a worker thread. The parsed JSON reply is handed to a Handler, which fills the date labels
 * and up to four tide rows. Entries with an empty type are skipped, so the remaining ones fill the
 * slots from 0 upward. When StaticClass.is_vip is not 1 and StaticClass.dateDiff of the date is 3
 * or more, the table is hidden behind a mask, and clicks on the mask or the date labels call
 * StaticClass.showVip.
 */
package cn.wellevex.classes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.wellevex.tideglobal.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DayLayout extends LinearLayout {
    private String tag = "DayItem";

    /**
     * One TableLayout of tide rows and one mask, plus three date labels and four slots of type,
     * time and height views, all looked up once in the constructor.
     */
    TableLayout layout_tide;
    TextView txt_daten;
    TextView txt_date;
    TextView txt_week;
    TextView txt_mask;
    TextView txt_type0;
    TextView txt_type1;
    TextView txt_type2;
    TextView txt_type3;
    TextView txt_time0;
    TextView txt_time1;
    TextView txt_time2;
    TextView txt_time3;
    TextView txt_height0;
    TextView txt_height1;
    TextView txt_height2;
    TextView txt_height3;

    /**
     * Set by iniTide and read later by the worker thread and the handler. A newer iniTide call
     * therefore changes the date that an older reply is checked against for the mask.
     */
    String place_id = "";
    String date = "";

    /**
     * A Handler created without a Looper binds to the thread that builds this view, normally the
     * UI thread, so all view updates in it run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 0 is handled, and its obj must be the parsed JSONObject reply.
            if (msg.what == 0) {
                try {
                    JSONObject objData = (JSONObject) msg.obj;
                    // getString throws when a key is missing. All of type1 to type4, time1 to
                    // time4 and height1 to height4 must therefore be present, even if empty.
                    // Otherwise the exception is logged and the rows, mask and table visibility
                    // are left unchanged.
                    txt_daten.setText(objData.getString("chinesedate"));
                    txt_date.setText(objData.getString("date"));
                    txt_week.setText(StaticClass.getDayofWeek(objData.getString("date")));

                    List<tableItem> list = new ArrayList<tableItem>();
                    String type1, type2, type3, type4, time1, time2, time3, time4, height1, height2, height3, height4;
                    type1 = objData.getString("type1");
                    type2 = objData.getString("type2");
                    type3 = objData.getString("type3");
                    type4 = objData.getString("type4");
                    time1 = objData.getString("time1");
                    time2 = objData.getString("time2");
                    time3 = objData.getString("time3");
                    time4 = objData.getString("time4");
                    height1 = objData.getString("height1");
                    height2 = objData.getString("height2");
                    height3 = objData.getString("height3");
                    height4 = objData.getString("height4");

                    // Example: type1 "", type2 "A", type3 "B", type4 "" gives a list of two. Slot
                    // 0 shows entry 2 and slot 1 shows entry 3, while slots 2 and 3 keep whatever
                    // text they already had.
                    if (!type1.equalsIgnoreCase("")) {
                        tableItem item = new tableItem();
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

                    // The list holds at most four items, one per non-empty type, so cases 0 to 3
                    // cover every index.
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
                        }
                    }

                    // non-VIP users only see the tide table for the next few days
                    if (StaticClass.is_vip != 1 && StaticClass.dateDiff(date) >= 3) {
                        // Hides the table and shows the mask. The mask and all three date labels
                        // then get listeners that call StaticClass.showVip.
                        layout_tide.setVisibility(GONE);
                        txt_mask.setVisibility(VISIBLE);
                        txt_mask.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StaticClass.showVip();
                            }
                        });
                        txt_daten.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StaticClass.showVip();
                            }
                        });
                        txt_date.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StaticClass.showVip();
                            }
                        });
                        txt_week.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StaticClass.showVip();
                            }
                        });
                    }
                    else {
                        // Restores the table and hides the mask, but leaves any click listeners
                        // set earlier in place.
                        layout_tide.setVisibility(VISIBLE);
                        txt_mask.setVisibility(GONE);
                    }
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
            }
        }
    };

    public DayLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_day, this);

        txt_daten = (TextView) findViewById(R.id.txt_daten);
        txt_date = (TextView) findViewById(R.id.txt_date);
        txt_week = (TextView) findViewById(R.id.txt_week);
        layout_tide = (TableLayout) findViewById(R.id.layout_tide);
        txt_mask = (TextView) findViewById(R.id.txt_mask);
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
    }

    /**
     * Each call starts a new thread and a new request. The reply updates this view whenever it
     * arrives.
     */
    public void iniTide(String pid, String dt) {
        place_id = pid;
        date = dt;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare throws if it is called twice on one thread. Each call here runs
                // on a new thread, so it runs once per thread.
                Looper.prepare();
                try {
                    JSONObject objParam = new JSONObject();
                    objParam.put("place_id", place_id);
                    objParam.put("date", date);
                    // The request body is a JSON object holding place_id and date, sent to
                    // gettide.aspx on the configured server.
                    new Http().postHttp(StaticClass.server + "gettide.aspx", objParam.toString(), new HttpCallback() {
                        @Override
                        public void result(String data) {
                            try {
                                // The reply is parsed here and displayed in the handler. A reply
                                // that is not JSON is logged, and nothing is displayed.
                                handler.obtainMessage(0, new JSONObject(data)).sendToTarget();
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

    /**
     * Holds one row's display strings. Each field defaults to empty.
     */
    class tableItem {
        public String type = "";
        public String time = "";
        public String height = "";
    }
}
