package resto.db.loaders;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.CachedEntity;

/**
 * Reads the entities of a root class at start and writes their changes, in the session open on
 * the thread.
 */
public abstract class EntityLoader {

    /**
     * Never null; empty when the class has no rows.
     */
    @NotNull
    public abstract List<? extends CachedEntity> load(@NotNull Class<?> entityClass);

    /**
     * Inserts the entity, or updates the row with its id.
     */
    public abstract void write(@NotNull CachedEntity entity);

    /**
     * Removes the entity's row outright.
     */
    public abstract void remove(@NotNull CachedEntity entity);
}
