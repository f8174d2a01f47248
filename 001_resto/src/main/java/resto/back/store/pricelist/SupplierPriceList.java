/*
 * Price list of one supplier, whose supplier is the key that groups its lists into a time table.
 * Its validate checks the supplier first, then runs the base checks of dates and items.
 */
package resto.back.store.pricelist;

import java.util.Date;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntityWithItems;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.front.User;
import resto.validate.SimpleValidationInfo;

/**
 * Price list of one supplier; the lists of a supplier make its time table.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class SupplierPriceList extends AbstractIncomingPriceList<User, AbstractIncomingPriceListItem>
        implements CachedEntityWithItems {

    /**
     * Null only on a list made by the no-argument constructor and loaded without a supplier;
     * validate reports that case.
     */
    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private User supplier;

    protected SupplierPriceList() {
    }

    public SupplierPriceList(@NotNull User supplier, @NotNull Date dateFrom, @NotNull Date dateTo) {
        super(dateFrom, dateTo);
        this.supplier = supplier;
    }

    /**
     * The supplier is the time-table key, so all lists of one supplier fall into one table; it may
     * be null.
     */
    @Override
    @Nullable
    public User getKey() {
        return supplier;
    }

    @Override
    public void validate(@NotNull SimpleValidationInfo validationInfo) {
        // This error carries no date prefix, and the base checks still run, so one call can report
        // several errors.
        if (supplier == null) {
            validationInfo.addError("Price list of no supplier: the supplier is not set");
        }
        super.validate(validationInfo);
    }
}
