/*
 * A non-cash payment type stored in the single table that PaymentType's @Inheritance gives all its
 * subclasses, always with TransactionType.CARD.
 */
package resto.front.payment;

import java.util.Set;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.TransactionType;
import resto.chain.corporation.DepartmentEntity;
import resto.db.Guid;

/**
 * A payment by card or other non-cash means.
 */
@Entity
@AccessType("field")
public class NonCashPaymentType extends PaymentType {

    /**
     * For Hibernate, which creates the instance and then fills its fields.
     */
    protected NonCashPaymentType() {
    }

    public NonCashPaymentType(@NotNull Guid id, @NotNull String name, boolean printCheque, @Nullable Set<DepartmentEntity> departments) {
        super(id, name, TransactionType.CARD, printCheque, departments);
    }
}
