/*
 * Maps one row of the Permission table, which pairs an account with a task operation, as a JPA
 * entity whose identity is the two integer columns taken together. The @Id getters supply that
 * composite key, which is matched against PermissionEntityPK. The two @ManyToOne getters expose
 * the related AccountEntity and TaskoperationEntity over the same columns. To store a permission,
 * the two integer properties have to be set, and equals and hashCode use only them.
 */
package zalvilio.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "Permission", schema = "dbo", catalog = "ttk")
@IdClass(PermissionEntityPK.class)
public class PermissionEntity {
    private Integer idAccount;
    private Integer idTaskoperation;
    private TaskoperationEntity taskoperationByIdTaskoperation;
    private AccountEntity accountByIdAccount;

    @Id
    @Column(name = "ID_Account", nullable = false, length = 10)
    public Integer getIdAccount() {
        return idAccount;
    }

    public void setIdAccount(Integer idAccount) {
        this.idAccount = idAccount;
    }

    @Id
    @Column(name = "ID_TaskOperation", nullable = false, length = 10)
    public Integer getIdTaskoperation() {
        return idTaskoperation;
    }

    public void setIdTaskoperation(Integer idTaskoperation) {
        this.idTaskoperation = idTaskoperation;
    }

    /**
     * Two permissions are equal exactly when both key values match, with null matching only null;
     * the loaded account and task operation references play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PermissionEntity that = (PermissionEntity) o;

        if (idAccount != null ? !idAccount.equals(that.idAccount) : that.idAccount != null) return false;
        if (idTaskoperation != null ? !idTaskoperation.equals(that.idTaskoperation) : that.idTaskoperation != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // For idAccount 2 and idTaskoperation 5 this gives 31 * 2 + 5 = 67, because an Integer
        // hashes to its own value.
        int result = idAccount != null ? idAccount.hashCode() : 0;
        result = 31 * result + (idTaskoperation != null ? idTaskoperation.hashCode() : 0);
        return result;
    }

    /**
     * Reads the same ID_TaskOperation column as the key property; only the key property writes it,
     * so this reference is not saved.
     */
    @ManyToOne
    @JoinColumn(name = "ID_TaskOperation", referencedColumnName = "ID", nullable = false, insertable = false, updatable = false)
    public TaskoperationEntity getTaskoperationByIdTaskoperation() {
        return taskoperationByIdTaskoperation;
    }

    public void setTaskoperationByIdTaskoperation(TaskoperationEntity taskoperationByIdTaskoperation) {
        this.taskoperationByIdTaskoperation = taskoperationByIdTaskoperation;
    }

    /**
     * Reads the ID_Account column that the key property writes; this reference is not saved.
     */
    @ManyToOne
    @JoinColumn(name = "ID_Account", referencedColumnName = "ID", nullable = false, insertable = false, updatable = false)
    public AccountEntity getAccountByIdAccount() {
        return accountByIdAccount;
    }

    public void setAccountByIdAccount(AccountEntity accountByIdAccount) {
        this.accountByIdAccount = accountByIdAccount;
    }
}
