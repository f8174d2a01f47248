/*
 * Records how one order was paid in a cash session. It stores the cashier, card auth data, the
 * restaurant section and, for a write-off, the payment type. The constructor sets the stored
 * fields, which keep the session's id and number so getSession can rebuild the session without
 * loading it. The transient fields (non-cash type, order sums, payments by type) are never stored
 * and stay null after loading until their setters fill them. The stored increase is not set by the
 * constructor either; only setIncrease changes it.
 */
package resto.back.sales;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.TransactionType;
import resto.config.RestaurantSection;
import resto.db.Guid;
import resto.db.hibernate.Property;
import resto.event.RestoEvent;
import resto.front.ICafeSession;
import resto.front.User;
import resto.front.card.AuthData;
import resto.front.payment.NonCashPaymentType;
import resto.front.payment.PaymentType;

/**
 * The payment of an order in a cash session. The order's totals are not stored: the sales export
 * computes them (OrderSalesData.recomputeAggregatedSums). The setters change only the loaded copy.
 */
@Entity
@AccessType("field")
public class OrderPaymentEvent extends RestoEvent implements SessionBase {
    /**
     * Names the sessionId field for queries built with Property; the string must match the field
     * name.
     */
    public static final Property<Guid> SESSION_ID = new Property<>("sessionId");

    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid orderId;

    private int orderNum;

    @Column(name = "session_id")
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid sessionId;

    /**
     * Kept beside sessionId so getSession can return the session's number without loading the
     * session.
     */
    private int sessionNumber;

    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private User cashier;

    /**
     * Embedded: the auth data's columns are stored in this event's own row.
     */
    @Nullable
    @Embedded
    private AuthData auth;

    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private RestaurantSection restaurantSection;

    /**
     * Set when the order was written off rather than paid.
     */
    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private PaymentType writeoffPaymentType;

    /**
     * The order's increase; null when it has none.
     */
    @Nullable
    private BigDecimal increase;

    /**
     * This field and the transient ones below are not persisted by Hibernate, so a loaded event
     * has them null until a setter fills them.
     */
    @Nullable
    @Transient
    private NonCashPaymentType nonCashPaymentType;

    @Nullable
    @Transient
    private BigDecimal orderSum;

    @Nullable
    @Transient
    private BigDecimal orderSumAfterDiscount;

    @Nullable
    @Transient
    private Map<TransactionType, BigDecimal> paymentByType;

    /**
     * No-argument constructor for Hibernate, which fills the fields directly (field access).
     */
    protected OrderPaymentEvent() {
    }

    public OrderPaymentEvent(@NotNull Date date, @NotNull Guid orderId, int orderNum, @NotNull Guid sessionId, int sessionNumber,
                             @Nullable User cashier, @Nullable AuthData auth, @Nullable RestaurantSection restaurantSection,
                             @Nullable PaymentType writeoffPaymentType) {
        // Each event gets a fresh id from Guid.next(), and RestoEvent keeps the date; increase and
        // the transient fields are left null.
        super(Guid.next(), date);
        this.orderId = orderId;
        this.orderNum = orderNum;
        this.sessionId = sessionId;
        this.sessionNumber = sessionNumber;
        this.cashier = cashier;
        this.auth = auth;
        this.restaurantSection = restaurantSection;
        this.writeoffPaymentType = writeoffPaymentType;
    }

    @NotNull
    public Guid getOrderId() {
        return orderId;
    }

    public int getOrderNum() {
        return orderNum;
    }

    @Override
    @NotNull
    public Guid getSessionId() {
        return sessionId;
    }

    /**
     * The cash session the order was paid in.
     */
    @NotNull
    public ICafeSession getSession() {
        // Copies the fields into locals that the anonymous ICafeSession captures. Each call
        // returns a new view holding the values as they were at that call.
        Guid id = sessionId;
        int number = sessionNumber;
        return new ICafeSession() {
            @Override
            public Guid getId() {
                return id;
            }

            @Override
            public int getNumber() {
                return number;
            }
        };
    }

    @Nullable
    public User getCashier() {
        return cashier;
    }

    @Nullable
    public AuthData getAuth() {
        return auth;
    }

    @Nullable
    public RestaurantSection getRestaurantSection() {
        return restaurantSection;
    }

    @Nullable
    public PaymentType getWriteoffPaymentType() {
        return writeoffPaymentType;
    }

    /**
     * Null means the order has no increase; this field, unlike the transient ones, is a persisted
     * column.
     */
    public void setIncrease(@Nullable BigDecimal increase) {
        this.increase = increase;
    }

    public void setNonCashPaymentType(@Nullable NonCashPaymentType nonCashPaymentType) {
        this.nonCashPaymentType = nonCashPaymentType;
    }

    public void setOrderSum(@Nullable BigDecimal orderSum) {
        this.orderSum = orderSum;
    }

    public void setOrderSumAfterDiscount(@Nullable BigDecimal orderSumAfterDiscount) {
        this.orderSumAfterDiscount = orderSumAfterDiscount;
    }

    /**
     * Payment sums by transaction type; null until computed.
     */
    @Nullable
    public Map<TransactionType, BigDecimal> getPaymentByType() {
        return paymentByType;
    }

    public void setPaymentByType(@Nullable Map<TransactionType, BigDecimal> paymentByType) {
        this.paymentByType = paymentByType;
    }
}
