/* Stand-in for the calendar view library, which no registry serves: a plain view that keeps its date. */
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;

import org.joda.time.LocalDate;

public class Miui10Calendar extends View {
    OnCalendarChangedListener listener;
    NDate date;

    public Miui10Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the day "yyyy-MM-dd" and tells the listener, as a tap on that day would.
     */
    public void jumpDate(String formatDate) {
        date = new NDate(LocalDate.parse(formatDate));
        if (listener != null) {
            listener.onCalendarDateChanged(date, true);
        }
    }
}
