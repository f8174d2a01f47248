package resto.back.sales;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RSL;
import resto.back.store.Product;
import resto.config.CookingPlaceType;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.Property;
import resto.event.RestoEvent;
import resto.front.order.RemovalType;

/**
 * The sale of a dish in an order: price, amount, the amount planned for it, discount and increase
 * sums, and the sums computed from them. A removed item keeps the removal type it was removed
 * with. The setters change only the loaded copy (the sales export builds its view with them).
 */
@Entity
@AccessType("field")
public class ItemSaleEvent extends RestoEvent implements SessionBase {
    public static final Property<Guid> SESSION_ID = new Property<>("sessionId");

    /**
     * Items still in their order, and removed items whose products were written off.
     */
    public static final Criterion CRITERION_NOT_DELETED_OR_DELETED_WITH_WRITEOFF =
            Restrictions.or(Restrictions.isNull("deletionMethodId"), Restrictions.eq("deletedWithWriteoff", true));

    @Column(name = "session_id")
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid sessionId;

    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid orderId;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private Product dishInfo;

    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private CookingPlaceType cookingPlaceType;

    private BigDecimal dishPrice;

    private BigDecimal dishAmount;

    private BigDecimal dishPlanAmount;

    private BigDecimal discountSum;

    private BigDecimal increase;

    /**
     * dishPrice * dishAmount.
     */
    private BigDecimal dishSum;

    /**
     * dishSum - discountSum + increase.
     */
    private BigDecimal dishDiscountSum;

    /**
     * The id of the removal type the item was removed with; null while it is in the order.
     */
    @Nullable
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid deletionMethodId;

    private boolean deletedWithWriteoff;

    protected ItemSaleEvent() {
    }

    public ItemSaleEvent(@NotNull Date date, @NotNull Guid sessionId, @NotNull Guid orderId, @NotNull Product dish,
                         @Nullable CookingPlaceType cookingPlaceType, @NotNull BigDecimal price, @NotNull BigDecimal amount,
                         @NotNull BigDecimal planAmount, @NotNull BigDecimal discountSum, @NotNull BigDecimal increase,
                         @Nullable RemovalType removalType) {
        // Every event gets a fresh id, so two sales of the same dish in one order stay separate
        // rows.
        super(Guid.next(), date);
        this.sessionId = sessionId;
        this.orderId = orderId;
        this.dishInfo = dish;
        this.cookingPlaceType = cookingPlaceType;
        this.dishPrice = price;
        this.dishAmount = amount;
        this.dishPlanAmount = planAmount;
        this.discountSum = discountSum;
        this.increase = increase;
        // No removal type means the item is still in its order, and the write-off flag stays
        // false.
        this.deletionMethodId = removalType != null ? removalType.getId() : null;
        // Kept alongside the removal type id so that
        // CRITERION_NOT_DELETED_OR_DELETED_WITH_WRITEOFF can filter in the query without loading
        // removal types.
        this.deletedWithWriteoff = removalType != null && removalType.isWriteoff();
        // The sums are derived only here and in recomputeSums, never passed in, so they always
        // match the stored price and amount at creation.
        recomputeSums();
    }

    /**
     * Computes dishSum and dishDiscountSum from the price, amount, discount and increase.
     */
    public void recomputeSums() {
        // For example, a price of 150 and an amount of 2 give a dishSum of 300. A discount of 30
        // and an increase of 10 then give a dishDiscountSum of 280.
        dishSum = dishPrice.multiply(dishAmount);
        dishDiscountSum = dishSum.subtract(discountSum).add(increase);
    }

    @Override
    @NotNull
    public Guid getSessionId() {
        return sessionId;
    }

    @NotNull
    public Guid getOrderId() {
        return orderId;
    }

    @NotNull
    public Product getDishInfo() {
        return dishInfo;
    }

    @Nullable
    public CookingPlaceType getCookingPlaceType() {
        return cookingPlaceType;
    }

    /**
     * Leaves dishSum and dishDiscountSum as they were; call recomputeSums after changing the
     * amount.
     */
    public void setDishAmount(@NotNull BigDecimal dishAmount) {
        this.dishAmount = dishAmount;
    }

    @NotNull
    public BigDecimal getDishPlanAmount() {
        return dishPlanAmount;
    }

    /**
     * Whether the item was sold in another amount than planned.
     */
    public boolean isPlanAmountModified() {
        // Uses compareTo, not equals, so amounts differing only in scale, such as 2.0 and 2.00,
        // count as the same.
        return dishPlanAmount.compareTo(dishAmount) != 0;
    }

    /**
     * Like setDishAmount, this does not touch the derived sums until recomputeSums runs.
     */
    public void setIncrease(@NotNull BigDecimal increase) {
        this.increase = increase;
    }

    @NotNull
    public BigDecimal getDishSum() {
        return dishSum;
    }

    @NotNull
    public BigDecimal getDishDiscountSum() {
        return dishDiscountSum;
    }

    @Nullable
    public Guid getDeletionMethodId() {
        return deletionMethodId;
    }

    /**
     * The removal type the item was removed with; null while it is in the order.
     */
    @Nullable
    public RemovalType getRemovalType() {
        // Each call looks the removal type up in the entity manager; a null id returns null
        // without a lookup.
        return deletionMethodId == null ? null : RSL.get(EntityManager.class).get(RemovalType.class, deletionMethodId);
    }
}
