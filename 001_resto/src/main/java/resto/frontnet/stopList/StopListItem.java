/*
 * Persisted and cached stop-list row: how much of a product is left, optionally narrowed by a size
 * and a group, with a type tag and modification info. Identity fields (product, size, group, type)
 * are set only by the public constructor and have no setters. Amount and modification info change
 * through setters that call updating() before the assignment and update() after it. Hibernate
 * reads and writes the fields directly because of field access. The timestamp, timestamp ID and
 * revision part back the WithLocalRevision and WithGlobalRevision contracts and are set without
 * that bracket.
 */
package resto.frontnet.stopList;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.OperationInfo;
import resto.db.CachedEntity;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.FrontSourceEntity;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.Updatable;
import resto.db.hibernate.Property;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.replication.WithGlobalRevision;
import resto.replication.WithLocalRevision;
import resto.utils.math.Decimal;

/**
 * Entity "Элемент стоп-листа".
 * <p/>
 * Элемент стоп-листа содержит информацию о количестве оставшейся порции продукта в стоп-листе.
 */
@Entity
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@AccessType("field")
@DataClass
@TableIndexes({
        // The first index has the same three columns that getStopListItemsBy filters on. The
        // second covers lookups by group alone.
        @TableIndex(columnNames = {"productId", "productSizeId", "groupId"}),
        @TableIndex(columnNames = {"groupId"})
})
@FrontSourceEntity
public class StopListItem extends CachedEntity implements WithLocalRevision, WithGlobalRevision {

    // These strings repeat the field names below, so renaming a field means changing the matching
    // constant too.
    public static final Property<Guid> PRODUCT_ID = new Property<>("productId");
    public static final Property<Guid> PRODUCT_SIZE_ID = new Property<>("productSizeId");
    public static final Property<Guid> GROUP_ID = new Property<>("groupId");

    /**
     * ID продукта
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private Guid productId;

    /**
     * ID размера
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid productSizeId;

    /**
     * ID группы
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid groupId;

    /**
     * Количество оставшейся порции продукта в стоп-листе.
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.DecimalType")
    @Updatable
    @org.jetbrains.annotations.NotNull
    private Decimal amount;

    /**
     * Тип элемента стоп-листа.
     */
    @NotNull
    @Column(length = StopListItemType.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private StopListItemType stopListItemType;

    /**
     * Данные о пользователе и времени модификации
     */
    @DefaultNull
    @Updatable
    @Embedded
    @AttributeOverrides({
            // Stores the embedded OperationInfo's date and user in the dateModified and
            // userModified columns of this table.
            @AttributeOverride(name = "date", column = @Column(name = "dateModified")),
            @AttributeOverride(name = "user", column = @Column(name = "userModified"))
    })
    @Nullable
    private OperationInfo modifiedInfo;

    /**
     * Часть ревизии
     */
    @DefaultNumber(1)
    private int revisionPart;

    /**
     * Таймстамп
     */
    @DefaultNumber(0)
    private long timestamp;

    /**
     * ID таймстампа
     */
    @Nullable
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid timestampId;

    // No-arg constructor for Hibernate, which the JPA spec requires. The amount starts at ZERO,
    // while productId and the type stay null until the row is loaded, despite their non-null
    // annotations.
    protected StopListItem() {
        this.amount = Decimal.ZERO;
        this.productId = null;
        this.stopListItemType = null;
    }

    public StopListItem(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Guid productId,
                        @Nullable Guid productSizeId, @Nullable Guid groupId,
                        @org.jetbrains.annotations.NotNull Decimal amount,
                        @org.jetbrains.annotations.NotNull StopListItemType stopListItemType) {
        // The ID goes to CachedEntity, which owns it.
        super(id);

        this.productId = productId;
        this.productSizeId = productSizeId;
        this.groupId = groupId;
        this.amount = amount;
        this.stopListItemType = stopListItemType;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getProductId() {
        return productId;
    }

    @Nullable
    public Guid getProductSizeId() {
        return productSizeId;
    }

    @Nullable
    public Guid getGroupId() {
        return groupId;
    }

    @org.jetbrains.annotations.NotNull
    public Decimal getAmount() {
        return this.amount;
    }

    public void setAmount(@org.jetbrains.annotations.NotNull Decimal amount) {
        // The updating() and update() calls must wrap the assignment in this order. Keep the same
        // bracket for any new @Updatable setter.
        updating();
        this.amount = amount;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public StopListItemType getStopListItemType() {
        return stopListItemType;
    }

    @Nullable
    public OperationInfo getModifiedInfo() {
        return modifiedInfo;
    }

    public void setModifiedInfo(@Nullable OperationInfo modifiedInfo) {
        // Uses the same updating()/update() bracket as setAmount. A null value clears the
        // modification info.
        updating();
        this.modifiedInfo = modifiedInfo;
        update();
    }

    // всегда 0
    public int getItemsCount() {
        return 0;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        // Assigns the field directly, with no updating()/update() bracket, unlike the amount and
        // modification setters.
        this.timestamp = timestamp;
    }

    @Nullable
    @Override
    public Guid getTimestampId() {
        return timestampId;
    }

    @Override
    public void setTimestampId(@Nullable Guid timestampId) {
        // Null is accepted, matching the column default set by @DefaultNull.
        this.timestampId = timestampId;
    }

    @Override
    public int getRevisionPart() {
        return this.revisionPart;
    }

    @Override
    public void setRevisionPart(int revisionPart) {
        this.revisionPart = revisionPart;
    }
}
