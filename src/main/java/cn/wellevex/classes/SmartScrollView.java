/*
 * ScrollView that reports through a listener whether each scroll change leaves it at the top, at
 * the bottom or in between. Every onScrollChanged call checks the position and calls the matching
 * callback. When no listener is set, nothing is called.
 */
package cn.wellevex.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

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
        super.onScrollChanged(l, t, oldl, oldt);
        try {
            // At position 0 the top callback fires, and the centre callback does not.
            if (getScrollY() == 0) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollTop();
                }
            }
            // If there are no children, getChildAt(-1) returns null. The NullPointerException is
            // caught and logged, and no bottom or centre callback fires.
            View lastChild = getChildAt(getChildCount() - 1);
            int bottom = lastChild.getBottom();
            // Bottom is reached only when the difference is exactly zero.
            if ((bottom - (getHeight() + getScrollY())) == 0) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollBottom();
                }
            } else if (getScrollY() != 0) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollCenter();
                }
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops all callbacks.
     */
    public void setOnScrollListener(OnScrollListener ol) {
        onScrollListener = ol;
    }

    public interface OnScrollListener {
        void onScrollTop();

        void onScrollCenter();

        void onScrollBottom();

    }


}
