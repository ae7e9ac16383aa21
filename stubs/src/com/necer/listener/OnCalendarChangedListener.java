/* Stand-in for the calendar view library, which no registry serves: a plain view that keeps its date. */
package com.necer.listener;

import com.necer.entity.NDate;

public interface OnCalendarChangedListener {
    void onCalendarDateChanged(NDate date, boolean isClick);

    void onCalendarStateChanged(boolean isMonthSate);
}
