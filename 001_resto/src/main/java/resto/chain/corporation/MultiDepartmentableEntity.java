package resto.chain.corporation;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * An entity bound to some departments of the corporation.
 */
public interface MultiDepartmentableEntity {

    /**
     * The departments; null when the entity is bound to none in particular.
     */
    @Nullable
    Set<DepartmentEntity> getDepartments();

    /**
     * Null clears the binding to particular departments.
     */
    void setDepartments(@Nullable Set<DepartmentEntity> departments);
}
