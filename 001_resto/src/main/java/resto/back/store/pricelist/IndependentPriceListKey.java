package resto.back.store.pricelist;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of the independent price lists. It has no data: all keys are equal, so the independent
 * lists make a single time table.
 */
@Embeddable
public class IndependentPriceListKey {

    /**
     * Always set: Hibernate reads an embedded value whose columns are all null (or that has none)
     * as null, and the key of a loaded list must not be.
     */
    @Column(name = "emptyKey")
    private boolean emptyKey = true;

    /**
     * Every key equals every other, so all independent lists share one key.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof IndependentPriceListKey;
    }

    @Override
    public int hashCode() {
        // Returns one constant for every instance, which keeps it consistent with equals.
        return IndependentPriceListKey.class.hashCode();
    }
}
