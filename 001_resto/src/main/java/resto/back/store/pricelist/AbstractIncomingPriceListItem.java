package resto.back.store.pricelist;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.localization.LocalizationUtil;
import resto.utils.math.Decimal;
import resto.validate.SimpleValidationInfo;

/**
 * Line of an incoming price list: the purchase price of a product.
 */
@Embeddable
@AccessType("field")
public class AbstractIncomingPriceListItem {

    /**
     * Types of products made on site by a recipe, which are never bought and so have no
     * purchase price.
     */
    public static final Set<ProductType> FORBIDDEN_PRODUCT_TYPES =
            Collections.unmodifiableSet(EnumSet.of(ProductType.DISH, ProductType.PREPARED, ProductType.MODIFIER));

    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private Product product;

    @Nullable
    @Type(type = "resto.db.hibernate.type.DecimalType")
    private Decimal price;

    protected AbstractIncomingPriceListItem() {
    }

    public AbstractIncomingPriceListItem(@NotNull Product product, @NotNull Decimal price) {
        this.product = product;
        this.price = price;
    }

    /**
     * May be null on a loaded item; validate reports that case.
     */
    @Nullable
    public Product getNativeProduct() {
        return product;
    }

    /**
     * Adds an error for a missing product, a forbidden product type and a missing or negative
     * price.
     */
    void validate(@NotNull SimpleValidationInfo validationInfo, @NotNull String prefix) {
        // Returns early because the remaining messages need the product's name.
        if (product == null) {
            validationInfo.addError(prefix + "an item has no product");
            return;
        }
        // The type check and the price check both run, so one item can add two errors.
        if (FORBIDDEN_PRODUCT_TYPES.contains(product.getType())) {
            validationInfo.addError(prefix + "product " + product.getName() + " is of type "
                    + LocalizationUtil.getEnumName(product.getType()) + ", which cannot be in a price list");
        }
        // A price of zero passes; only a missing price or one below zero is an error.
        if (price == null || price.compareTo(Decimal.ZERO) < 0) {
            validationInfo.addError(prefix + "product " + product.getName() + " has no price or a negative one");
        }
    }
}
