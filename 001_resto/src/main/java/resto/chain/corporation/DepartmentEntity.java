/*
 * Root cached entity for one restaurant of the corporation, loaded through the caching Hibernate
 * loader; it carries only a name, set in the constructor, with no setter.
 */
package resto.chain.corporation;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;

/**
 * A restaurant of the corporation.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class DepartmentEntity extends CachedEntity {
    private String name;

    protected DepartmentEntity() {
    }

    public DepartmentEntity(Guid id, String name) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
