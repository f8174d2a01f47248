package resto.db.hibernate;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A criteria query of the current session for one entity class. The entities it loads are
 * read-only in the session: a change to them is written only through CachedEntity.update() or an
 * explicit session call.
 */
public class TypedCriteria<T> {
    @NotNull
    private final Criteria criteria;

    private TypedCriteria(@NotNull Criteria criteria) {
        this.criteria = criteria;
    }

    @NotNull
    public static <T> TypedCriteria<T> forClass(@NotNull Class<T> entityClass) {
        // Needs a session open on the thread; HibernateSession.get throws otherwise.
        return new TypedCriteria<>(HibernateSession.get().createCriteria(entityClass).setReadOnly(true));
    }

    @NotNull
    public TypedCriteria<T> add(@NotNull Criterion criterion) {
        criteria.add(criterion);
        return this;
    }

    @NotNull
    public List<T> list() {
        return criteria.list();
    }

    @Nullable
    public T uniqueResult() {
        // Null when no row matches; Hibernate throws when more than one does.
        return (T) criteria.uniqueResult();
    }
}
