package cn.wellevex.tideglobal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.wellevex.classes.Logs;
import cn.wellevex.classes.SettingHelper;
import cn.wellevex.classes.StaticClass;

/**
 * The launcher: prepares the shared state, opens the offline or the online mode as the setting
 * "soft_type" says, then closes.
 */
public class FirstActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StaticClass.mContext = getApplicationContext();
        Logs.mContext = getApplicationContext();
        StaticClass.stHelper = new SettingHelper(this);
        StaticClass.tidedata_url = StaticClass.server + "tidedata.aspx";

        boolean offline = StaticClass.stHelper.GetSetting("soft_type").equalsIgnoreCase("offline");
        startActivity(new Intent(this, offline ? OfflineActivity.class : MainActivity.class));
        finish();
    }
}
