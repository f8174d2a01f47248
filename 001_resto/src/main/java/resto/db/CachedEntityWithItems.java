package resto.db;

/**
 * A cached entity that owns a list of items stored with it.
 */
public interface CachedEntityWithItems {
}
