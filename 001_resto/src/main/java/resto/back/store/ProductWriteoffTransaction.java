/*
 * Builds a session write-off accounting transaction. Its two parts carry the same product, size
 * and amount, one on the store and one on accountTo. The whole transaction is valued at sum and
 * tagged with the session id.
 */
package resto.back.store;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.TransactionSettings;
import resto.back.accounting.TransactionType;
import resto.db.Guid;

/**
 * Products written off a store by the sales of a cash session; both sides carry the product, its
 * size and the amount.
 */
@Entity
@AccessType("field")
@Inheritance
@DiscriminatorValue("PWT")
public class ProductWriteoffTransaction extends AccountingTransaction {

    protected ProductWriteoffTransaction() {
    }

    public ProductWriteoffTransaction(
            @NotNull Date date,
            @NotNull Guid sessionId,
            @NotNull Store store,
            @Nullable Account accountTo,
            @NotNull Product product,
            @Nullable ProductSize productSize,
            @NotNull BigDecimal amount,
            @NotNull BigDecimal sum) {
        // The store part is passed first and the accountTo part second, both with the same amount;
        // accountTo may be null, and sessionId is attached through the settings builder.
        super(new TransactionSettings(
                date,
                TransactionType.SESSION_WRITEOFF,
                new AccountingTransactionPart(store, product, productSize, amount),
                new AccountingTransactionPart(accountTo, product, productSize, amount),
                sum)
                .sessionId(sessionId));
    }
}
