/*
 * Abstract persisted base for accounting transactions tied to a paid order; it adds the payment
 * type, order id, cheque number, fiscal flag and optional currency data to CafeSessionTransaction.
 * The short constructor unpacks an OrderPaymentEvent (date, cashier, session, auth, event id,
 * order id) and takes the transaction type from the payment type. It then delegates to the full
 * constructor, which hands the common fields to the superclass. The static Property constants name
 * persisted paths for criteria queries, including nested currencyRateInfo fields. The Function
 * constants read the order id and the payment type from instances.
 */
package resto.back.accounting;

import com.google.common.base.Function;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Inheritance;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.OrderPaymentEvent;
import resto.chain.corporation.DepartmentEntity;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.hibernate.Property;
import resto.front.ICafeSession;
import resto.front.User;
import resto.front.card.AuthData;
import resto.front.currency.CurrencyEntity;
import resto.front.currency.CurrencyRateInfo;
import resto.front.payment.PaymentType;

/**
 * Транзакция на сумму какого-либо заказа.
 */
@Entity
@AccessType("field")
@Inheritance
public abstract class OrderPaymentTransaction extends CafeSessionTransaction implements AccountingTransactionWithOrderId {
    /**
     * Guava Function adaptors, so that collections of transactions can be transformed or indexed
     * by order id or by payment type.
     */
    public static final Function<OrderPaymentTransaction, Guid> FUNCTION_ORDER_ID = transaction -> transaction.getOrderId();

    public static final Function<OrderPaymentTransaction, PaymentType> FUNCTION_PAYMENT_TYPE = transaction -> transaction.getPaymentType();

    public static final Property<Guid> ORDER_ID = new Property<>("orderId");
    public static final Property<PaymentType> PAYMENT_TYPE = new Property<>("paymentType");
    /**
     * Dotted paths reach into the embedded currencyRateInfo and must match its attribute names
     * currency and currencyRate.
     */
    public static final Property<CurrencyEntity> CURRENCY = new Property<>("currencyRateInfo.currency");
    public static final Property<BigDecimal> CURRENCY_RATE = new Property<>("currencyRateInfo.currencyRate");
    public static final Property<BigDecimal> SUM_IN_CURRENCY = new Property<>("sumInCurrency");

    /**
     * Stored through the custom Hibernate type ReferenceEntityType, not through a plain mapped
     * association.
     */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private PaymentType paymentType;

    /**
     * Идентификатор заказа, в котором расчитались
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    private Guid orderId;

    /**
     * Номер фискального/нефискального чека.
     */
    private Integer chequeNumber;

    /**
     * Boxed like chequeNumber, so null stays a third state distinct from true and false.
     */
    private Boolean isFiscal;

    /**
     * Embedded value stored in this entity's own row; the overrides map its currency and
     * currencyRate attributes to columns of the same names.
     */
    @Embedded
    @AttributeOverrides(value = {
        @AttributeOverride(name = "currency", column = @Column(name = "currency")),
        @AttributeOverride(name = "currencyRate", column = @Column(name = "currencyRate"))
    })
    @DefaultNull
    @Nullable
    private CurrencyRateInfo currencyRateInfo;

    /**
     * Nullable amount kept in its own column, separate from the inherited sum.
     */
    @DefaultNull
    @Nullable
    private BigDecimal sumInCurrency;

    protected OrderPaymentTransaction() {}

    protected OrderPaymentTransaction(
            @NotNull PaymentType paymentType,
            Account accountFrom,
            Account accountTo,
            BigDecimal sum,
            User counteragentFrom,
            User counteragentTo,
            OrderPaymentEvent event)
    {
        // The event must be non-null and supplies every common field except the accounts, the sum
        // and the counteragents; the transaction type comes from paymentType.getTransactionType(),
        // so a null paymentType throws NullPointerException here.
        this(event.getDate(), paymentType, accountFrom, accountTo, sum, counteragentFrom, counteragentTo, event.getCashier(),
             event.getSession(), event.getAuth(), event.getId(), event.getOrderId(), paymentType.getTransactionType());
    }

    protected OrderPaymentTransaction(
            Date date,
            @NotNull PaymentType paymentType,
            Account accountFrom,
            Account accountTo,
            BigDecimal sum,
            User counteragentFrom,
            User counteragentTo,
            User cashier,
            ICafeSession session,
            AuthData auth,
            Guid causeEventId,
            @NotNull Guid orderId,
            TransactionType transactionType)
    {
        // Common fields go to CafeSessionTransaction and only paymentType and orderId are stored
        // here; the cheque, fiscal and currency fields stay null until their setters run.
        super(date, transactionType, accountFrom, accountTo, sum, counteragentFrom, counteragentTo, cashier, session, auth, causeEventId);
        this.paymentType = paymentType;
        this.orderId = orderId;
    }

    @NotNull
    public PaymentType getPaymentType() {
        return paymentType;
    }

    @Override
    @Nullable
    public Set<DepartmentEntity> getAllowedDepartments() {
        // The department restriction is taken from the payment type, so it changes whenever
        // setPaymentType replaces that type.
        return paymentType.getDepartments();
    }

    public void setPaymentType(@NotNull PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Идентификатор заказа, в котором расчитались
     */
    @Override
    @NotNull
    public Guid getOrderId() {
        return orderId;
    }

    /**
     * Идентификатор заказа, в котором расчитались
     */
    @Override
    public void setOrderId(@NotNull Guid orderId) {
        this.orderId = orderId;
    }

    /**
     * Номер фискального/нефискального чека.
     */
    public Integer getChequeNumber() {
        return chequeNumber;
    }

    public void setChequeNumber(Integer chequeNumber) {
        this.chequeNumber = chequeNumber;
    }

    /**
     * Фискальный ли чек создан
     */
    public Boolean getIsFiscal() {
        return isFiscal;
    }

    public void setIsFiscal(Boolean isFiscal) {
        this.isFiscal = isFiscal;
    }

    @Nullable
    public CurrencyRateInfo getCurrencyRateInfo() {
        return currencyRateInfo;
    }

    public void setCurrencyRateInfo(@Nullable CurrencyRateInfo currencyRateInfo) {
        this.currencyRateInfo = currencyRateInfo;
    }

    @Nullable
    public BigDecimal getSumInCurrency() {
        return sumInCurrency;
    }

    public void setSumInCurrency(@Nullable BigDecimal sumInCurrency) {
        this.sumInCurrency = sumInCurrency;
    }
}
