package resto.front;

import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RSL;
import resto.back.accounting.Account;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.CachingHibernateEntityLoader;

/**
 * The restaurant's settings.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class CafeSetup extends CachedEntity {
    /**
     * Whether stop lists are kept per group of the restaurant rather than in common.
     */
    @Updatable
    private boolean useStopListForGroup;

    /**
     * New setups start with empty accounts. Loaded rows can still leave this null; see
     * getAccounts.
     */
    @Embedded
    private Accounts accounts = new Accounts();

    protected CafeSetup() {
    }

    private CafeSetup(Guid id) {
        super(id);
    }

    /**
     * The restaurant's settings; the first call on an empty database saves the defaults.
     */
    @NotNull
    public static CafeSetup getCafe() {
        // Returns the first not-deleted setup. With several, which one comes first is up to the
        // entity manager.
        for (CafeSetup cafe : RSL.get(EntityManager.class).getAllNotDeletedCopy(CafeSetup.class)) {
            return cafe;
        }
        // Reached only when none exists: the defaults are per-group stop lists off and no
        // accounts.
        CafeSetup cafe = new CafeSetup(Guid.next());
        cafe.save();
        return cafe;
    }

    public boolean isUseStopListForGroup() {
        return useStopListForGroup;
    }

    public void setUseStopListForGroup(boolean useStopListForGroup) {
        // The field changes only between updating() and update(), as in the other setter.
        updating();
        this.useStopListForGroup = useStopListForGroup;
        update();
    }

    /**
     * Hibernate reads a component whose columns are all null as null; that means no accounts set.
     */
    @NotNull
    public Accounts getAccounts() {
        return accounts != null ? accounts : new Accounts();
    }

    public void setRevenueIncoming(@Nullable Account revenueIncoming) {
        updating();
        // The whole component is replaced, so Accounts needs no setter. A null account leaves
        // every column null, which reads back as null.
        this.accounts = new Accounts(revenueIncoming);
        update();
    }

    /**
     * The accounts that the restaurant's own transactions use.
     */
    @Embeddable
    public static class Accounts {
        @Nullable
        @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
        private Account revenueIncoming;

        /**
         * For Hibernate.
         */
        protected Accounts() {
        }

        private Accounts(@Nullable Account revenueIncoming) {
            this.revenueIncoming = revenueIncoming;
        }

        @Nullable
        public Account getRevenueIncoming() {
            return revenueIncoming;
        }
    }
}
