package resto.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateUtils {
    /**
     * One formatter per thread; DateTimeFormatter itself is immutable, so sharing a single
     * instance would also work.
     */
    private static final ThreadLocal<DateTimeFormatter> DATE_TIME_FORMATTER_THREAD_LOCAL =
    ThreadLocal.withInitial(() -> DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

    /**
     * The latest date the server works with: the start of 1 January 9999 in the default time zone.
     */
    public static final Date MAX_DATE = toDate(LocalDate.of(9999, 1, 1));

    public static String format(LocalDateTime dateTime) {
        return DATE_TIME_FORMATTER_THREAD_LOCAL.get().format(dateTime);
    }

    /**
     * The start of the date's day in the default time zone.
     */
    public static Date toStartOfTheDay(Date date) {
        return toDate(toLocalDate(date));
    }

    public static boolean isBeforeOrEqual(Date date, Date other) {
        return !date.after(other);
    }

    public static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate toLocalDate(Date date) {
        // java.sql.Date has no toInstant, so the milliseconds are read instead.
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
