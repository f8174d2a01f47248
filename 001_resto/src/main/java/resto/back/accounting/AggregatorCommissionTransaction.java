/*
 * Records a commission charged by an aggregator as an AGGREGATOR_COMMISSION accounting transaction
 * that also carries the order id. The public constructor takes the date, session and order id from
 * an OrderPaymentEvent and the source account from the current cafe setup. It then hands
 * everything to the protected constructor, which builds the TransactionSettings for the base
 * class.
 */
package resto.back.accounting;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.OrderPaymentEvent;
import resto.util.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.front.ICafeSession;

/**
 * Агрегаторная комиссия - транзакция услуг по продаже,
 * предоставленных агрегатором.
 */
@Entity
@AccessType("field")
@Inheritance
@DiscriminatorValue("AComT")
public class AggregatorCommissionTransaction extends AccountingTransaction implements AccountingTransactionWithOrderId {

    /**
     * Annotated not-null, but the no-arg constructor leaves it null until set.
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    private Guid orderId;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected AggregatorCommissionTransaction() {
    }

    /**
     * Moves sum from the cafe's revenue-incoming account to accountTo on the event's date. The
     * event's order id is stored as orderId.
     */
    public AggregatorCommissionTransaction(
            BigDecimal sum,
            OrderPaymentEvent event,
            Account accountTo) {

        // The revenue-incoming account is looked up in CafeSetup at construction time, not when
        // the transaction is later read.
        this(
                event.getDate(),
                CafeSetup.getCafe().getAccounts().getRevenueIncoming(),
                accountTo,
                sum,
                event.getSession(),
                event.getOrderId());
    }

    protected AggregatorCommissionTransaction(
            Date date,
            Account accountFrom,
            Account accountTo,
            BigDecimal sum,
            @Nullable ICafeSession session,
            @NotNull Guid orderId) {

        // Both transaction parts are built with null as their second argument. With no session,
        // sessionId and num are both null; for a session numbered 12, num becomes "12".
        super(new TransactionSettings(
                date,
                TransactionType.AGGREGATOR_COMMISSION,
                new AccountingTransactionPart(accountFrom, null),
                new AccountingTransactionPart(accountTo, null),
                sum)
                .sessionId(session != null ? session.getId() : null)
                .num(session != null ? String.valueOf(session.getNumber()) : null)
        );

        // Assigned after the super call, since Java requires the superclass constructor to run
        // first.
        this.orderId = orderId;
    }

    @Override
    @NotNull
    public Guid getOrderId() {
        return this.orderId;
    }

    @Override
    public void setOrderId(@NotNull Guid orderId) {
        this.orderId = orderId;
    }
}
