/*
 * Bundles one order's payment event with its item sales, their discounts and additions, its
 * payment transactions and its aggregator commissions, so that the order can be checked and its
 * totals derived as one unit. recomputeAggregatedSums reads the payments and items and writes the
 * resulting sums and per-type payment amounts back onto the shared payment event, which it changes
 * in place. validate walks the items to confirm that each can be resolved, through the event's
 * restaurant section, to a cooking place with a default store. isWriteoffOrder classifies the
 * order from the event's write-off payment type.
 */
package resto.salesdata;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.validator.NotNull;

import resto.DisplayableException;
import resto.back.accounting.AggregatorCommissionTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.TransactionType;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.Store;
import resto.config.CookingPlaceType;
import resto.config.RestaurantSection;
import resto.RSL;
import resto.util.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.EntityManager;
import resto.front.order.RemovalType;
import resto.front.order.discount.ItemSaleEventDiscount;
import resto.front.order.discount.flyer.FlyerDiscountType;
import resto.front.payment.ConfigurablePaymentType;
import resto.front.payment.NonCashPaymentType;
import resto.front.payment.PaymentType;
import resto.front.payment.WriteoffPaymentType;
import resto.localization.generated.RestoServerErrors;
import resto.utils.collect.AmountMap;

@DataClass
public class OrderSalesData {
    @NotNull
    @org.jetbrains.annotations.NotNull
    private OrderPaymentEvent paymentEvent;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ItemSaleEvent> items;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ItemSaleEventDiscount> discountsAndAdditions;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<OrderPaymentTransaction> payments;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<AggregatorCommissionTransaction> commissions;

    /**
     * Leaves the event and three of the lists null, while commissions starts as an empty list. An
     * instance made this way needs its other fields set before recomputeAggregatedSums or
     * validate, which dereference them.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected OrderSalesData() {
        paymentEvent = null;
        items = null;
        discountsAndAdditions = null;
        payments = null;
        commissions = Lists.newArrayList();
    }

    /**
     * Stores the given event and lists by reference without copying them, so later changes to
     * those lists or to that event are seen through this object too.
     */
    public OrderSalesData(@org.jetbrains.annotations.NotNull OrderPaymentEvent paymentEvent, @org.jetbrains.annotations.NotNull List<ItemSaleEvent> items, @org.jetbrains.annotations.NotNull List<ItemSaleEventDiscount> discountsAndAdditions, @org.jetbrains.annotations.NotNull List<OrderPaymentTransaction> payments, @org.jetbrains.annotations.NotNull List<AggregatorCommissionTransaction> commissions) {
        this.paymentEvent = paymentEvent;
        this.items = items;
        this.discountsAndAdditions = discountsAndAdditions;
        this.payments = payments;
        this.commissions = commissions;
    }

    /**
     * Событие оплаты заказа.
     */
    @org.jetbrains.annotations.NotNull
    public OrderPaymentEvent getPaymentEvent() {
        return paymentEvent;
    }

    public void setPaymentEvent(@org.jetbrains.annotations.NotNull OrderPaymentEvent paymentEvent) {
        this.paymentEvent = paymentEvent;
    }

    /**
     * обязательно, относится к orderId
     */
    @org.jetbrains.annotations.NotNull
    public List<ItemSaleEvent> getItems() {
        return items;
    }

    public void setItems(@org.jetbrains.annotations.NotNull List<ItemSaleEvent> items) {
        this.items = items;
    }

    /**
     * обязательно, относится к itemSaleEventId
     */
    @org.jetbrains.annotations.NotNull
    public List<ItemSaleEventDiscount> getDiscountsAndAdditions() {
        return discountsAndAdditions;
    }

    public void setDiscountsAndAdditions(@org.jetbrains.annotations.NotNull List<ItemSaleEventDiscount> discountsAndAdditions) {
        this.discountsAndAdditions = discountsAndAdditions;
    }

    /**
     * обязательно, относится к orderId
     */
    @org.jetbrains.annotations.NotNull
    public List<OrderPaymentTransaction> getPayments() {
        return payments;
    }

    public void setPayments(@org.jetbrains.annotations.NotNull List<OrderPaymentTransaction> payments) {
        this.payments = payments;
    }

    /**
     * обязательно, относится к orderId
     */
    @org.jetbrains.annotations.NotNull
    public List<AggregatorCommissionTransaction> getCommissions() {
        return commissions;
    }

    public void setCommissions(@org.jetbrains.annotations.NotNull List<AggregatorCommissionTransaction> commissions) {
        this.commissions = commissions;
    }

