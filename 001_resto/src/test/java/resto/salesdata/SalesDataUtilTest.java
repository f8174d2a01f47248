/*
 * Tests SalesDataUtil's export of closed cash sessions into CafeSessionSalesData, both as recorded
 * and in planned mode, along with OrderSalesData's validation and write-off detection. start saves
 * a store, a Kitchen cooking-place type, two dishes and two sections, where Hall maps Kitchen to a
 * cooking place that has the store. Each test saves close events, orders, items and payments
 * through small helpers, then reads the result through export, which calls the util in one
 * Hibernate session and sorts the output, or through error, which returns a DisplayableException's
 * message. The tests run in @Order sequence and share the database and the payment types that
 * paymentTypes creates once.
 */
package resto.salesdata;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import resto.DisplayableException;
import resto.RSL;
import resto.ServerTestSupport;
import resto.back.accounting.Account;
import resto.back.accounting.AggregatorCommissionTransaction;
import resto.back.accounting.OrderPaymentTransactionImpl;
import resto.back.accounting.TransactionType;
import resto.back.sales.ClosedSessionStatus;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.back.store.Store;
import resto.config.CookingPlaceType;
import resto.config.RestaurantSection;
import resto.db.CachedEntity;
import resto.db.DataClassJson;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.front.order.RemovalType;
import resto.front.order.discount.ItemSaleEventDiscount;
import resto.front.order.discount.flyer.FlyerDiscountType;
import resto.front.payment.ConfigurablePaymentType;
import resto.front.payment.NonCashPaymentType;
import resto.front.payment.PaymentType;
import resto.front.payment.WriteoffPaymentType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Order matters: test 1 checks the database before paymentTypes first saves its types in test 2,
 * and those types then stay for every later test.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SalesDataUtilTest {
    /**
     * Built when the class loads but saved only in start, after the server is up.
     */
    private static final Store STORE = new Store(Guid.next(), "Kitchen store");
    private static final CookingPlaceType KITCHEN = new CookingPlaceType(Guid.next(), "Kitchen");
    private static final Product SOUP = new Product(Guid.next(), "Soup", ProductType.DISH);
    private static final Product TEA = new Product(Guid.next(), "Tea", ProductType.DISH);
    private static RestaurantSection hall;
    private static PaymentType cash;
    private static PaymentType card;
    private static PaymentType voucher;
    private static PaymentType tips;
    private static PaymentType prepay;

    @BeforeAll
    static void start() throws Exception {
        ServerTestSupport.start();
        STORE.save();
        KITCHEN.save();
        SOUP.save();
        TEA.save();
        // cookingPlace holds STORE and maps no places; hall maps KITCHEN to it, so a Kitchen item
        // in Hall reaches a place with a store, which validate in test 5 accepts.
        RestaurantSection cookingPlace = saved(new RestaurantSection(Guid.next(), "Cooking place", STORE, Map.of()));
        hall = saved(new RestaurantSection(Guid.next(), "Hall", null, Map.of(KITCHEN, cookingPlace)));
    }

    @Test
    @Order(1)
    void plannedExportNeedsAFiscalPaymentType() {
        // The test is skipped rather than failed if a cheque-printing payment type already exists.
        assumeTrue(RSL.get(EntityManager.class).getAll(PaymentType.class).stream().noneMatch(PaymentType::isPrintCheque));
        // The session id was never saved, yet the message concerns the payment type, so that check
        // comes before any session lookup.
        assertEquals("Sales cannot be exported: no payment type prints a cheque", error(() -> export(true, Guid.next())));
    }

    @Test
    @Order(2)
    void exportsClosedSessionsWithOrdersPaymentsAndCommissions() {
        paymentTypes();
        RemovalType refused = saved(new RemovalType(Guid.next(), "Refused", false));
        RemovalType spoiled = saved(new RemovalType(Guid.next(), "Spoiled", true));
        RemovalType gift = saved(new RemovalType(Guid.next(), "Flyer gift", true));
        saved(new FlyerDiscountType(Guid.next(), "Flyer", gift));
        Account aggregator = saved(new Account(Guid.next(), "Aggregator"));

        // One accepted session with pay-in 100, holding orders 1 and 2 and a deleted order 3.
        Guid session = session(new Date(), "100");
        OrderPaymentEvent first = order(session, 1);
        // Soup: price 100, amount 2, plan 2, discount 10. The three teas differ only in removal
        // type and in the gift's discount of 30.
        ItemSaleEvent soup = item(first, SOUP, "100", "2", "2", "10", "0", null);
        saved(new ItemSaleEventDiscount(soup.getId(), new BigDecimal("10")));
        item(first, TEA, "30", "1", "1", "0", "0", refused);
        item(first, TEA, "30", "1", "1", "0", "0", spoiled);
        item(first, TEA, "30", "1", "1", "30", "0", gift);
        pay(first, cash, "150");
        pay(first, card, "20");
        pay(first, prepay, "20");
        pay(first, tips, "15");
        saved(new AggregatorCommissionTransaction(new BigDecimal("5"), first, aggregator));
        OrderPaymentEvent second = order(session, 2);
        item(second, SOUP, "100", "1", "1", "0", "0", null);
        pay(second, voucher, "100");
        OrderPaymentEvent deleted = order(session, 3);
        item(deleted, SOUP, "100", "1", "1", "0", "0", null);
        pay(deleted, cash, "100");
        // Order 3 is marked deleted after its item and payment, and the first assertion expects
        // only orders 1 and 2.
        deleted.markDeleted();

        CafeSessionSalesData data = export(false, session).get(0);
        assertEquals(List.of(1, 2), data.getOrders().stream().map(o -> o.getPaymentEvent().getOrderNum()).collect(Collectors.toList()));
        OrderSalesData order = data.getOrders().get(0);
        // Four items were saved on order 1, but only three come back.
        assertEquals(3, order.getItems().size());
        assertEquals(List.of(soup.getId()), order.getDiscountsAndAdditions().stream().map(ItemSaleEventDiscount::getItemSaleEventId)
                .collect(Collectors.toList()));
        // Cash, card and prepayment come back; the 15 in tips does not.
        assertEquals(3, order.getPayments().size());
        assertEquals(first.getOrderId(), order.getCommissions().get(0).getOrderId());
        JsonObject event = json(order.getPaymentEvent());
        // the spoiled tea is left out of the sums, the flyer's gift counts; prepayment is not paid at closing
        assertEquals("230 170 " + card.getId(), sum(event, "orderSum") + " " + sum(event, "orderSumAfterDiscount") + " "
                + event.get("nonCashPaymentType").getAsString());
        // TreeMap sorts the keys so the string is stable whatever map the event returns; tips has
        // no key.
        assertEquals("{CASH=150, CARD=20, PREPAY_CLOSED=20}", new TreeMap<>(order.getPaymentEvent().getPaymentByType()).toString());
        // compareTo ignores scale, so 150 and 150.00 compare equal; the deleted order's cash 100
        // is not included.
        assertEquals(0, new BigDecimal("150").compareTo(data.getSessionEvent().getSalesCash()));
    }

    @Test
    @Order(3)
    void plannedExportRebuildsPlanAmountOrdersAndLeavesTheDatabaseUnchanged() {
        paymentTypes();
        // unchanged gets one order paid in cash and one paid by voucher; the planned export keeps
        // only one of them.
        Guid unchanged = session(new Date(), "100");
        for (PaymentType type : List.of(cash, voucher)) {
            OrderPaymentEvent order = order(unchanged, type == cash ? 1 : 2);
            item(order, SOUP, "100", "1", "1", "0", "0", null);
            pay(order, type, "100");
        }
        Guid changed = session(new Date(), "50");
        // Built by hand so that an order-level increase of 5 can be set before saving.
        OrderPaymentEvent order = new OrderPaymentEvent(new Date(), Guid.next(), 4, changed, 1, null, null, hall, null);
        order.setIncrease(new BigDecimal("5"));
        order.save();
        ItemSaleEvent soup = item(order, SOUP, "50", "3", "2", "0", "5", null);
        item(order, TEA, "20", "1", "1", "2", "0", null);
        // The recorded payment is 3 × 50 + 5 + 20 − 2 = 173.
        OrderPaymentTransactionImpl payment = pay(order, cash, "173");

        // Worked plan for order 4: orderSum is 2 × 50 + 1 × 20 = 120, and after the tea's discount
        // of 2 it is 118. The single cash payment is rebuilt to 118, the increase is dropped, and
        // the session shows payIncome −118 with the other four amounts at 0.
        List<CafeSessionSalesData> planned = export(true, unchanged, changed);
        JsonObject kept = json(planned.get(0).getSessionEvent());
        // Both planned sessions come back UNACCEPTED although they were saved ACCEPTED; the
        // unchanged one keeps pay-in 100.
        assertEquals("1 100 UNACCEPTED", planned.get(0).getOrders().size() + " " + sum(kept, "payIn") + " "
                + kept.get("sessionStatus").getAsString());
        OrderSalesData rebuilt = planned.get(1).getOrders().get(0);
        JsonObject event = json(rebuilt.getPaymentEvent());
        assertEquals("120 118 118 null", sum(event, "orderSum") + " " + sum(event, "orderSumAfterDiscount") + " "
                + rebuilt.getPayments().get(0).getSum().stripTrailingZeros().toPlainString() + " " + event.get("increase"));
        JsonObject session = json(planned.get(1).getSessionEvent());
        assertEquals("0 0 -118 0 0 UNACCEPTED", sum(session, "payIn") + " " + sum(session, "payOut") + " " + sum(session, "payIncome")
                + " " + sum(session, "cashDiff") + " " + sum(session, "cashRemain") + " " + session.get("sessionStatus").getAsString());

        // A fresh Hibernate session reads the rows back and finds them as saved: pay-in 50 and
        // ACCEPTED, soup amount 3 and increase 5, order increase 5, payment 173.
        HibernateSession.exec(() -> {
            JsonObject stored = json(TypedCriteria.forClass(CloseSessionEvent.class).add(CloseSessionEvent.SESSION_ID.isEqualTo(changed)).uniqueResult());
            JsonObject item = json(TypedCriteria.forClass(ItemSaleEvent.class).add(Entity.ID.isEqualTo(soup.getId())).uniqueResult());
            JsonObject storedOrder = json(TypedCriteria.forClass(OrderPaymentEvent.class).add(Entity.ID.isEqualTo(order.getId())).uniqueResult());
            JsonObject storedPayment = json(TypedCriteria.forClass(OrderPaymentTransactionImpl.class).add(Entity.ID.isEqualTo(payment.getId())).uniqueResult());
            assertEquals("50 ACCEPTED 3 5 5 173", sum(stored, "payIn") + " " + stored.get("sessionStatus").getAsString() + " "
                    + sum(item, "dishAmount") + " " + sum(item, "increase") + " " + sum(storedOrder, "increase") + " " + sum(storedPayment, "sum"));
        });
    }

    @Test
    @Order(4)
    void refusesWhatItCannotExport() {
        paymentTypes();
        // closed is a valid accepted session with nothing in it; missing is never saved.
        Guid closed = session(new Date(), "0");
        Guid missing = Guid.next();
        Guid open = Guid.next();
        // A close event with a null close date, which the export reports as an open session.
        saved(new CloseSessionEvent(new Date(), open, null, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO,
                BigDecimal.ZERO, ClosedSessionStatus.UNACCEPTED));
        // Order 5 is paid twice, in cash and by card; order 6, in a session of its own, is never
        // paid.
        Guid twoPayments = session(new Date(), "0");
        OrderPaymentEvent five = order(twoPayments, 5);
        item(five, SOUP, "10", "2", "1", "0", "0", null);
        pay(five, cash, "10");
        pay(five, card, "10");
        Guid noPayment = session(new Date(), "0");
        item(order(noPayment, 6), SOUP, "10", "2", "1", "0", "0", null);

        // Export with no ids reports that no data was found, while selectSalesData with an empty
        // list reports the empty list itself.
        assertEquals("No sales data found by the criteria", error(() -> export(false)));
        assertEquals("Cash sessions not found by id: [" + missing + "]", error(() -> export(false, closed, missing)));
        assertEquals("The operation is not applicable to an open cash session", error(() -> export(false, closed, open)));
        // The open session's event is still found by selectSessionEvents when its second argument
        // is true.
        HibernateSession.exec(() -> assertEquals(1, SalesDataUtil.selectSessionEvents(List.of(open), true).size()));
        assertEquals("The list of cash sessions is empty", error(() -> SalesDataUtil.selectSalesData(List.of())));
        // Without plan prices, two payments on one order are accepted; with them, both orders 5
        // and 6 fail the one-cash-payment rule.
        assertEquals(1, export(false, twoPayments).get(0).getOrders().size());
        assertEquals("Plan prices cannot be applied to the order 5: it must be paid with one cash payment", error(() -> export(true, twoPayments)));
        assertEquals("Plan prices cannot be applied to the order 6: it must be paid with one cash payment", error(() -> export(true, noPayment)));
    }

    @Test
    @Order(5)
    void ordersAreCheckedForSectionsCookingPlacesAndStoresAndTheirWriteoffType() {
        paymentTypes();
        // bare has no store and maps no places; noStore maps KITCHEN to bare, so the cooking place
        // exists but has no store; no section maps grill.
        RestaurantSection bare = saved(new RestaurantSection(Guid.next(), "Terrace", null, Map.of()));
        RestaurantSection noStore = saved(new RestaurantSection(Guid.next(), "Bar", null, Map.of(KITCHEN, bare)));
        CookingPlaceType grill = saved(new CookingPlaceType(Guid.next(), "Grill"));
        // Each call breaks one link of the chain (section, cooking place type, the section's place
        // of that type, that place's store) while the others are in place.
        assertEquals("No section is set for the order 1", error(() -> sale(null, KITCHEN, null).validate()));
        assertEquals("No cooking place type is set for the dish Soup", error(() -> sale(hall, null, null).validate()));
        assertEquals("No cooking place of type Grill is set for the section Hall", error(() -> sale(hall, grill, null).validate()));
        assertEquals("No store is set for the cooking place of type Kitchen in the section Bar", error(() -> sale(noStore, KITCHEN, null).validate()));
        sale(hall, KITCHEN, null).validate();

        // A write-off payment type; a ConfigurablePaymentType based on it also counts as
        // write-off, while one based on cash does not.
        PaymentType writeoff = saved(new WriteoffPaymentType(Guid.next(), "Staff meal", false, null));
        assertFalse(sale(hall, KITCHEN, null).isWriteoffOrder());
        assertTrue(sale(hall, KITCHEN, writeoff).isWriteoffOrder());
        assertTrue(sale(hall, KITCHEN, saved(new ConfigurablePaymentType(Guid.next(), "Manager meal", writeoff, false, null))).isWriteoffOrder());
        assertFalse(sale(hall, KITCHEN, saved(new ConfigurablePaymentType(Guid.next(), "Coupon", cash, false, null))).isWriteoffOrder());
    }

    private static void paymentTypes() {
        // Creates the five types only on the first call and keeps them in static fields, so later
        // tests reuse the same rows.
        if (cash == null) {
            cash = saved(new PaymentType(Guid.next(), "Cash", TransactionType.CASH, true, null));
            card = saved(new NonCashPaymentType(Guid.next(), "Card", true, null));
            voucher = saved(new NonCashPaymentType(Guid.next(), "Voucher", false, null));
            tips = saved(new PaymentType(Guid.next(), "Tips", TransactionType.TIPS, true, null));
            prepay = saved(new PaymentType(Guid.next(), "Prepayment", TransactionType.PREPAY_CLOSED, true, null));
        }
    }

    private static <T extends CachedEntity> T saved(T entity) {
        entity.save();
        return entity;
    }

    /**
     * Saves an ACCEPTED close event for a fresh session id, closed at closeDate with the given
     * pay-in; the other four amounts are fixed at 1, 0, 1 and 10.
     */
    private static Guid session(Date closeDate, String payIn) {
        Guid session = Guid.next();
        saved(new CloseSessionEvent(new Date(), session, closeDate, new BigDecimal(payIn), BigDecimal.ONE, BigDecimal.ZERO,
                BigDecimal.ONE, BigDecimal.TEN, ClosedSessionStatus.ACCEPTED));
        return session;
    }

    private static OrderPaymentEvent order(Guid session, int num) {
        // Saves order num in hall for the session, with no write-off payment type.
        return saved(new OrderPaymentEvent(new Date(), Guid.next(), num, session, 1, null, null, hall, null));
    }

    private static ItemSaleEvent item(OrderPaymentEvent order, Product dish, String price, String amount, String plan,
                                      String discount, String increase, RemovalType removal) {
        // The decimal strings are passed in the order price, amount, plan, discount, increase; the
        // dish is always cooked at KITCHEN, and removal may be null.
        return saved(new ItemSaleEvent(new Date(), order.getSessionId(), order.getOrderId(), dish, KITCHEN, new BigDecimal(price),
                new BigDecimal(amount), new BigDecimal(plan), new BigDecimal(discount), new BigDecimal(increase), removal));
    }

    private static OrderPaymentTransactionImpl pay(OrderPaymentEvent order, PaymentType type, String sum) {
        // A payment of sum by type for the order, with its other references left null.
        return saved(new OrderPaymentTransactionImpl(type, null, null, new BigDecimal(sum), null, null, order));
    }

    /**
     * An order of one soup, not saved.
     */
    private static OrderSalesData sale(RestaurantSection section, CookingPlaceType placeType, PaymentType writeoffType) {
        // Fresh session and order ids, so nothing ties this order to saved data; only the section,
        // the cooking place type and the write-off type vary.
        OrderPaymentEvent order = new OrderPaymentEvent(new Date(), Guid.next(), 1, Guid.next(), 1, null, null, section, writeoffType);
        ItemSaleEvent soup = new ItemSaleEvent(new Date(), order.getSessionId(), order.getOrderId(), SOUP, placeType, BigDecimal.ONE,
                BigDecimal.ONE, BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, null);
        return new OrderSalesData(order, List.of(soup), List.of(), List.of(), List.of());
    }

    /**
     * The export in one transaction, sessions in the order given and their orders by number.
     */
    private static List<CafeSessionSalesData> export(boolean planned, Guid... sessions) {
        List<CafeSessionSalesData> result = new ArrayList<>();
        HibernateSession.exec(() -> result.addAll(SalesDataUtil.selectSalesBySessions(List.of(sessions), planned)));
        // The test does not depend on the order of the util's result: sessions are sorted by their
        // position among the arguments and each session's orders by number, so tests can index
        // them.
        result.sort(Comparator.comparing(data -> List.of(sessions).indexOf(data.getSessionEvent().getSessionId())));
        result.forEach(data -> data.getOrders().sort(Comparator.comparing(order -> order.getPaymentEvent().getOrderNum())));
        return result;
    }

    private static String error(Runnable action) {
        // Fails the test unless a DisplayableException is thrown, and returns its message for
        // comparison.
        return assertThrows(DisplayableException.class, action::run).getMessage();
    }

    private static JsonObject json(Object value) {
        // Converts an entity to its GSON tree with DataClassJson.GSON, so tests can read fields by
        // their JSON names.
        return DataClassJson.GSON.toJsonTree(value).getAsJsonObject();
    }

    private static String sum(JsonObject object, String field) {
        // Parses the field as a decimal and strips trailing zeros, so 118.00 reads "118"; for an
        // absent field get returns null and this throws.
        return new BigDecimal(object.get(field).getAsString()).stripTrailingZeros().toPlainString();
    }
}
