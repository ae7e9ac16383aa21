/*
 * Chart marker that shows a highlighted point's x value as an hh:mm time and its y value as a
 * height. Before each refresh it sets an offset that places the marker to the right of, centred on
 * or to the left of the point by x, and above, halfway or below it by y.
 */
package cn.wellevex.classes;

import android.content.Context;
import android.widget.TextView;

import cn.wellevex.tideglobal.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class ChartMarkerView extends MarkerView {
    String tag = "ChartMarkerView";

    TextView txt_time;
    TextView txt_height;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        try{
            txt_time = (TextView) findViewById(R.id.txt_time);
            txt_height = (TextView) findViewById(R.id.txt_height);
        }
        catch (Exception ex){
            Logs.addLog(tag, ex);
        }
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        try{
            float x = 0;
            // For x below 8 the marker sits to the right of the point, for 8 up to 16 it is
            // centred, and from 16 on it sits to the left. The arithmetic is integer, so a width
            // of 201 gives -201/2 = -100.
            if (e.getX() < 8){
                x = 0;
            }
            else if (8 <= e.getX() && e.getX() < 16) {
                x = getMeasuredWidth() * -1/2;
            }
            else {
                x = getMeasuredWidth() * -1;
            }

            float y = 0;
            // For y below 100 the marker is lifted a full height, for 100 up to 300 it is lifted
            // half its height, and from 300 on it is not shifted.
            if (e.getY() < 100){
                y = getMeasuredHeight() * -1;
            }
            else if (100 <= e.getY() && e.getY() < 300) {
                y = getMeasuredHeight() * -1 / 2;
            }
            else {
                y = 0;
            }
            setOffset(x, y);

            txt_time.setText("时间：" + FloatParseTime(e.getX()));
            txt_height.setText("高度：" + e.getY());
        }
        catch (Exception ex){
            Logs.addLog(tag, ex);
        }
    }

    /**
     * Whole hours come from the floor, and minutes come from the fraction times 60, floored.
     * Example: 13.75 gives "13" and 45, so "13:45". 9.5 gives "09:30" after zero padding.
     */
    private String FloatParseTime(double data) {
        String time = "";
        try {
            String hour = "" + Math.round(Math.floor(data));
            String min = "" + Math.round(Math.floor((data - Math.floor(data)) * 60));

            hour = hour.length() == 1 ? "0" + hour : hour;
            min = min.length() == 1 ? "0" + min : min;

            time = hour + ":" + min;
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
        return time;
    }
}
