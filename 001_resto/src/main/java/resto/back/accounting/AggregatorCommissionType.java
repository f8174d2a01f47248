/*
 * Configures one kind of aggregator commission: a localized name, an optional set of departments,
 * an order type, an account, an optional aggregator time-zone id, an optional list of commission
 * values, and an active flag. There are three constructors. They take an explicit id and name, an
 * id and a localized resource, or just a name with an id from Guid.next(). Every field is marked
 * @Updatable and has a setter that wraps the assignment in updating() and update(). The collection
 * getters return read-only views, or null when nothing is stored. The entity is root-cached
 * through PersistedEntityLoader.
 */
package resto.back.accounting;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.OrderType;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.MultiDepartmentableEntity;
import resto.util.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Агрегаторная комиссия - тип
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class AggregatorCommissionType extends LocalizableNamePersistedEntity implements MultiDepartmentableEntity{

    /**
     * Null is kept apart from an empty set: the getter returns null, not an empty view.
     */
    @Nullable
    @Updatable
    private Set<DepartmentEntity> departments;

    @NotNull
    @Updatable
    private OrderType orderType;

    @NotNull
    @Updatable
    private Account account;

    /**
     * Stored as a plain string; no time-zone check is done here.
     */
    @Nullable
    @Updatable
    private String aggregatorTimeZoneId;

    /**
     * The list is stored by reference, in the order given, and may be null.
     */
    @Nullable
    @Updatable
    private List<AggregatorCommissionValue> values;

    /**
     * A plain boolean that defaults to false when the no-arg constructor is used.
     */
    @Updatable
    private boolean active;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected AggregatorCommissionType(){}

    /**
     * The set and list passed in are stored by reference, not copied, so later changes through the
     * caller's references show up through the getters.
     */
    public AggregatorCommissionType(@NotNull Guid id,
                                    @NotNull String name,
                                    @Nullable Set<DepartmentEntity> departments,
                                    @NotNull OrderType orderType,
                                    @NotNull Account account,
                                    @Nullable String aggregatorTimeZoneId,
                                    @Nullable List<AggregatorCommissionValue> values,
                                    boolean active) {
        super(id, name);
        this.departments = departments;
        this.orderType = orderType;
        this.account = account;
        this.aggregatorTimeZoneId = aggregatorTimeZoneId;
        this.values = values;
        this.active = active;
    }

    public AggregatorCommissionType(Guid id,
                                    @NotNull LocalizedMessages resourceId,
                                    @Nullable Set<DepartmentEntity> departments,
                                    @NotNull OrderType orderType,
                                    @NotNull Account account,
                                    @Nullable String aggregatorTimeZoneId,
                                    @Nullable List<AggregatorCommissionValue> values,
                                    boolean active) {
        // Same as the name-based constructor, but the name comes from a LocalizedMessages resource
        // handled by the base class.
        super(id, resourceId);
        this.departments = departments;
        this.orderType = orderType;
        this.account = account;
        this.aggregatorTimeZoneId = aggregatorTimeZoneId;
        this.values = values;
        this.active = active;
    }

    public AggregatorCommissionType(@NotNull String name,
                                    @Nullable Set<DepartmentEntity> departments,
                                    @NotNull OrderType orderType,
                                    @NotNull Account account,
                                    @Nullable String aggregatorTimeZoneId,
                                    @Nullable List<AggregatorCommissionValue> values,
                                    boolean active) {
        // Takes a fresh id from Guid.next(), so each call creates a distinct entity even when all
        // the other arguments are the same.
        this(Guid.next(), name, departments, orderType, account, aggregatorTimeZoneId, values, active);
    }

    @Override
    @Nullable
    public Set<DepartmentEntity> getDepartments() {
        // The wrapper is a read-only view over the stored set. Callers cannot change it, but it
        // still reflects changes made through the original reference.
        return departments == null ? null : Collections.unmodifiableSet(departments);
    }

    @Override
    public void setDepartments(@Nullable Set<DepartmentEntity> departments) {
        // Replaces the whole set, or clears it with null. The replacement sits between updating()
        // and update(), like every setter in this class.
        updating();
        this.departments = departments;
        update();
    }

    @NotNull
    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(@NotNull OrderType orderType) {
        updating();
        this.orderType = orderType;
        update();
    }

    @NotNull
    public Account getAccount() {
        return account;
    }

    public void setAccount(@NotNull Account account) {
        updating();
        this.account = account;
        update();
    }

    @Nullable
    public String getAggregatorTimeZoneId() {
        return aggregatorTimeZoneId;
    }

    public void setAggregatorTimeZoneId(@Nullable String aggregatorTimeZoneId) {
        updating();
        this.aggregatorTimeZoneId = aggregatorTimeZoneId;
        update();
    }

    @Nullable
    public List<AggregatorCommissionValue> getValues() {
        // A read-only view like the departments getter; null stays null.
        return values == null ? null : Collections.unmodifiableList(values);
    }

    /**
     * Replaces the whole list by reference; to change single values, build a new list and pass it
     * here.
     */
    public void setValues(@Nullable List<AggregatorCommissionValue> values) {
        updating();
        this.values = values;
        update();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Toggles the type on or off without touching its other settings.
     */
    public void setActive(boolean active) {
        updating();
        this.active = active;
        update();
    }
}
