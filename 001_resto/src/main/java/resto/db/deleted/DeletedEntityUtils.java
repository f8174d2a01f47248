/*
 * Reads the stored DeletedEntity records to give the ids of one class's entities deleted within a
 * revision range.
 */
package resto.db.deleted;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.hibernate.TypedCriteria;

public final class DeletedEntityUtils {

    private DeletedEntityUtils() {
    }

    /**
     * Ids of the class's entities deleted after the revision, and up to revisionTo when it is
     * given.
     */
    @NotNull
    public static Set<Guid> listDeletedItemIdsDb(@NotNull Class<?> entityClass, int revision, @Nullable Integer revisionTo) {
        // Matches the fully qualified class name that DeletedEntity stores. The lower revision
        // bound is exclusive, so a caller at revision 5 gets deletions from revision 6 on.
        TypedCriteria<DeletedEntity> criteria = TypedCriteria.forClass(DeletedEntity.class)
                .add(DeletedEntity.ENTITY_CLASS.isEqualTo(entityClass.getName()))
                .add(CachedEntity.REVISION.greaterThan(revision));
        if (revisionTo != null) {
            criteria.add(CachedEntity.REVISION.lessOrEqual(revisionTo));
        }
        // Keeps query order and lists an id once, even when several records carry it.
        Set<Guid> result = new LinkedHashSet<>();
        for (DeletedEntity deleted : criteria.list()) {
            result.add(deleted.getEntityId());
        }
        return result;
    }
}
