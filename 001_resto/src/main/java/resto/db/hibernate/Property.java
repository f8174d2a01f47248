/*
 * Wraps the name of a mapped property and builds Hibernate criteria and projections on it, for use
 * with TypedCriteria. The type parameter keeps compared values in step with the property's type at
 * compile time.
 */
package resto.db.hibernate;

import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A mapped property by name, giving the criteria and projections on it.
 */
public class Property<T> {
    @NotNull
    private final String name;

    public Property(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /**
     * Null matches only rows where the property is null.
     */
    @NotNull
    public Criterion isEqualTo(@Nullable T value) {
        // A plain eq with null would never match, since an SQL comparison with NULL is never true.
        return value == null ? Restrictions.isNull(name) : Restrictions.eq(name, value);
    }

    @NotNull
    public Criterion isNotNull() {
        return Restrictions.isNotNull(name);
    }

    @NotNull
    public Criterion greaterThan(@NotNull T value) {
        return Restrictions.gt(name, value);
    }

    @NotNull
    public Criterion lessOrEqual(@NotNull T value) {
        return Restrictions.le(name, value);
    }

    /**
     * An empty collection matches no row.
     */
    @NotNull
    public Criterion isIn(@NotNull Collection<? extends T> values) {
        // An IN with an empty list is not valid SQL, so an always-false SQL condition is used
        // instead.
        return values.isEmpty() ? Restrictions.sqlRestriction("1 = 0") : Restrictions.in(name, values);
    }

    @NotNull
    public Criterion isIn(@NotNull DetachedCriteria subquery) {
        return Subqueries.propertyIn(name, subquery);
    }

    @SafeVarargs
    @NotNull
    public final Criterion isNotIn(@NotNull T... values) {
        return Restrictions.not(Restrictions.in(name, values));
    }

    /**
     * from <= property < to.
     */
    @NotNull
    public Criterion betweenIncludingLower(@NotNull T from, @NotNull T to) {
        // Adjacent ranges share no row: of [1, 5) and [5, 9), only the second holds the value 5.
        return Restrictions.and(Restrictions.ge(name, from), Restrictions.lt(name, to));
    }

    @NotNull
    public Projection min() {
        return Projections.min(name);
    }

    @NotNull
    public Projection max() {
        return Projections.max(name);
    }

    /**
     * Selects the property itself, for example as the projection of a subquery passed to isIn.
     */
    @NotNull
    public Projection value() {
        return Projections.property(name);
    }
}
