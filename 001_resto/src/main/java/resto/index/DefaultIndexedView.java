/*
 * Groups the entities the filter accepts under the key the key function gives them, and hands each
 * group back sorted. add files an entity under its key and remembers that key by reference, so
 * remove finds the right group from the stored key rather than by applying the key function again.
 * getAll copies a group and sorts the copy with the combined order. All three are synchronized on
 * the view, so callers on different threads see whole updates.
 */
package resto.index;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Index by a key function over the entities that pass the filter; the entities of a key come
 * ordered by the first sort key, then by the second.
 */
public class DefaultIndexedView<E, K, S> implements IndexedView<E, K, S> {
    private final String name;
    private final Function<? super E, K> keyFunction;
    private final Predicate<? super E> filter;
    private final Comparator<E> order;
    private final Map<K, List<E>> entitiesByKey = new HashMap<>();
    /**
     * Matched by reference, not equals: two equal but distinct entities are tracked apart.
     */
    private final Map<E, K> keyOfEntity = new IdentityHashMap<>();

    public DefaultIndexedView(String name,
                              Function<? super E, K> keyFunction,
                              IndexHashingStrategy hashingStrategy,
                              Predicate<? super E> filter,
                              Function<? super E, S> sortKey, Comparator<? super S> sortOrder,
                              Function<? super E, S> thenSortKey, Comparator<? super S> thenSortOrder) {
        this.name = name;
        this.keyFunction = keyFunction;
        this.filter = filter;
        // The second sort key decides only when the first compares equal, e.g. first keys 5 and 5
        // fall through to the second keys.
        Comparator<E> first = (a, b) -> sortOrder.compare(sortKey.apply(a), sortKey.apply(b));
        this.order = first.thenComparing((a, b) -> thenSortOrder.compare(thenSortKey.apply(a), thenSortKey.apply(b)));
    }

    @NotNull
    @Override
    public synchronized Collection<E> getAll(K key) {
        // The copy keeps callers from changing the index, and sorting it leaves the stored lists
        // in insertion order; an unknown key gives an empty list.
        List<E> result = new ArrayList<>(entitiesByKey.getOrDefault(key, List.of()));
        result.sort(order);
        return result;
    }

    @Override
    public synchronized void add(@NotNull E entity) {
        if (filter.apply(entity)) {
            K key = keyFunction.apply(entity);
            entitiesByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(entity);
            keyOfEntity.put(entity, key);
        }
    }

    @Override
    public synchronized void remove(@NotNull E entity) {
        // Entities the filter refused or that were never added are skipped.
        if (keyOfEntity.containsKey(entity)) {
            K key = keyOfEntity.remove(entity);
            List<E> entities = entitiesByKey.get(key);
            entities.removeIf(e -> e == entity);
            // Drops the key once its last entity goes, so the map holds no empty groups.
            if (entities.isEmpty()) {
                entitiesByKey.remove(key);
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
