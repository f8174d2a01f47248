package resto.back.store;

import resto.db.hibernate.type.EnumeratedAsString;

/**
 * What a product is: goods bought and sold as they are, a dish cooked to a recipe, a prepared
 * semi-product, a modifier of a dish, a service or an outer product made elsewhere.
 */
public enum ProductType implements EnumeratedAsString {
    /**
     * Product stores the type by constant name, so renaming a constant breaks existing rows.
     */
    GOODS,
    DISH,
    PREPARED,
    MODIFIER,
    SERVICE,
    OUTER
}
