/*
 * Holds one side of a transaction as an embedded value. Money sides use the
 * account-and-counteragent constructor, and product sides use the account, product, size and
 * amount one; either leaves the other fields null. References are stored through
 * ReferenceEntityType, and only the account, product and amount can be read back.
 */
package resto.back.accounting;

import java.math.BigDecimal;

import javax.persistence.Embeddable;

import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.front.User;

/**
 * One side of a transaction: the account, the counteragent, and for products the product, its
 * size and amount.
 */
@Embeddable
public class AccountingTransactionPart {
    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private Account account;

    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private User counteragent;

    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private Product product;

    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private ProductSize productSize;

    /**
     * Null on money sides; on product sides it is the quantity moved, which the store balance
     * query adds or subtracts.
     */
    @Nullable
    private BigDecimal amount;

    /**
     * Used by Hibernate and for the empty side that AccountingTransaction returns in place of a
     * null one.
     */
    protected AccountingTransactionPart() {
    }

    public AccountingTransactionPart(@Nullable Account account, @Nullable User counteragent) {
        this.account = account;
        this.counteragent = counteragent;
    }

    public AccountingTransactionPart(@Nullable Account account, @Nullable Product product,
                                     @Nullable ProductSize productSize, @Nullable BigDecimal amount) {
        this.account = account;
        this.product = product;
        this.productSize = productSize;
        this.amount = amount;
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    @Nullable
    public Product getProduct() {
        return product;
    }

    @Nullable
    public BigDecimal getAmount() {
        return amount;
    }
}
