/*
 * Checks aggregator commissions. A commission transaction built from an order payment event takes
 * the event's order, date, session and number, and moves its sum from the cafe's revenue account
 * to the aggregator's account. A commission type keeps its departments, order type, account and
 * dated values when the loader reads it back, and commission values that differ only in the scale
 * of their percentage land in the same hash bucket.
 */
package resto.back.accounting;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import resto.ServerTestSupport;
import resto.back.sales.OrderPaymentEvent;
import resto.back.sales.OrderType;
import resto.chain.corporation.DepartmentEntity;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.CafeSetup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AggregatorCommissionTest {

    @BeforeAll
    static void start() throws Exception {
        ServerTestSupport.start();
    }

    @Test
    void commissionMovesTheSumFromRevenueWithTheEventsDateSessionAndOrder() {
        Account revenue = new Account(Guid.next(), "Revenue");
        revenue.save();
        Account aggregator = new Account(Guid.next(), "Aggregator services");
        aggregator.save();
        // The transaction's source account is expected to be this revenue account, as the getFrom
        // check shows.
        CafeSetup.getCafe().setRevenueIncoming(revenue);
        // The 12 given here comes back as the transaction number "12".
        OrderPaymentEvent event = new OrderPaymentEvent(new Date(), Guid.next(), 7, Guid.next(), 12, null, null, null, null);
        event.save();

        // Saved with 4.50; it is checked with compareTo against 4.5, so the stored scale does not
        // matter.
        Guid id = saved(new AggregatorCommissionTransaction(new BigDecimal("4.50"), event, aggregator));
        HibernateSession.exec(() -> {
            AggregatorCommissionTransaction loaded = TypedCriteria.forClass(AggregatorCommissionTransaction.class)
                    .add(Entity.ID.isEqualTo(id)).uniqueResult();
            assertEquals(event.getOrderId(), loaded.getOrderId());
            assertEquals(TransactionType.AGGREGATOR_COMMISSION, loaded.getType());
            // assertSame: the loaded transaction refers to the very account instances saved above,
            // not to fresh copies.
            assertSame(revenue, loaded.getFrom().getAccount());
            assertSame(aggregator, loaded.getTo().getAccount());
            assertEquals(0, new BigDecimal("4.5").compareTo(loaded.getSum()));
            assertEquals(event.getDate().getTime(), loaded.getDate().getTime());
            assertEquals(event.getSessionId(), loaded.getSessionId());
            assertEquals("12", loaded.getNum());
        });
    }

    @Test
    void commissionTypeKeepsItsDepartmentsAndDatedValues() {
        DepartmentEntity centre = new DepartmentEntity(Guid.next(), "Centre");
        centre.save();
        OrderType delivery = new OrderType(Guid.next(), "Delivery");
        delivery.save();
        Account account = new Account(Guid.next(), "Aggregator");
        account.save();
        // Dated by epoch milliseconds; the second value below is dated later than this one.
        AggregatorCommissionValue january = new AggregatorCommissionValue(new Date(1_000_000_000_000L), new BigDecimal("10"));
        AggregatorCommissionType type = new AggregatorCommissionType("Aggregator", Set.of(centre), delivery, account,
                "Europe/Berlin", List.of(january), true);
        type.save();
        AggregatorCommissionValue march = new AggregatorCommissionValue(new Date(1_005_000_000_000L), new BigDecimal("12.5"));
        // Changed after save with no second save call, yet the load below expects both values.
        type.setValues(List.of(january, march));

        // as the next start reads it
        HibernateSession.exec(() -> {
            // Loads every persisted commission type, as the start does, and picks this one by
            // equals.
            AggregatorCommissionType loaded = (AggregatorCommissionType) new PersistedEntityLoader().load(AggregatorCommissionType.class)
                    .stream().filter(type::equals).findFirst().orElseThrow();
            assertEquals(Set.of(centre), loaded.getDepartments());
            assertSame(delivery, loaded.getOrderType());
            assertSame(account, loaded.getAccount());
            assertEquals(List.of(january, march), loaded.getValues());
        });
    }

    @Test
    void valuesEqualByPercentageAreFoundInHashSets() {
        Date date = new Date(1_000_000_000_000L);
        // Percentages 10 and 10.00 must give equal values with equal hashes, or the set lookup
        // fails.
        assertTrue(new HashSet<>(List.of(new AggregatorCommissionValue(date, new BigDecimal("10"))))
                .contains(new AggregatorCommissionValue(date, new BigDecimal("10.00"))));
    }

    /**
     * Saves and returns the id so the test can query the row back.
     */
    private static Guid saved(AccountingTransaction transaction) {
        transaction.save();
        return transaction.getId();
    }
}
