package cn.wellevex.classes;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * The lunar date of the calendar's day (its year, month and day, whatever its time zone).
 */
public class LunarCalendar {
    Lunar lunar;

    public LunarCalendar(Calendar calendar) {
        lunar = Solar.fromYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)).getLunar();
    }

    /**
     * The lunar day alone, "初一" to "三十".
     */
    public String toChineseDateString() {
        return lunar.getDayInChinese();
    }

    /**
     * The full lunar date, ending in the lunar day.
     */
    @Override
    public String toString() {
        return lunar.toString();
    }
}
