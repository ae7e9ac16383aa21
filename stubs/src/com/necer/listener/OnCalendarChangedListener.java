/* Stand-in for the calendar view library, which no registry serves: what the calendar view tells of the day picked. */
package com.necer.listener;

import com.necer.entity.NDate;

public interface OnCalendarChangedListener {
    void onCalendarDateChanged(NDate date, boolean isClick);

    void onCalendarStateChanged(boolean isMonthSate);
}
