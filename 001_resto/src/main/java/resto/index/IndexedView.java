package resto.index;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Entities of one class grouped by a key that the entity manager keeps up to date as entities
 * are saved, changed and deleted.
 */
public interface IndexedView<E, K, S> {
    /**
     * The entities with the key, in the view's order; empty when there are none.
     */
    @NotNull
    Collection<E> getAll(K key);

    /**
     * Indexes the entity if the view's filter accepts it.
     */
    void add(@NotNull E entity);

    /**
     * Does nothing for an entity the view does not hold.
     */
    void remove(@NotNull E entity);
}
