/*
 * Cached entity holding only the name of a product size; ProductWriteoffTransaction carries one,
 * or null, on both its sides.
 */
package resto.back.store;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;

/**
 * A size a product is sold in, such as a half portion.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class ProductSize extends CachedEntity {
    private String name;

    /**
     * No-argument constructor for Hibernate, which sets the name directly.
     */
    protected ProductSize() {
    }

    public ProductSize(Guid id, String name) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
