package resto.db.deleted;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RSL;
import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.revisions.RevisionDao;

/**
 * Record of a deleted entity, so that an export from a revision can tell which ids went away. It
 * takes its revision when it is made.
 */
@Entity
@AccessType("field")
public class DeletedEntity extends CachedEntity {
    /**
     * Holds the full class name from getName, which queries must match.
     */
    public static final resto.db.hibernate.Property<String> ENTITY_CLASS = new resto.db.hibernate.Property<>("entityClass");

    private String entityClass;

    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid entityId;

    protected DeletedEntity() {
    }

    /**
     * @param lastModifyNode the server node that deleted it; null for this server
     */
    public DeletedEntity(@NotNull CachedEntity deleted, @Nullable Guid lastModifyNode) {
        // A fresh id of its own; the deleted entity's id goes in entityId.
        super(Guid.next());
        // The fully qualified name, the form listDeletedItemIdsDb compares against.
        this.entityClass = deleted.getClass().getName();
        this.entityId = deleted.getId();
        setLastModifyNode(lastModifyNode);
        // A new revision, so the record falls after any revision already exported.
        setRevision(RSL.get(RevisionDao.class).nextRevision());
    }

    @NotNull
    public Guid getEntityId() {
        return entityId;
    }
}
