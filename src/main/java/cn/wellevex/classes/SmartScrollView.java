package cn.wellevex.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells a single listener whether it is at the top, the bottom or in between.
 */
public class SmartScrollView extends ScrollView {
    String tag = "SmartScrollView";
    OnScrollListener onScrollListener;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        try {
            // At position 0 the top callback fires, and so does the centre callback unless the
            // content also ends exactly at the bottom edge.
            if (getScrollY() == 0) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollTop();
                }
            }
            // With no child, getChildAt returns null and getBottom throws. The exception is caught
            // and logged.
            View s = getChildAt(getChildCount() - 1);
            int d = s.getBottom();
            // Bottom is reached only when the difference is exactly zero. In that case
            // super.onScrollChanged is skipped for the event.
            if ((d - (getHeight() + getScrollY())) == 0) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollBottom();
                }
            } else {
                if (onScrollListener != null) {
                    onScrollListener.onScrollCenter();
                }
                super.onScrollChanged(l, t, oldl, oldt);
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    public void setOnScrollListener(OnScrollListener ol) {
        onScrollListener = ol;
    }

    public interface OnScrollListener {
        void onScrollTop();

        void onScrollCenter();

        void onScrollBottom();

    }


}
