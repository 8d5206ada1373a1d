/*
 * Truncates a timestamp to midnight at the start of its day in the default time zone, either for a
 * given instant or for now shifted by an offset.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class DayStartCalculator {
    public static final DayStartCalculator instance = new DayStartCalculator();

    public final long startOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Intrinsics.checkNotNullExpressionValue(calendar, "Calendar.getInstance().a\u2026MILLISECOND, 0)\n        }");
        return calendar.getTimeInMillis();
    }

    public final long startOfDayOffset(long offsetMillis) {
        // An offset of 86,400,000 ms gives the start of tomorrow on a day of 24 hours.
        return startOfDay(new Date().getTime() + offsetMillis);
    }
}
