package resto.back.accounting.dao;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.db.Guid;

/**
 * Amounts summed by product, as TransactionsDao reads them.
 */
public class TotalGroupedAmount {
    @NotNull
    private final Map<Guid, BigDecimal> amountsByProductId;

    /**
     * The map is kept as given, not copied; products are looked up in it by id.
     */
    TotalGroupedAmount(@NotNull Map<Guid, BigDecimal> amountsByProductId) {
        this.amountsByProductId = amountsByProductId;
    }

    /**
     * The amounts of the given products; a product without transactions has zero.
     */
    @NotNull
    public Map<Product, BigDecimal> getAmounts(@NotNull Iterable<Product> products) {
        Map<Product, BigDecimal> result = new LinkedHashMap<>();
        for (Product product : products) {
            // Keeps the order of the products given, with ZERO for ids the map lacks.
            result.put(product, amountsByProductId.getOrDefault(product.getId(), BigDecimal.ZERO));
        }
        return result;
    }
}
