/*
 * Checks how a day card fills its three rows from the extremes its handler receives: empty types
 * are skipped and the rows left over stay blank.
 */
package cn.wellevex.classes;

import static org.junit.Assert.assertEquals;

import android.os.Message;
import android.widget.TextView;

import cn.wellevex.tideglobal.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card's row packing: a slot with no type is skipped and the next extreme moves up.
 */
@RunWith(RobolectricTestRunner.class)
public class DayLayoutTest {

    @Test
    public void anEmptyTypeMovesTheNextExtremeUp() throws Exception {
        // Built on the Robolectric application; its date is set to today's string before the data
        // arrives.
        DayLayout day = new DayLayout(RuntimeEnvironment.getApplication());
        day.date = Times.getFormatTimes("yyyy-MM-dd");
        JSONObject data = new JSONObject().put("chinesedate", "冬月初九").put("date", day.date)
                .put("type1", "").put("time1", "01:00").put("height1", "90")
                .put("type2", "高潮").put("time2", "7:5").put("height2", "310")
                .put("type3", "").put("time3", "").put("height3", "")
                .put("type4", "低潮").put("time4", "13:30").put("height4", "80");
        // Message 0 with the data as obj is handled by calling handleMessage directly, so the rows
        // fill at once on the test thread.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = data;
        day.handler.handleMessage(msg);
        // Slot 1 has no type, so slot 2 takes the first row, and its "7:5" is expected padded to
        // "07:05".
        assertEquals("高潮 07:05 310", row(day, R.id.txt_type0, R.id.txt_time0, R.id.txt_height0));
        assertEquals("低潮 13:30 80", row(day, R.id.txt_type1, R.id.txt_time1, R.id.txt_height1));
        // Three empty cells joined by single spaces give two spaces.
        assertEquals("  ", row(day, R.id.txt_type2, R.id.txt_time2, R.id.txt_height2));
    }

    /**
     * Joins the texts of the given ids with one space, in id order.
     */
    static String row(DayLayout day, int... ids) {
        List<String> cells = new ArrayList<>();
        for (int id : ids) {
            cells.add(((TextView) day.findViewById(id)).getText().toString());
        }
        return String.join(" ", cells);
    }
}
