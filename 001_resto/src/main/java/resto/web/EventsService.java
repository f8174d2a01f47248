package resto.web;

import java.util.Collection;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;

import resto.back.sales.OrderPaymentEvent;
import resto.db.Guid;
import resto.db.hibernate.TypedCriteria;

/**
 * Queries of the sales events.
 */
public final class EventsService {

    private EventsService() {
    }

    /**
     * The payment events of the sessions' orders, without deleted ones.
     */
    @NotNull
    public static TypedCriteria<OrderPaymentEvent> notDeletedOrdersCriteria(@NotNull Collection<Guid> sessionIds) {
        // "deleted" is a property name given as a string, so it must match the mapping of the
        // payment event.
        return TypedCriteria.forClass(OrderPaymentEvent.class)
                .add(OrderPaymentEvent.SESSION_ID.isIn(sessionIds))
                .add(Restrictions.eq("deleted", false));
    }
}
