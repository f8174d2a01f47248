/*
 * Keeps one instance per id of each held entity in a concurrent map and keeps the registered
 * indexed views in step with it: hold() replaces any entity with the same id, first taking the old
 * one out of its views, then adds the new one to every view registered for a class it is an
 * instance of, and release() removes it from map and views. Lookups by class filter by instanceof,
 * so get() gives null when the id holds an entity of another class. Subclasses decide when to hold
 * and release.
 */
package resto.db;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.index.IndexedView;

/**
 * Holds the root cached entities in memory, one instance per id, and keeps the indexed views of
 * their classes in step with them.
 */
public abstract class AbstractMemoryEntityManager extends EntityManager {
    /**
     * Keyed by id alone, so entities of all classes share one id space.
     */
    private final Map<Guid, CachedEntity> entities = new ConcurrentHashMap<>();
    /**
     * Several views may be registered per class; a view registered for a superclass also receives
     * the entities of its subclasses.
     */
    private final ListMultimap<Class<?>, IndexedView> views = Multimaps.synchronizedListMultimap(ArrayListMultimap.create());

    /**
     * Adds the view and fills it with the entities already held.
     */
    public <T extends CachedEntity> void addIndexedView(@NotNull Class<T> entityClass, @NotNull IndexedView<T, ?, ?> view) {
        views.put(entityClass, view);
        for (T entity : getAll(entityClass)) {
            view.add(entity);
        }
    }

    @Nullable
    @Override
    public <T> T get(@NotNull Class<T> entityClass, @NotNull Guid id) {
        CachedEntity entity = entities.get(id);
        return entityClass.isInstance(entity) ? entityClass.cast(entity) : null;
    }

    @NotNull
    @Override
    public <T> Collection<T> getAll(@NotNull Class<T> entityClass) {
        List<T> result = new ArrayList<>();
        for (CachedEntity entity : entities.values()) {
            if (entityClass.isInstance(entity)) {
                result.add(entityClass.cast(entity));
            }
        }
        return result;
    }

    /**
     * Whether the class's entities are held in memory.
     */
    protected static boolean isRoot(@NotNull Class<?> entityClass) {
        return entityClass.isAnnotationPresent(RootCachedEntity.class);
    }

    @Nullable
    protected CachedEntity getHeld(@NotNull Guid id) {
        return entities.get(id);
    }

    /**
     * Holds the entity in place of the one with its id, if any.
     */
    protected void hold(@NotNull CachedEntity entity) {
        // Releasing first takes the old instance out of the views, so they do not keep the
        // replaced instance beside the new one.
        release(entity.getId());
        entities.put(entity.getId(), entity);
        for (IndexedView view : viewsOf(entity)) {
            view.add(entity);
        }
    }

    protected void release(@NotNull Guid id) {
        CachedEntity held = entities.remove(id);
        if (held != null) {
            for (IndexedView view : viewsOf(held)) {
                view.remove(held);
            }
        }
    }

    private List<IndexedView> viewsOf(CachedEntity entity) {
        List<IndexedView> result = new ArrayList<>();
        // Iterating the entries of a synchronized multimap needs a lock on the multimap itself.
        synchronized (views) {
            for (Map.Entry<Class<?>, IndexedView> view : views.entries()) {
                if (view.getKey().isInstance(entity)) {
                    result.add(view.getValue());
                }
            }
        }
        return result;
    }
}
