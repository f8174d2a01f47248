/*
 * Accumulates amounts per key in the order keys were first added: add sums into the key's total,
 * getAmount gives zero for an absent key, and sumOfItems totals every key.
 */
package resto.utils.collect;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Sums of amounts by key; a key never added has amount zero.
 */
public class AmountMap<K, V extends BigDecimal> {
    private final Map<K, BigDecimal> amounts = new LinkedHashMap<>();

    @NotNull
    public static <K> AmountMap<K, BigDecimal> newInstance() {
        return new AmountMap<>();
    }

    @NotNull
    public static <K> AmountMap<K, BigDecimal> newInstance(@NotNull Map<K, BigDecimal> amounts) {
        AmountMap<K, BigDecimal> result = new AmountMap<>();
        amounts.forEach(result::add);
        return result;
    }

    public void add(K key, BigDecimal amount) {
        // The first add stores the amount as given; later ones add to it, e.g. add(k, 2) then
        // add(k, 3.5) leaves 5.5.
        amounts.merge(key, amount, BigDecimal::add);
    }

    @NotNull
    public BigDecimal getAmount(K key) {
        return amounts.getOrDefault(key, BigDecimal.ZERO);
    }

    @NotNull
    public BigDecimal sumOfItems() {
        return amounts.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @NotNull
    public Map<K, BigDecimal> getAmounts() {
        // A read-only view of the live map, so later adds show through it.
        return Collections.unmodifiableMap(amounts);
    }
}
