package resto.utils;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

public final class DecimalUtils {

    private DecimalUtils() {
    }

    /**
     * Compares by value, so 1.5 equals 1.50; null equals only null.
     */
    public static boolean areEqual(@Nullable BigDecimal a, @Nullable BigDecimal b) {
        // Uses compareTo rather than equals, because BigDecimal.equals also compares scale.
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }
}
