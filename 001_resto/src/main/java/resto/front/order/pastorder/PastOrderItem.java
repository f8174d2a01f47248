/*
 * Holds one line of a past order as a mutable bean: identifier, quantity, price, sums with and
 * without discounts, payable amount, VAT rate and sum, the product with an optional size, a
 * main-dish flag and an optional source event identifier. Each value is stored by its setter and
 * read back unchanged. setSum and setVat each assign two related fields in a single call.
 */
package resto.front.order.pastorder;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.db.DataClass;
import resto.db.Guid;

@DataClass
public class PastOrderItem {

    /**
     * Fields carrying both NotNull annotations are checked by Hibernate Validator only when the
     * object is validated; the setters store whatever they are given, including null.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid id;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sumWithDiscounts;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sumWithoutDiscounts;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal payableAmount;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal price;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Product product;

    /**
     * Null when the item has no size, so callers of getProductSize must handle that case.
     */
    @Nullable
    private ProductSize productSize;

    /**
     * A primitive, so it is false until setIsMainDish is called, while the object fields start as
     * null.
     */
    private boolean isMainDish;


    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal vatRate;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal vatSum;

    @Nullable
    private Guid sourceEventId;

    public void setId(Guid id) {
        this.id = id;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getId() {
        return id;
    }

    public void setPayableAmount(@org.jetbrains.annotations.NotNull BigDecimal payableAmount) {
        this.payableAmount = payableAmount;
    }

    /**
     * The sum without discounts comes first and the sum with discounts second; both are
     * BigDecimal, so a swapped call still compiles and stores each value in the other field.
     */
    public void setSum(@org.jetbrains.annotations.NotNull BigDecimal sumWithoutDiscounts,
            @org.jetbrains.annotations.NotNull BigDecimal sumWithDiscounts) {
        this.sumWithoutDiscounts = sumWithoutDiscounts;
        this.sumWithDiscounts = sumWithDiscounts;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getSumWithDiscounts() {
        return sumWithDiscounts;
    }

    /** Полная стоимость позиции. */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getSumWithoutDiscounts() {
        return sumWithoutDiscounts;
    }

    public void setAmount(@org.jetbrains.annotations.NotNull BigDecimal amount) {
        this.amount = amount;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getPayableAmount() {
        return payableAmount;
    }

    public void setPrice(@org.jetbrains.annotations.NotNull BigDecimal price) {
        this.price = price;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getPrice() {
        return price;
    }


    public void setProduct(@org.jetbrains.annotations.NotNull Product product) {
        this.product = product;
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    public void setProductSize(@Nullable ProductSize productSize) {
        this.productSize = productSize;
    }

    @Nullable
    public ProductSize getProductSize() {
        return productSize;
    }

    public void setIsMainDish(boolean isMainDish) {
        this.isMainDish = isMainDish;
    }

    public boolean getIsMainDish() {
        return isMainDish;
    }

    /**
     * Rate first, sum second; both are BigDecimal, so swapping them compiles silently.
     */
    public void setVat(@org.jetbrains.annotations.NotNull BigDecimal vatRate,
            @org.jetbrains.annotations.NotNull BigDecimal vatSum) {
        this.vatRate = vatRate;
        this.vatSum = vatSum;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getVatRate() {
        return vatRate;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getVatSum() {
        return vatSum;
    }

    public void setSourceEventId(@Nullable Guid sourceEventId) {
        this.sourceEventId = sourceEventId;
    }

    @Nullable
    public Guid getSourceEventId() {
        return sourceEventId;
    }
}
