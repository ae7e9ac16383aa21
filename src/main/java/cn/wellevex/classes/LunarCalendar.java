package cn.wellevex.classes;

import com.nlf.calendar.Lunar;

import java.util.Calendar;

/**
 * The lunar date of a day.
 */
public class LunarCalendar {
    Lunar lunar;

    public LunarCalendar(Calendar calendar) {
        lunar = Lunar.fromDate(calendar.getTime());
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
