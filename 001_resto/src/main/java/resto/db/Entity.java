package resto.db;

import com.google.common.base.Function;

import java.util.Objects;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;

import resto.db.hibernate.Property;

/**
 * Base of everything with an id. Two entities are equal when they are of the same class and have
 * the same id.
 */
@MappedSuperclass
@AccessType("field")
public abstract class Entity {
    /**
     * The name must match the field id below.
     */
    public static final Property<Guid> ID = new Property<>("id");
    public static final Function<Entity, Guid> FUNCTION_ID = Entity::getId;

    @Id
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid id;

    protected Entity() {
    }

    protected Entity(Guid id) {
        this.id = id;
    }

    public Guid getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // without an id only the same instance is equal
        return id != null && o != null && getClass() == o.getClass() && id.equals(((Entity) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: without an id, only the instance itself is equal, so its identity hash
        // is used.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        // An entity without an id shows as "Name(null)".
        return getClass().getSimpleName() + "(" + id + ")";
    }
}
