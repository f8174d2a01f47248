package resto.db;

import java.util.Map;
import java.util.Set;

/**
 * Called before a transaction commits, with the entities it created, the ones it changed (each
 * with its state before the change) and the ones it deleted.
 */
public interface TransactionCommitListener<T extends CachedEntity> {
    void onCommit(Set<T> created, Map<T, ByValue<T>> backup, Set<T> deleted);
}
