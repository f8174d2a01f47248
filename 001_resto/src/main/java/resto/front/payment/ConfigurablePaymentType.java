package resto.front.payment;

import java.util.Set;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RSL;
import resto.chain.corporation.DepartmentEntity;
import resto.db.EntityManager;
import resto.db.Guid;

/**
 * A payment type set up on top of a base payment type, whose transaction type it takes.
 */
@Entity
@AccessType("field")
public class ConfigurablePaymentType extends PaymentType {

    /**
     * Kept as an id: payment types load together, so a reference could not be resolved yet.
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid basePaymentTypeId;

    protected ConfigurablePaymentType() {
    }

    public ConfigurablePaymentType(@NotNull Guid id, @NotNull String name, @NotNull PaymentType basePaymentType, boolean printCheque,
                                   @Nullable Set<DepartmentEntity> departments) {
        // The base's transaction type is copied once. A later change of the base does not reach
        // this type.
        super(id, name, basePaymentType.getTransactionType(), printCheque, departments);
        this.basePaymentTypeId = basePaymentType.getId();
    }

    @Nullable
    public PaymentType getBasePaymentType() {
        // Looked up on each call; null when the entity manager has no payment type with that id.
        return RSL.get(EntityManager.class).get(PaymentType.class, basePaymentTypeId);
    }
}
