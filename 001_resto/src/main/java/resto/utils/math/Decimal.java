/*
 * Wraps a BigDecimal so that equality, ordering and hashing all go by numeric value rather than
 * scale, and every operation returns a new instance.
 */
package resto.utils.math;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable decimal number; equal values are equal whatever their scale, so 2 equals 2.00.
 */
public final class Decimal implements Comparable<Decimal> {
    public static final Decimal ZERO = new Decimal(BigDecimal.ZERO);

    @NotNull
    private final BigDecimal value;

    private Decimal(@NotNull BigDecimal value) {
        this.value = value;
    }

    @NotNull
    public static Decimal valueOf(@NotNull BigDecimal value) {
        return new Decimal(value);
    }

    @NotNull
    public Decimal add(@NotNull Decimal other) {
        return new Decimal(value.add(other.value));
    }

    @NotNull
    public BigDecimal toBigDecimal() {
        return value;
    }

    @Override
    public int compareTo(@NotNull Decimal other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Decimal && value.compareTo(((Decimal) o).value) == 0;
    }

    @Override
    public int hashCode() {
        // BigDecimal's own hashCode depends on scale, so trailing zeros are stripped first to give
        // 2 and 2.00, which equals calls equal, the same hash.
        return value.stripTrailingZeros().hashCode();
    }

    @Override
    public String toString() {
        // Plain notation avoids exponents, so 1E+3 prints as 1000.
        return value.toPlainString();
    }
}
