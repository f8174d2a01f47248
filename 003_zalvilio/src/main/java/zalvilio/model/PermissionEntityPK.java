/*
 * Pairs an account ID with a task operation ID as one key value; two keys are equal only when both
 * parts match, with null counting as equal to null.
 */
package zalvilio.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;

/**
 * Composite key of PermissionEntity: the account and task operation IDs. Serializable, with
 * value-based equals and hashCode, as JPA requires of key classes.
 */
public class PermissionEntityPK implements Serializable {
    private Integer idAccount;
    private Integer idTaskoperation;

    /**
     * As a key class, its property names and types must match the ID properties of the entity it
     * keys.
     */
    @Column(name = "ID_Account", nullable = false, length = 10)
    @Id
    public Integer getIdAccount() {
        return idAccount;
    }

    public void setIdAccount(Integer idAccount) {
        this.idAccount = idAccount;
    }

    @Column(name = "ID_TaskOperation", nullable = false, length = 10)
    @Id
    public Integer getIdTaskoperation() {
        return idTaskoperation;
    }

    public void setIdTaskoperation(Integer idTaskoperation) {
        this.idTaskoperation = idTaskoperation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PermissionEntityPK that = (PermissionEntityPK) o;

        if (idAccount != null ? !idAccount.equals(that.idAccount) : that.idAccount != null) return false;
        if (idTaskoperation != null ? !idTaskoperation.equals(that.idTaskoperation) : that.idTaskoperation != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = idAccount != null ? idAccount.hashCode() : 0;
        // Combines the two hashes with the multiplier 31: account 1 and task operation 1 give
        // 31*1+1 = 32, and a null account with task operation 5 gives 5.
        result = 31 * result + (idTaskoperation != null ? idTaskoperation.hashCode() : 0);
        return result;
    }
}
