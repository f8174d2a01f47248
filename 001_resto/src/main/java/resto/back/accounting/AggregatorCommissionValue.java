/*
 * Pairs a start date with a percentage as a value object whose two fields are both marked
 * updatable and non-null. Equality compares the date exactly and the percentage through
 * DecimalUtils.areEqual, and hashing strips trailing zeros from the percentage so that hashing
 * stays consistent with that equality.
 */
package resto.back.accounting;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClassEntityField;
import resto.db.Updatable;
import resto.util.DateUtils;
import resto.utils.DecimalUtils;

@DataClassEntityField
public class AggregatorCommissionValue {
    @Updatable
    @NotNull
    private Date dateFrom;

    @NotNull
    @Updatable
    @org.hibernate.validator.NotNull
    private BigDecimal percentage;

    /**
     * Keeps both fields non-null from the start: the date defaults to DateUtils.MAX_DATE and the
     * percentage to zero.
     */
    protected AggregatorCommissionValue() {
        dateFrom = DateUtils.MAX_DATE;
        percentage = BigDecimal.ZERO;
    }

    public AggregatorCommissionValue(@NotNull Date dateFrom, @NotNull BigDecimal percentage) {
        this.dateFrom = dateFrom;
        this.percentage = percentage;
    }

    @NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(@NotNull Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    @NotNull
    public BigDecimal getPercentage() {
        return percentage;
    }

    public void setPercentage(@NotNull BigDecimal percentage) {
        this.percentage = percentage;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares with getClass rather than instanceof, so an instance of a subclass never equals
        // an instance of this class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AggregatorCommissionValue other = (AggregatorCommissionValue) obj;
        // Dates must match to the millisecond, while percentages go through DecimalUtils.areEqual
        // instead of BigDecimal.equals, which would treat 1.0 and 1.00 as different.
        return dateFrom.equals(other.dateFrom)
               && DecimalUtils.areEqual(percentage, other.percentage);
    }

    @Override
    public int hashCode() {
        // Hashes the percentage without trailing zeros, so values equal by DecimalUtils.areEqual
        // hash alike.
        return Objects.hash(dateFrom, percentage.stripTrailingZeros());
    }

    @Override
    public String toString() {
        return String.format("Commission dateFrom %s, percentage %s", dateFrom, percentage);
    }
}
