/*
 * Embeds a payment's currency and rate in the owning entity's row: the currency goes through
 * ReferenceEntityType as its id in a uuid column, the rate as a decimal column.
 */
package resto.front.currency;

import java.math.BigDecimal;

import javax.persistence.Embeddable;

import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;

/**
 * The currency of a payment and its rate at the time.
 */
@Embeddable
public class CurrencyRateInfo {
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private CurrencyEntity currency;

    private BigDecimal currencyRate;

    protected CurrencyRateInfo() {
    }

    public CurrencyRateInfo(@NotNull CurrencyEntity currency, @NotNull BigDecimal currencyRate) {
        this.currency = currency;
        this.currencyRate = currencyRate;
    }
}
