package dates;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic on the calendar, for subscription periods.
 */
public class DateUtils {

    public static Date addYears(Date date, int amount) {
        return add(date, Calendar.YEAR, amount);
    }

    /**
     * A day past the end of the new month is clamped to its last day: Jan 31 + 1 month is
     * Feb 28 (29 in a leap year).
     */
    public static Date addMonths(Date date, int amount) {
        return add(date, Calendar.MONTH, amount);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
