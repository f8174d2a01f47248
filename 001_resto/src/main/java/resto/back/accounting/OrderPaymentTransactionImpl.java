/*
 * A concrete order payment transaction, stored in the shared transaction table under discriminator
 * value OPT. It adds no fields or behavior to OrderPaymentTransaction.
 */
package resto.back.accounting;

import java.math.BigDecimal;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;

import resto.back.sales.OrderPaymentEvent;
import resto.front.User;
import resto.front.payment.PaymentType;

/**
 * The payment of an order with one payment type; its transaction type is the payment type's.
 */
@Entity
@AccessType("field")
@Inheritance
@DiscriminatorValue("OPT")
public class OrderPaymentTransactionImpl extends OrderPaymentTransaction {

    /**
     * Hibernate builds rows of dtype OPT through this constructor.
     */
    protected OrderPaymentTransactionImpl() {
    }

    public OrderPaymentTransactionImpl(
            @NotNull PaymentType paymentType,
            Account accountFrom,
            Account accountTo,
            BigDecimal sum,
            User counteragentFrom,
            User counteragentTo,
            OrderPaymentEvent event) {
        // Every argument goes unchanged to OrderPaymentTransaction.
        super(paymentType, accountFrom, accountTo, sum, counteragentFrom, counteragentTo, event);
    }
}
