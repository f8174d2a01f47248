package resto.back.accounting;

import java.math.BigDecimal;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;

/**
 * What a new transaction is made of; the optional parts are set in a chain.
 */
public class TransactionSettings {
    final Date date;
    final TransactionType type;
    final AccountingTransactionPart from;
    final AccountingTransactionPart to;
    final BigDecimal sum;
    /**
     * Null unless set through sessionId; the constructor leaves it and num unset.
     */
    @Nullable
    Guid sessionId;
    @Nullable
    String num;

    public TransactionSettings(@NotNull Date date, @NotNull TransactionType type, @NotNull AccountingTransactionPart from,
                               @NotNull AccountingTransactionPart to, @NotNull BigDecimal sum) {
        this.date = date;
        this.type = type;
        this.from = from;
        this.to = to;
        this.sum = sum;
    }

    /**
     * The cash session the transaction belongs to.
     */
    @NotNull
    public TransactionSettings sessionId(@Nullable Guid sessionId) {
        // Returns this so calls chain; calling it again replaces the earlier value.
        this.sessionId = sessionId;
        return this;
    }

    /**
     * The number of the document, such as the cash session number.
     */
    @NotNull
    public TransactionSettings num(@Nullable String num) {
        this.num = num;
        return this;
    }
}
