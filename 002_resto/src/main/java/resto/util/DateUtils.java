package resto.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateUtils {
    /**
     * One formatter per thread; DateTimeFormatter itself is immutable, so sharing a single
     * instance would also work.
     */
    private static final ThreadLocal<DateTimeFormatter> DATE_TIME_FORMATTER_THREAD_LOCAL =
    ThreadLocal.withInitial(() -> DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

    public static String format(LocalDateTime dateTime) {
        return DATE_TIME_FORMATTER_THREAD_LOCAL.get().format(dateTime);
    }
}
