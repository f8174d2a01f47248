/*
 * Holds only the primary key of the Account row, with the JPA mapping on the getter so property
 * access is used; equality and hashing go by the ID alone.
 */
package zalvilio.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps dbo.Account. Projects, raws and permissions refer to an account by its ID.
 */
@Entity
@Table(name = "Account", schema = "dbo", catalog = "ttk")
public class AccountEntity {
    private Integer id;

    @Id
    @Column(name = "ID", nullable = false, length = 10)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountEntity that = (AccountEntity) o;

        // Two instances whose IDs are both null count as equal, so unsaved accounts match each
        // other.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
