/*
 * Maps accounts into one table through Hibernate, subclasses told apart by dtype (the store
 * balance query selects dtype 'Store'). Marks them root cached, so the server loads them at start.
 */
package resto.back.accounting;

import javax.persistence.Entity;
import javax.persistence.Inheritance;

import org.hibernate.annotations.AccessType;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;

/**
 * An account of the restaurant's books; stores are accounts too.
 */
@Entity
@AccessType("field")
@Inheritance
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class Account extends CachedEntity {
    private String name;

    /**
     * The no-argument constructor Hibernate needs to build loaded rows.
     */
    protected Account() {
    }

    public Account(Guid id, String name) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
