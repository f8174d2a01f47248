package resto.front.payment;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.JoinColumn;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RSL;
import resto.back.accounting.TransactionType;
import resto.chain.corporation.DepartmentEntity;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;

/**
 * A way an order is paid, such as cash; its payments are transactions of its transaction type.
 */
@Entity
@AccessType("field")
@Inheritance
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class PaymentType extends CachedEntity {
    private String name;

    /**
     * Stored by constant name, so renaming a constant leaves existing rows unreadable.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    private TransactionType transactionType;

    /**
     * Whether a payment of this type prints a (fiscal) cheque.
     */
    private boolean printCheque;

    /**
     * The departments the type is used in; empty for every department.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "PaymentType_departments", joinColumns = @JoinColumn(name = "paymentType"))
    @Column(name = "department")
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Set<Guid> departmentIds = new HashSet<>();

    /**
     * For Hibernate, which builds loaded instances through it.
     */
    protected PaymentType() {
    }

    public PaymentType(@NotNull Guid id, @NotNull String name, @NotNull TransactionType transactionType, boolean printCheque,
                       @Nullable Set<DepartmentEntity> departments) {
        super(id);
        this.name = name;
        this.transactionType = transactionType;
        this.printCheque = printCheque;
        // Null departments, like an empty set, means every department.
        if (departments != null) {
            // Only ids are kept, and duplicates collapse.
            departments.forEach(department -> departmentIds.add(department.getId()));
        }
    }

    @NotNull
    public TransactionType getTransactionType() {
        return transactionType;
    }

    public boolean isPrintCheque() {
        return printCheque;
    }

    /**
     * The departments the type is used in; null when it is used in every department.
     */
    @Nullable
    public Set<DepartmentEntity> getDepartments() {
        // An empty set means every department.
        if (departmentIds.isEmpty()) {
            return null;
        }
        EntityManager em = RSL.get(EntityManager.class);
        // Ids unknown to the entity manager are dropped. Two stored ids, one of them unknown, give
        // a set of one.
        return departmentIds.stream().map(id -> em.get(DepartmentEntity.class, id)).filter(Objects::nonNull).collect(Collectors.toSet());
    }
}
