/* Stand-in for the calendar view library, which no registry serves: the platform's CalendarView, telling the listener of the day picked. */
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;

import org.joda.time.LocalDate;

public class Miui10Calendar extends CalendarView {
    OnCalendarChangedListener listener;

    public Miui10Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnDateChangeListener(new OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                tell(new LocalDate(year, month + 1, dayOfMonth));
            }
        });
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the day "yyyy-MM-dd" and tells the listener, as a tap on that day would.
     */
    public void jumpDate(String formatDate) {
        LocalDate day = LocalDate.parse(formatDate);
        setDate(day.toDate().getTime());
        tell(day);
    }

    void tell(LocalDate day) {
        if (listener != null) {
            listener.onCalendarDateChanged(new NDate(day), true);
        }
    }
}
