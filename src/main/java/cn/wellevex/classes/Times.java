package cn.wellevex.classes;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Times {
    /**
     * The present time in the given pattern, e.g. "yyyy-MM-dd".
     */
    public static String getFormatTimes(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
