package resto.back.store.pricelist;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.FetchType;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.OperationInfo;
import resto.db.CachedEntity;
import resto.db.Guid;
import resto.util.DateUtils;
import resto.validate.SimpleValidationInfo;

/**
 * Incoming price list: the purchase prices of products valid from dateFrom to dateTo (both whole
 * days included) for one key, e.g. a supplier.
 *
 * @param <K> the key whose lists make one time table
 * @param <I> the item type
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractIncomingPriceList<K, I extends AbstractIncomingPriceListItem> extends CachedEntity {

    @Nullable
    private Date dateFrom;

    @Nullable
    private Date dateTo;

    @Nullable
    @Embedded
    @AttributeOverrides({
            // The same embeddable appears twice, so each copy maps its date and user to its own
            // columns; without the overrides the created and modified fields would share columns.
            @AttributeOverride(name = "date", column = @Column(name = "dateCreated")),
            @AttributeOverride(name = "user", column = @Column(name = "userCreated"))
    })
    private OperationInfo createdInfo;

    @Nullable
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "date", column = @Column(name = "dateModified")),
            @AttributeOverride(name = "user", column = @Column(name = "userModified"))
    })
    private OperationInfo modifiedInfo;

    /**
     * Declared with the item class itself, not I, so that the entity manager sees from the field
     * that the lists refer to products and loads the products first.
     */
    @NotNull
    @ElementCollection(fetch = FetchType.EAGER)
    private List<AbstractIncomingPriceListItem> items = new ArrayList<>();

    protected AbstractIncomingPriceList() {
    }

    protected AbstractIncomingPriceList(@NotNull Date dateFrom, @NotNull Date dateTo) {
        // A new list always gets a fresh id. Only the no-argument constructor and the setters
        // leave the dates null.
        super(Guid.next());
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    /**
     * The key of the time table the list belongs to.
     */
    public abstract K getKey();

    @Nullable
    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(@Nullable Date dateFrom) {
        // Every setter wraps its change in updating() and update() in that order; a new setter
        // should do the same.
        updating();
        this.dateFrom = dateFrom;
        update();
    }

    @Nullable
    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(@Nullable Date dateTo) {
        updating();
        this.dateTo = dateTo;
        update();
    }

    @Nullable
    public OperationInfo getCreatedInfo() {
        return createdInfo;
    }

    public void setCreatedInfo(@Nullable OperationInfo createdInfo) {
        updating();
        this.createdInfo = createdInfo;
        update();
    }

    @Nullable
    public OperationInfo getModifiedInfo() {
        return modifiedInfo;
    }

    public void setModifiedInfo(@Nullable OperationInfo modifiedInfo) {
        updating();
        this.modifiedInfo = modifiedInfo;
        update();
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public List<I> getItems() {
        return (List<I>) items;
    }

    /**
     * Adds an error for a missing date, a start after the end and each bad item; every message
     * names the list by its dates.
     */
    public void validate(@NotNull SimpleValidationInfo validationInfo) {
        // A missing date prints as "?", so a list with no end date gets the prefix "Price list
        // <start> - ?: ".
        String prefix = "Price list " + format(dateFrom) + " - " + format(dateTo) + ": ";
        // The checks do not stop at the first error; a list with neither date gets both errors.
        if (dateFrom == null) {
            validationInfo.addError(prefix + "the start date is not set");
        }
        if (dateTo == null) {
            validationInfo.addError(prefix + "the end date is not set");
        }
        // Compares full instants. Equal dates pass, so a one-day list is valid. A start later in
        // the day than the end fails, although both print as the same day.
        if (dateFrom != null && dateTo != null && dateFrom.getTime() > dateTo.getTime()) {
            validationInfo.addError(prefix + "the start date is after the end date");
        }
        // Each item reports under the list's prefix, so an error names the list it came from.
        for (AbstractIncomingPriceListItem item : items) {
            item.validate(validationInfo, prefix);
        }
    }

    private static String format(@Nullable Date date) {
        // Prints only the local date; the time of day is dropped.
        return date == null ? "?" : DateUtils.toLocalDate(date).toString();
    }
}
