package resto.devices;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;

/**
 * A front computer of the restaurant; devices such as scales are attached to one.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class Terminal extends CachedEntity {
    private String name;

    /**
     * For Hibernate, which builds loaded instances through it.
     */
    protected Terminal() {
    }

    /**
     * The id comes from the caller, not from a generator.
     */
    public Terminal(Guid id, String name) {
        super(id);
        this.name = name;
    }
}
