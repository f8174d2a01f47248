/*
 * Stores one discount or addition for a sold item as a Hibernate entity of its own, linked to the
 * item only by id; ISE names that field.
 */
package resto.front.order.discount;

import java.math.BigDecimal;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.hibernate.Property;

/**
 * A discount (positive sum) or an addition (negative sum) given on a sold item.
 */
@Entity
@AccessType("field")
public class ItemSaleEventDiscount extends CachedEntity {
    public static final Property<Guid> ISE = new Property<>("itemSaleEventId");

    /**
     * GuidType stores the bare id and resolves no reference, so the sold item need not be loaded
     * to read or write the discount.
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid itemSaleEventId;

    private BigDecimal sum;

    protected ItemSaleEventDiscount() {
    }

    public ItemSaleEventDiscount(@NotNull Guid itemSaleEventId, @NotNull BigDecimal sum) {
        // Each discount gets a fresh id, so two equal sums on one item are kept as separate rows.
        super(Guid.next());
        this.itemSaleEventId = itemSaleEventId;
        this.sum = sum;
    }

    @NotNull
    public Guid getItemSaleEventId() {
        return itemSaleEventId;
    }
}
