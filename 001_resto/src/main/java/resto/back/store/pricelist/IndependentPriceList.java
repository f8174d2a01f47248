/*
 * Persistent, cached price list that is not tied to any supplier, with a clustered index on its
 * end date.
 */
package resto.back.store.pricelist;

import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;

import resto.db.CachedEntityWithItems;
import resto.util.ConstructorWithoutArgs;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.db.loaders.CachingHibernateEntityLoader;

@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(@TableIndex(columnNames = "dateTo", clustered = true))
public class IndependentPriceList extends AbstractIncomingPriceList<IndependentPriceListKey, AbstractIncomingPriceListItem> implements CachedEntityWithItems {

    /**
     * Both constructors assign this one shared key, so every independent price list falls under
     * the same key, and the service looks them all up by KEY_EMPTY.
     */
    public static final IndependentPriceListKey KEY_EMPTY = new IndependentPriceListKey();
    public static final Property<IndependentPriceListKey> KEY = new Property<IndependentPriceListKey>("key");


    @Embedded
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final IndependentPriceListKey key;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected IndependentPriceList() {
        super();
        key = KEY_EMPTY;
    }

    /**
     * Takes only the date range; the key is not a parameter because it is always KEY_EMPTY.
     */
    public IndependentPriceList(@org.jetbrains.annotations.NotNull Date dateFrom,
            @org.jetbrains.annotations.NotNull Date dateTo) {
        super(dateFrom, dateTo);
        key = KEY_EMPTY;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public IndependentPriceListKey getKey() {
        return key;
    }
}
