/*
 * Stores one aggregated cost record: the total sum and amount written off from a source store into
 * a target product, with an optional product size, for one session and date. An instance is built
 * either from explicit fields or from an ATransactionSumSessionKey. getKey rebuilds an equal key
 * by turning the stored Date back into a LocalDate, so the two forms map onto each other. Only sum
 * and amountTo can change after construction. Their setters wrap the assignment in the base
 * class's updating() and update() calls. The entity is root-cached through
 * ATransactionSumSessionLoader and declared dependent on ProductWriteoffTransaction.
 */
package resto.back.accounting;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.SessionBase;
import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.back.store.ProductWriteoffTransaction;
import resto.back.store.Store;
import resto.db.DependsOn;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.upgrade.FillFactorGroup;
import resto.event.RestoEvent;
import resto.util.DateUtils;

/**
 * Данные по транзакциям для расчета себестоимости.
 * Суммарные значения израсходованных остатков с указанием соответствующего блюда.
 * Распределение по сессиям, к которым относится.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@RootCachedEntity(loader = ATransactionSumSessionLoader.class)
@AccessType("field")
@TableIndexes(
        fillFactor = FillFactorGroup.SPARSE,
        value = {
                @TableIndex(columnNames = "date", clustered = true),
                @TableIndex(
                        columnNames = {"session_id", "from_account", "to_product", "to_productSize", "date"},
                        postgresColumnNames = {"session_id", "from_account", "to_product", "COALESCE(to_productSize, '00000000-0000-0000-0000-000000000000')", "date"},
                        includedColumnNames = {"sum", "to_amount"},
                        unique = true,
                        name = "ATransactionSumSession_Session")
        }
)
@DependsOn(ProductWriteoffTransaction.class)
public class ATransactionSumSession extends RestoEvent implements SessionBase {

    // Nullable, so a record need not belong to a session. The column is the first one of the
    // unique ATransactionSumSession_Session index, and a null here still takes part in the key.
    @Column(name = "session_id")
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private final Guid sessionId;

    // Source store, persisted as a reference in the from_account column; it is part of both the
    // unique index and the key.
    @Column(name = "from_account")
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Store storeFrom;

    @Column(name = "to_product")
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Product productTo;

    // Optional size of the target product. Two records that differ only in having a size or not
    // are separate rows and separate keys.
    @Column(name = "to_productSize")
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private final ProductSize productSizeTo;

    // The running total for the key. It and amountTo are included columns of the unique index, so
    // a lookup by key can read both values from the index alone.
    @Column(name = "sum")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sum;

    @Column(name = "to_amount")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal amountTo;

    // No-arg constructor for Hibernate, which fills the final fields by field access; every field
    // is null until then.
    protected ATransactionSumSession() {
        this.sessionId = null;
        this.storeFrom = null;
        this.productTo = null;
        this.productSizeTo = null;
        this.sum = null;
        this.amountTo = null;
    }

    public ATransactionSumSession(Guid id,
                                  @org.jetbrains.annotations.NotNull Date date,
                                  @Nullable Guid sessionId,
                                  @org.jetbrains.annotations.NotNull Store storeFrom,
                                  @org.jetbrains.annotations.NotNull Product productTo,
                                  @Nullable ProductSize productSizeTo,
                                  @org.jetbrains.annotations.NotNull BigDecimal sum,
                                  @org.jetbrains.annotations.NotNull BigDecimal amountTo) {
        super(id, date);
        this.sessionId = sessionId;
        this.storeFrom = storeFrom;
        this.productTo = productTo;
        this.productSizeTo = productSizeTo;
        this.sum = sum;
        this.amountTo = amountTo;
    }

    // Copies all five key fields and converts the key's LocalDate to a Date with DateUtils.toDate.
    // getKey reverses that step, so a record built here yields a key equal to the one passed in,
    // as long as the two DateUtils conversions are inverses.
    public ATransactionSumSession(Guid id,
                                  @org.jetbrains.annotations.NotNull final ATransactionSumSessionKey key,
                                  @org.jetbrains.annotations.NotNull BigDecimal sum,
                                  @org.jetbrains.annotations.NotNull BigDecimal amountTo) {

        super(id, DateUtils.toDate(key.getDate()));
        this.sessionId = key.getSessionId();
        this.storeFrom = key.getStoreFrom();
        this.productTo = key.getProductTo();
        this.productSizeTo = key.getProductSizeTo();
        this.sum = sum;
        this.amountTo = amountTo;
    }

    public int getItemsCount() {return 0;}

    @org.jetbrains.annotations.NotNull
    public ATransactionSumSessionKey getKey() {
        // A new key object is built on every call. Key equality is value-based, so the result can
        // look up this record in a map keyed by ATransactionSumSessionKey.
        final LocalDate localDate = DateUtils.toLocalDate(getDate());
        return new ATransactionSumSessionKey(this.sessionId, localDate, this.storeFrom, this.productTo, this.productSizeTo);
    }

    @Nullable
    @Override
    public Guid getSessionId() {
        return sessionId;
    }

    @org.jetbrains.annotations.NotNull
    public Store getStoreFrom() {
        return storeFrom;
    }

    @org.jetbrains.annotations.NotNull
    public Product getProductTo() {
        return productTo;
    }

    @Nullable
    public ProductSize getProductSizeTo() {
        return productSizeTo;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(@org.jetbrains.annotations.NotNull BigDecimal sum) {
        // Sum and amountTo are the only fields with setters; the key fields are final and fixed
        // once constructed.
        updating();
        this.sum = sum;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmountTo() {
        return amountTo;
    }

    // Uses the same updating(), assign, update() order as setSum, so either value can be changed
    // on its own.
    public void setAmountTo(@org.jetbrains.annotations.NotNull BigDecimal amountTo) {
        updating();
        this.amountTo = amountTo;
        update();
    }
}
