/*
 * Lists ports near the stored coordinates, plus a favourites list kept as a JSON array string in
 * the "favourate" setting. A worker thread posts the coordinates to the server and hands the
 * parsed reply to handler as message 0, which rebuilds the port list. Message 1 rebuilds the
 * favourites from the setting. Tapping either list saves that port's JSON under "port" and
 * finishes with result 0. A long press adds the port to favourites from the port list, or removes
 * it from the favourites list, then sends message 1 again.
 */
package cn.wellevex.tideglobal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Http;
import cn.wellevex.classes.HttpCallback;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortActivity extends BaseActivity
{
    private String tag="PortActivity";
    LinearLayout layout_favourate,layout_ports;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_port);
        mContext = this;

        try
        {
            layout_favourate=(LinearLayout)findViewById(R.id.layout_favourate);
            layout_ports=(LinearLayout)findViewById(R.id.layout_ports);

            // If either coordinate is exactly 0, both are reloaded from settings. If the stored
            // text is not a number, parseDouble throws, and the catch below skips loading ports
            // and favourites.
            if(StaticClass.latitude==0 || StaticClass.lngitude==0)
            {
                StaticClass.latitude = Double.parseDouble(StaticClass.stHelper.GetSetting("latitude"));
                StaticClass.lngitude = Double.parseDouble(StaticClass.stHelper.GetSetting("lngitude"));
            }

            // loadPorts returns at once while its thread works. The favourites message is queued
            // too, so either list may be drawn first.
            loadPorts();
            iniFavourate();
            MessageBox("长按港口收藏");

        }
        catch (Exception ex)
        {
            Logs.addLog(tag,ex);
        }

    }

    private void loadPorts()
    {
        showProgressDialog(mContext,"加载港口");
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Each call starts a new thread, so preparing a Looper here happens once per
                // thread.
                Looper.prepare();
                try
                {
                    JSONObject objParam = new JSONObject();
                    objParam.put("latitude", StaticClass.latitude);
                    // The key name "lngitude" is what goes to the server and into the settings, so
                    // it must match on both sides.
                    objParam.put("lngitude", StaticClass.lngitude);
                    new Http().postHttp(StaticClass.server + "getports.aspx", objParam.toString(), new HttpCallback() {
                        @Override
                        public void result(String data) {
                            try {
                                // Only a reply that parses as JSON reaches the handler. A parse
                                // failure is logged and the port list keeps its old rows.
                                handler.obtainMessage(0, new JSONObject(data)).sendToTarget();
                            } catch (Exception ex) {
                                Logs.addLog(tag, ex);
                            }
                        }
                    });
                } catch (Exception ex)
                {
                    Logs.addLog(tag,ex);

                } finally
                {
                    // The dialog is dismissed in finally, so it closes even when building or
                    // sending the request throws.
                    dismissProgressDialog();
                }
            }
        });
        thread.start();
    }

    private void iniFavourate()
    {
        // Going through the handler makes the favourites rebuild run in handleMessage like the
        // port list. The long-press handlers reuse it to refresh after a change.
        Message msg=new Message();
        msg.what=1;
        handler.sendMessage(msg);
    }


    /**
     * The handler is created when the activity is constructed, so handleMessage runs on that
     * thread's looper. That is why the worker thread sends data here instead of touching views.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                {
                    try
                    {

                        JSONObject obj=(JSONObject)msg.obj;
                        // The reply must hold a "datas" array. Each item needs port_name,
                        // province_name, country_name, land_name and distance, or getString
                        // throws. The catch then keeps the rows already added and skips the
                        // no-data row.
                        JSONArray arrayData=obj.getJSONArray("datas");
                        layout_ports.removeAllViews();
                        for(int i=0;i<arrayData.length();i++)
                        {
                            final JSONObject objPort=arrayData.getJSONObject(i);
                            // Each port gets its list position as text, e.g. the third port gets
                            // "2". This key becomes part of the JSON saved for selection and
                            // favourites.
                            objPort.put("index",String.valueOf(i));

                            LayoutInflater mInflater = LayoutInflater.from(mContext);
                            View convertView = mInflater.inflate(R.layout.layout_port, null);
                            ImageView img_port=(ImageView)convertView.findViewById(R.id.img_port);
                            TextView txt_port=(TextView)convertView.findViewById(R.id.txt_port);
                            TextView txt_distance=(TextView)convertView.findViewById(R.id.txt_distance);

                            // The row shows the four names joined by spaces. Distance is shown as
                            // given with "km" appended.
                            txt_port.setText(objPort.getString("port_name")+" "+objPort.getString("province_name")+" "+objPort.getString("country_name")+" "+objPort.getString("land_name"));
                            txt_distance.setText(objPort.getString("distance")+"km");



                            convertView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // The chosen port goes back through the "port" setting. The
                                    // result Intent carries no extras.
                                    StaticClass.stHelper.PutSetting("port",objPort.toString());
                                    setResult(0,new Intent());
                                    finish();

                                }
                            });

                            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v)
                                {
                                    try
                                    {
                                        // An empty setting means no favourites yet. Any other text
                                        // must parse as a JSON array or the long press only logs.
                                        String data = StaticClass.stHelper.GetSetting("favourate");
                                        JSONArray arrayData = new JSONArray();
                                        if (!data.equalsIgnoreCase("")) {
                                            arrayData = new JSONArray(data);
                                        }
                                        boolean isHas=false;
                                        for(int i=0;i<arrayData.length();i++)
                                        {
                                            JSONObject obj=arrayData.getJSONObject(i);
                                            // Entries match on their whole JSON text, ignoring
                                            // case. A port fetched again at another index or
                                            // distance gives different text and so becomes a
                                            // separate entry.
                                            if(obj.toString().equalsIgnoreCase(objPort.toString()))
                                            {
                                                isHas=true;
                                                break;
                                            }
                                        }

                                        if(!isHas)
                                        { arrayData.put(objPort);}

                                        // The list is saved and the message shown even when the
                                        // port was already present and nothing was added.
                                        StaticClass.stHelper.PutSetting("favourate", arrayData.toString());
                                        MessageBox("收藏成功");
                                        iniFavourate();

                                    }
                                    catch (Exception ex)
                                    {
                                        Logs.addLog(tag,ex);
                                    }

                                    // Returning true consumes the long press, so the click
                                    // listener does not also fire and close the screen.
                                    return true;
                                }
                            });

                            layout_ports.addView(convertView);
                        }

                        // An empty "datas" array shows a single no-data row in place of ports.
                        if(arrayData.length()==0)
                        {
                            LayoutInflater mInflater = LayoutInflater.from(mContext);
                            View convertView = mInflater.inflate(R.layout.layout_nodata, null);
                            layout_ports.addView(convertView);
                        }
                        
                    } catch (Exception ex)
                    {
                        Logs.addLog(tag,ex);
                    }

                    break;
                }
                case 1:
                {
                    try
                    {
                        // The favourites are read from the setting on every rebuild; nothing is
                        // cached between messages.
                        String data=StaticClass.stHelper.GetSetting("favourate");
                        JSONArray arrayData=new JSONArray();
                        if(!data.equalsIgnoreCase(""))
                        {
                            arrayData=new JSONArray(data);
                        }


                        layout_favourate.removeAllViews();
                        for(int i=0;i<arrayData.length();i++)
                        {
                            final JSONObject objPort=arrayData.getJSONObject(i);


                            LayoutInflater mInflater = LayoutInflater.from(mContext);
                            View convertView = mInflater.inflate(R.layout.layout_port, null);
                            ImageView img_port=(ImageView)convertView.findViewById(R.id.img_port);
                            TextView txt_port=(TextView)convertView.findViewById(R.id.txt_port);
                            TextView txt_distance=(TextView)convertView.findViewById(R.id.txt_distance);

                            txt_port.setText(objPort.getString("port_name")+" "+objPort.getString("province_name")+" "+objPort.getString("country_name")+" "+objPort.getString("land_name"));
                            txt_distance.setText(objPort.getString("distance")+"km");



                            convertView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Selecting a favourite works exactly like selecting a fetched
                                    // port.
                                    StaticClass.stHelper.PutSetting("port",objPort.toString());
                                    setResult(0,new Intent());
                                    finish();

                                }
                            });

                            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v)
                                {
                                    try
                                    {
                                        String data = StaticClass.stHelper.GetSetting("favourate");
                                        JSONArray arrayData = new JSONArray();
                                        // Copying every non-matching entry into a new array
                                        // removes all copies whose text equals this port, ignoring
                                        // case.
                                        JSONArray arrayData2 = new JSONArray();
                                        if (!data.equalsIgnoreCase("")) {
                                            arrayData = new JSONArray(data);
                                        }

                                        for(int i=0;i<arrayData.length();i++)
                                        {
                                            JSONObject obj=arrayData.getJSONObject(i);
                                            if(!obj.toString().equalsIgnoreCase(objPort.toString()))
                                            { arrayData2.put(obj); }
                                        }

                                        // The filtered array replaces the stored one even if
                                        // nothing matched.
                                        StaticClass.stHelper.PutSetting("favourate", arrayData2.toString());
                                        MessageBox("取消收藏");
                                        iniFavourate();

                                    }
                                    catch (Exception ex)
                                    {
                                        Logs.addLog(tag,ex);
                                    }

                                    return true;
                                }
                            });

                            layout_favourate.addView(convertView);
                        }

                        // With no favourites left, the no-data row fills the list.
                        if(arrayData.length()==0)
                        {
                            LayoutInflater mInflater = LayoutInflater.from(mContext);
                            View convertView = mInflater.inflate(R.layout.layout_nodata, null);
                            layout_favourate.addView(convertView);
                        }

                    }
                    catch (Exception ex)
                    {
                        Logs.addLog(tag,ex);
                    }
                    break;
                }

            }
        }
    };
}
