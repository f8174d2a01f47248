package resto.back.accounting;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;

/**
 * Идентифицирует любую транзакцию, которая содержит
 * идентификатор заказа, к которому она относится.
 */
public interface AccountingTransactionWithOrderId {

    /**
     * The order this transaction belongs to; never null.
     */
    @NotNull
    Guid getOrderId();

    void setOrderId(@NotNull Guid value);
}
