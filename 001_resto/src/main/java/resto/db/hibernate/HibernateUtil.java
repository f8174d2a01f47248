package resto.db.hibernate;

import java.util.List;

import org.hibernate.Session;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.Guid;

public final class HibernateUtil {

    private HibernateUtil() {
    }

    /**
     * The entity with the id as the current session holds it, writable even when a query loaded
     * it read-only; null when there is none.
     */
    @Nullable
    public static <T> T getById(@NotNull Class<T> entityClass, @NotNull Guid id) {
        Session session = HibernateSession.get();
        T entity = (T) session.get(entityClass, id);
        if (entity != null) {
            // Needed because TypedCriteria loads read-only and the session returns that same
            // instance here.
            session.setReadOnly(entity, false);
        }
        return entity;
    }

    /**
     * The entities changed after the revision.
     */
    @NotNull
    public static <T extends CachedEntity> List<T> getAllByRevision(@NotNull Class<T> entityClass, int revision) {
        // revision is exclusive: passing 5 returns entities of revision 6 and later.
        return TypedCriteria.forClass(entityClass).add(CachedEntity.REVISION.greaterThan(revision)).list();
    }
}
