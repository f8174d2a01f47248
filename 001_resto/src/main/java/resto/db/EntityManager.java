/*
 * Abstract entity lookup: subclasses supply get, getAll and the package-private write operations,
 * while this class keeps listeners registered per class. getStrict and getAllNotDeletedCopy build
 * on get and getAll. The fire methods pass an entity to every listener registered for its class or
 * any of its superclasses.
 */
package resto.db;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;

/**
 * Finds entities by class and id and writes the changes of cached entities, telling the listeners
 * of each class.
 */
public abstract class EntityManager {
    /**
     * A list multimap keeps registration order and accepts the same listener twice, in which case
     * it is called twice.
     */
    private final ListMultimap<Class<?>, AbstractObjectEventListener<?>> listeners = ArrayListMultimap.create();

    public <T extends CachedEntity> void addListener(@NotNull Class<T> entityClass, @NotNull AbstractObjectEventListener<T> listener) {
        listeners.put(entityClass, listener);
    }

    @Nullable
    public abstract <T> T get(@NotNull Class<T> entityClass, @NotNull Guid id);

    /**
     * Like get, but an unknown id is an error.
     */
    @NotNull
    public <T> T getStrict(@NotNull Class<T> entityClass, @NotNull Guid id) {
        T entity = get(entityClass, id);
        if (entity == null) {
            throw RestoException.format("%s with id %s not found", entityClass.getSimpleName(), id);
        }
        return entity;
    }

    /**
     * Every held entity of the class or its subclasses, those marked deleted included.
     */
    @NotNull
    public abstract <T> Collection<T> getAll(@NotNull Class<T> entityClass);

    @NotNull
    public <T> List<T> getAllNotDeletedCopy(@NotNull Class<T> entityClass) {
        // A fresh list, so callers may change it without touching what the manager holds; entities
        // that are not CachedEntity are always kept.
        List<T> result = new ArrayList<>();
        for (T entity : getAll(entityClass)) {
            if (!(entity instanceof CachedEntity) || !((CachedEntity) entity).isDeleted()) {
                result.add(entity);
            }
        }
        return result;
    }

    abstract void save(@NotNull CachedEntity entity);

    abstract void updating(@NotNull CachedEntity entity);

    abstract void update(@NotNull CachedEntity entity);

    abstract void delete(@NotNull CachedEntity entity);

    protected void fireCreated(@NotNull CachedEntity entity) {
        for (AbstractObjectEventListener listener : listenersOf(entity)) {
            listener.onCreated(entity);
        }
    }

    protected void fireUpdating(@NotNull CachedEntity entity) {
        for (AbstractObjectEventListener listener : listenersOf(entity)) {
            listener.onUpdating(entity);
        }
    }

    private List<AbstractObjectEventListener<?>> listenersOf(CachedEntity entity) {
        List<AbstractObjectEventListener<?>> result = new ArrayList<>();
        // Walks from the concrete class up through its superclasses until null, so the concrete
        // class's listeners run first, then each ancestor's; interfaces are not visited, and a
        // class with no listeners adds an empty list.
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            result.addAll(listeners.get(c));
        }
        return result;
    }
}
