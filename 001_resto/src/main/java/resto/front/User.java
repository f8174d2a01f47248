/*
 * Maps a person to the Users table through Hibernate with field access, and marks it as a root
 * cached entity loaded by CachingHibernateEntityLoader.
 */
package resto.front;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.AccessType;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;

/**
 * A person the restaurant deals with: an employee or a supplier.
 */
@Entity
@Table(name = "Users")
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class User extends CachedEntity {
    private String name;

    /**
     * For Hibernate, which creates the instance and then fills its fields; name stays null until
     * then.
     */
    protected User() {
    }

    public User(Guid id, String name) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
