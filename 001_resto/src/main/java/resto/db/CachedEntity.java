package resto.db;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.RSL;
import resto.db.hibernate.Property;
import resto.replication.WithGlobalRevision;

/**
 * Entity whose changes go through the entity manager: a change made between updating() and
 * update() is written in the current transaction, and the manager keeps the loaded root entities
 * in memory. Every write gives the entity a new global revision.
 */
@MappedSuperclass
@AccessType("field")
public abstract class CachedEntity extends Entity implements WithGlobalRevision {
    /**
     * Named after the revision field.
     */
    public static final Property<Integer> REVISION = new Property<>("revision");

    /**
     * Set by the entity manager on every write, from the revision DAO's sequence.
     */
    @Column(columnDefinition = "integer default 0")
    private int revision;

    @Column(columnDefinition = "boolean default false")
    private boolean deleted;

    /**
     * Server node that made the last change; null for changes made here.
     */
    @Nullable
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid lastModifyNode;

    protected CachedEntity() {
    }

    protected CachedEntity(Guid id) {
        super(id);
    }

    @Override
    public int getRevision() {
        return revision;
    }

    @Override
    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setLastModifyNode(@Nullable Guid lastModifyNode) {
        this.lastModifyNode = lastModifyNode;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Writes a new entity.
     */
    public void save() {
        // Outside a transaction, the manager opens one for this write alone.
        manager().save(this);
    }

    /**
     * Announces a change, so that the transaction keeps the state before it.
     */
    public void updating() {
        manager().updating(this);
    }

    /**
     * Writes a change of an entity already saved; does nothing for an entity never saved.
     */
    public void update() {
        manager().update(this);
    }

    public void delete() {
        manager().delete(this);
    }

    /**
     * Keeps the entity, flagged as deleted.
     */
    public void markDeleted() {
        // updating() before the change keeps the unflagged state for a rollback.
        updating();
        deleted = true;
        // On a root entity that was never held, nothing is written and the flag stays only in
        // memory.
        update();
    }

    private static EntityManager manager() {
        return RSL.get(EntityManager.class);
    }
}
