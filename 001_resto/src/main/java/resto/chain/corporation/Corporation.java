/*
 * Root cached entity holding the corporation-wide settings and the department this server works
 * for, loaded by the caching Hibernate loader. The department is stored as a reference through a
 * custom Hibernate type and has no setter here. The default deviation action is stored as the enum
 * constant's name, and its setter wraps the change in the entity's updating and update calls.
 */
package resto.chain.corporation;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.front.AllowableDeviationAction;

/**
 * The corporation as this server sees it: its own department and the corporation-wide settings.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class Corporation extends CachedEntity {
    /**
     * The department this server works for; null until set.
     */
    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private DepartmentEntity department;

    @Nullable
    @Updatable
    @Enumerated(EnumType.STRING)
    private AllowableDeviationAction defaultDeviationAction;

    protected Corporation() {
    }

    public Corporation(Guid id) {
        super(id);
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    @Nullable
    public AllowableDeviationAction getDefaultDeviationAction() {
        return defaultDeviationAction;
    }

    /**
     * updating() must come before the assignment so the entity manager can back up the old value
     * for a rollback; update() then writes the new one and gives the entity a new revision.
     */
    public void setDefaultDeviationAction(@Nullable AllowableDeviationAction defaultDeviationAction) {
        updating();
        this.defaultDeviationAction = defaultDeviationAction;
        update();
    }
}
