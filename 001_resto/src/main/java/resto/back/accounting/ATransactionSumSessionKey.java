/*
 * Immutable value that identifies one ATransactionSumSession aggregate by session, calendar date,
 * source store, target product and optional product size. equals and hashCode both use all five
 * fields through java.util.Objects, which treats two nulls as equal. So keys with no session or no
 * size still match each other and work as hash map keys. toString prints the fields through
 * Guava's MoreObjects helper.
 */
package resto.back.accounting;

import com.google.common.base.MoreObjects;

import java.time.LocalDate;
import java.util.Objects;

import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.back.store.Store;
import resto.util.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * Ключ для агрегированной суммы транзакции ATransactionSumSession
 * {@link ATransactionSumSession}
 */
@DataClass
public class ATransactionSumSessionKey {

    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private final Guid sessionId;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final LocalDate date;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Store storeFrom;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Product productTo;

    @Nullable
    private final ProductSize productSizeTo;

    /**
     * Leaves all five fields null, including those annotated not-null. Only the five-argument
     * constructor sets them.
     */
    @ConstructorWithoutArgs
    protected ATransactionSumSessionKey() {
        this.sessionId = null;
        this.date = null;
        this.storeFrom = null;
        this.productTo = null;
        this.productSizeTo = null;
    }

    /**
     * The not-null annotations are not checked here, and the values are stored exactly as passed.
     */
    public ATransactionSumSessionKey(@Nullable Guid sessionId, @org.jetbrains.annotations.NotNull LocalDate date, @org.jetbrains.annotations.NotNull Store storeFrom, @org.jetbrains.annotations.NotNull Product productTo, @Nullable ProductSize productSizeTo) {
        this.sessionId = sessionId;
        this.date = date;
        this.storeFrom = storeFrom;
        this.productTo = productTo;
        this.productSizeTo = productSizeTo;
    }

    @Nullable
    public Guid getSessionId() {
        return sessionId;
    }

    @org.jetbrains.annotations.NotNull
    public LocalDate getDate() {
        return date;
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

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Compares exact runtime classes, so an instance of a subclass never equals a plain key,
        // which keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
            return false;
        ATransactionSumSessionKey that = (ATransactionSumSessionKey) o;
        // Example: two keys with the same date, store and product, and both with null session and
        // size, are equal; giving one of them a size makes them unequal.
        return Objects.equals(sessionId, that.sessionId) &&
                Objects.equals(date, that.date) &&
                Objects.equals(storeFrom, that.storeFrom) &&
                Objects.equals(productTo, that.productTo) &&
                Objects.equals(productSizeTo, that.productSizeTo);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal keys always produce the same
        // hash.
        return Objects.hash(sessionId, date, storeFrom, productTo, productSizeTo);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sessionId", sessionId)
                .add("date", date)
                .add("storeFrom", storeFrom)
                .add("productTo", productTo)
                .add("productSizeTo", productSizeTo)
                .toString();
    }
}
