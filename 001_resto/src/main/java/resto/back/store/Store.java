package resto.back.store;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.back.accounting.Account;
import resto.db.Guid;

/**
 * A store: the account of the products kept in it.
 */
@Entity
@AccessType("field")
@DiscriminatorValue("Store")
public class Store extends Account {

    protected Store() {
    }

    /**
     * The id and name go to Account; a store adds no fields of its own.
     */
    public Store(Guid id, String name) {
        super(id, name);
    }
}