    public void recomputeAggregatedSums() {
        // Payments are totalled per transaction type, and this map later becomes the event's
        // payment-by-type amounts.
        final AmountMap<TransactionType, BigDecimal> paymentByType = AmountMap.newInstance();

        for (OrderPaymentTransaction payment : getPayments()) {
            paymentByType.add(payment.getType(), payment.getSum());
            PaymentType paymentType = payment.getPaymentType();
            // When several payments use non-cash types, the event is left with the type of the
            // last one in list order.
            if (paymentType instanceof NonCashPaymentType) {
                paymentEvent.setNonCashPaymentType((NonCashPaymentType) paymentType);
            }
        }

        // Takes the total over all types minus the closed-prepay amounts. For example, CASH 100,
        // PREPAY_CLOSED 30 and PREPAY_CLOSED_RETURN 5 give 135 - 30 - 5 = 100, which becomes the
        // after-discount sum.
        BigDecimal paymentSum = paymentByType.sumOfItems()
                .subtract(paymentByType.getAmount(TransactionType.PREPAY_CLOSED))
                .subtract(paymentByType.getAmount(TransactionType.PREPAY_CLOSED_RETURN));

        BigDecimal orderSum = BigDecimal.ZERO;
        BigDecimal orderFinalSum = BigDecimal.ZERO;

        for (ItemSaleEvent saleEvent : getItems()) {
            // An item counts toward the order sum when it was not deleted, or when it was deleted
            // with a removal type that belongs to a flyer. isFlyer queries the database only in
            // that second case, once per such item.
            if (saleEvent.getDeletionMethodId() == null || isFlyer(saleEvent.getRemovalType())) {
                orderFinalSum = orderFinalSum.add(saleEvent.getDishDiscountSum());
                orderSum = orderSum.add(saleEvent.getDishSum());
            }
        }
        // The order sum comes from the items' dish sums, while the after-discount sum comes from
        // the payments, so the two are derived from different sources.
        paymentEvent.setOrderSum(orderSum);
        paymentEvent.setOrderSumAfterDiscount(paymentSum);
        paymentEvent.setPaymentByType(paymentByType.getAmounts());
    }

    /**
     * Проверяет, является ли тип удаления типом удаления какого-либо флаера
     *
     * @param removalType тип удаления
     * @return true, если тип удаления принадлежит флаеру
     */
    private boolean isFlyer(RemovalType removalType) {
        // A null removal type returns false without touching the database.
        if (removalType == null) return false;
        EntityManager entityManager = RSL.get(EntityManager.class);
        // Each call loads all non-deleted flyer discount types and compares each one's removal
        // type by equals, so the cost grows with the number of flyer types.
        List<FlyerDiscountType> flyerTypes = entityManager.getAllNotDeletedCopy(FlyerDiscountType.class);
        for (FlyerDiscountType flyerDiscountType : flyerTypes) {
            if (flyerDiscountType.getRemovalType().equals(removalType)) return true;
        }
        return false;
    }

    public void validate() {
        // The section check sits inside the loop, so an order with no items passes even without a
        // section. The first failing check throws a DisplayableException naming the order number,
        // dish, cooking place type or section.
        for (ItemSaleEvent saleEvent : items) {
            final RestaurantSection restaurantSection = paymentEvent.getRestaurantSection();
            if (restaurantSection == null) {
                throw DisplayableException.error(RestoServerErrors.Sale_section_not_specified, paymentEvent.getOrderNum());
            }

            final CookingPlaceType placeType = saleEvent.getCookingPlaceType();
            if (placeType == null) {
                throw DisplayableException.error(RestoServerErrors.Sale_cooking_place_not_specified, saleEvent.getDishInfo().getName());
            }

            // The section must map the item's cooking place type to a concrete cooking place, and
            // that place must have a default store; if either is missing, validation stops.
            final RestaurantSection cookingPlace = restaurantSection.getCookingPlaceByType(placeType);
            if (cookingPlace == null) {
                throw DisplayableException.error(RestoServerErrors.Sale_cooking_place_type_place_is_not_specified_for_section, placeType.getName(), restaurantSection.getName());
            }

            final Store store = cookingPlace.getDefaultStore();
            if (store == null) {
                throw DisplayableException.error(RestoServerErrors.Sale_cooking_place_type_store_not_specified, placeType.getName(), restaurantSection.getName());
            }
        }
    }

    public boolean isWriteoffOrder() {
        OrderPaymentEvent event = getPaymentEvent();
        // Any write-off payment type marks a write-off order, except a configurable type, which
        // counts only when its base payment type is itself a WriteoffPaymentType.
        if (event.getWriteoffPaymentType() != null) {
            if (event.getWriteoffPaymentType() instanceof ConfigurablePaymentType) {
                ConfigurablePaymentType configurablePaymentType = (ConfigurablePaymentType) event.getWriteoffPaymentType();
                return configurablePaymentType.getBasePaymentType() instanceof WriteoffPaymentType;
            }
            return true;
        }
        return false;
    }
}
