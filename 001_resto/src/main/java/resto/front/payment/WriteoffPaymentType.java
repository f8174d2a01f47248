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
 * Closes an order by writing it off at the restaurant's expense instead of taking money.
 */
@Entity
@AccessType("field")
public class WriteoffPaymentType extends PaymentType {

    protected WriteoffPaymentType() {
    }

    public WriteoffPaymentType(@NotNull Guid id, @NotNull String name, boolean printCheque, @Nullable Set<DepartmentEntity> departments) {
        // Always the WRITEOFF transaction type.
        super(id, name, TransactionType.WRITEOFF, printCheque, departments);
    }
}
