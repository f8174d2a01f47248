/*
 * Maps every accounting transaction into a single table: the two sides are embedded with from_ and
 * to_ column prefixes. Subclasses supply the type, sides, sum, session and number through a
 * TransactionSettings passed to the protected constructor. Hibernate builds loaded rows through
 * the no-argument constructor, and the store balance query reads the from_ and to_ product and
 * amount columns directly.
 */
package resto.back.accounting;

import java.math.BigDecimal;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.db.hibernate.Property;
import resto.event.RestoEvent;

/**
 * A move of money or products from one account to another. All kinds share one table, told
 * apart by the dtype column.
 */
@Entity
@AccessType("field")
@Inheritance
public abstract class AccountingTransaction extends RestoEvent {
    /**
     * These property names equal the field names, so queries by session or type hold only while
     * the fields keep these names.
     */
    public static final Property<Guid> SESSION_ID = new Property<>("sessionId");
    public static final Property<TransactionType> TYPE = new Property<>("type");

    @Nullable
    @Column(name = "session_id")
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid sessionId;

    @Enumerated(EnumType.STRING)
    private TransactionType type;

    @Embedded
    @AttributeOverrides({
            // Without these overrides both embedded sides would map to the same column names and
            // clash in the one table.
            @AttributeOverride(name = "account", column = @Column(name = "from_account")),
            @AttributeOverride(name = "counteragent", column = @Column(name = "from_counteragent")),
            @AttributeOverride(name = "product", column = @Column(name = "from_product")),
            @AttributeOverride(name = "productSize", column = @Column(name = "from_productSize")),
            @AttributeOverride(name = "amount", column = @Column(name = "from_amount"))
    })
    private AccountingTransactionPart from;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "account", column = @Column(name = "to_account")),
            @AttributeOverride(name = "counteragent", column = @Column(name = "to_counteragent")),
            @AttributeOverride(name = "product", column = @Column(name = "to_product")),
            @AttributeOverride(name = "productSize", column = @Column(name = "to_productSize")),
            @AttributeOverride(name = "amount", column = @Column(name = "to_amount"))
    })
    private AccountingTransactionPart to;

    private BigDecimal sum;

    /**
     * The document number, e.g. the cash session number as text; null when there is none.
     */
    @Nullable
    private String num;

    protected AccountingTransaction() {
    }

    protected AccountingTransaction(@NotNull TransactionSettings settings) {
        // Each new transaction gets a fresh id; its date comes from the settings.
        super(Guid.next(), settings.date);
        this.type = settings.type;
        this.from = settings.from;
        this.to = settings.to;
        this.sum = settings.sum;
        this.sessionId = settings.sessionId;
        this.num = settings.num;
    }

    @Nullable
    public Guid getSessionId() {
        return sessionId;
    }

    public TransactionType getType() {
        return type;
    }

    /**
     * Hibernate reads a side whose columns are all null as null; that is an empty side.
     */
    @NotNull
    public AccountingTransactionPart getFrom() {
        // The empty part is new on each call and is not stored, so changes made to it are not
        // kept.
        return from != null ? from : new AccountingTransactionPart();
    }

    @NotNull
    public AccountingTransactionPart getTo() {
        return to != null ? to : new AccountingTransactionPart();
    }

    public BigDecimal getSum() {
        return sum;
    }

    /**
     * This is the only setter: every other field is fixed at construction.
     */
    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    @Nullable
    public String getNum() {
        return num;
    }
}
