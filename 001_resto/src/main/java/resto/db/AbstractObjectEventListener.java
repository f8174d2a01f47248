package resto.db;

/**
 * Hears about entities of one class as the entity manager writes them; both events come before
 * the write, so changes made here are written too.
 */
public abstract class AbstractObjectEventListener<T extends CachedEntity> {

    /**
     * Runs before the entity's first write and before it gets its revision.
     */
    public void onCreated(T entity) {
    }

    public void onUpdating(T entity) {
    }
}
