package resto.db.loaders;

import java.util.List;

import org.hibernate.Session;
import org.jetbrains.annotations.NotNull;

import resto.db.CachedEntity;
import resto.db.hibernate.HibernateSession;

/**
 * Entities of mapped tables, read and written through Hibernate.
 */
public class CachingHibernateEntityLoader extends EntityLoader {

    @NotNull
    @Override
    public List<? extends CachedEntity> load(@NotNull Class<?> entityClass) {
        // Reads every row of the class's mapped table through the session open on the thread.
        return HibernateSession.get().createCriteria(entityClass).list();
    }

    /**
     * The entity itself becomes the session's instance for its id, so that a copy the session
     * already holds does not get in the way.
     */
    @Override
    public void write(@NotNull CachedEntity entity) {
        Session session = HibernateSession.get();
        // The lookup decides between insert and update. Save on an id that already has a row would
        // try to insert it again.
        Object current = session.get(entity.getClass(), entity.getId());
        if (current == null) {
            session.save(entity);
        } else {
            // Hibernate refuses to update a second instance with an id the session already holds,
            // so the held copy goes first.
            session.evict(current);
            session.update(entity);
        }
    }

    @Override
    public void remove(@NotNull CachedEntity entity) {
        Session session = HibernateSession.get();
        Object current = session.get(entity.getClass(), entity.getId());
        if (current != null) {
            // The session's own instance is deleted, not the argument. An id without a row is
            // ignored.
            session.delete(current);
        }
    }
}
