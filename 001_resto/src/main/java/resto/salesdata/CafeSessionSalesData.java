/*
 * Pairs a session's event with its orders' sales data, and derives the event's cash sales from the
 * orders. The cash total is written only by recomputeAggregatedSums, so it must run after the
 * orders change.
 */
package resto.salesdata;

import java.math.BigDecimal;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.TransactionType;
import resto.back.sales.CloseSessionEvent;
import resto.db.DataClass;

/**
 * The sales of a cash session: its record and its orders.
 */
@DataClass
public class CafeSessionSalesData {
    @NotNull
    private final CloseSessionEvent sessionEvent;
    @NotNull
    private final List<OrderSalesData> orders;

    public CafeSessionSalesData(@NotNull CloseSessionEvent sessionEvent, @NotNull List<OrderSalesData> orders) {
        this.sessionEvent = sessionEvent;
        this.orders = orders;
    }

    @NotNull
    public CloseSessionEvent getSessionEvent() {
        return sessionEvent;
    }

    @NotNull
    public List<OrderSalesData> getOrders() {
        return orders;
    }

    /**
     * Recomputes the totals of each order, then the session's cash sales from them.
     */
    public void recomputeAggregatedSums() {
        BigDecimal salesCash = BigDecimal.ZERO;
        for (OrderSalesData order : orders) {
            order.recomputeAggregatedSums();
            // Each order is recomputed before its cash payment is read, so fresh figures are
            // summed; an order without cash adds zero, e.g. orders paying 30 and 12.50 in cash
            // give 42.50.
            salesCash = salesCash.add(order.getPaymentEvent().getPaymentByType().getOrDefault(TransactionType.CASH, BigDecimal.ZERO));
        }
        sessionEvent.setSalesCash(salesCash);
    }
}
