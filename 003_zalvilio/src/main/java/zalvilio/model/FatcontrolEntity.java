/*
 * Keeps just the FatControl primary key, so instances stand for rows by ID and carry none of the
 * table's other columns.
 */
package zalvilio.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps dbo.FatControl. Projects refer to it through ID_FatControl.
 */
@Entity
@Table(name = "FatControl", schema = "dbo", catalog = "ttk")
public class FatcontrolEntity {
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
        // getClass is used rather than instanceof, so an instance of any subclass never equals a
        // FatcontrolEntity even with the same ID.
        if (o == null || getClass() != o.getClass()) return false;

        FatcontrolEntity that = (FatcontrolEntity) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
