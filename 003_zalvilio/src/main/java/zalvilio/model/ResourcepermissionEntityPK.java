/*
 * Holds the two integer columns, ID_TaskOperation and ID_FormResource, that together identify a
 * resource permission row, as a separate key object. It is Serializable and defines value-based
 * equals and hashCode, as JPA requires of a primary key class, so two key instances naming the
 * same pair resolve to the same entity.
 */
package zalvilio.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;

public class ResourcepermissionEntityPK implements Serializable {
    private Integer idTaskoperation;
    private Integer idFormresource;

    @Column(name = "ID_TaskOperation", nullable = false, length = 10)
    @Id
    public Integer getIdTaskoperation() {
        return idTaskoperation;
    }

    public void setIdTaskoperation(Integer idTaskoperation) {
        this.idTaskoperation = idTaskoperation;
    }

    @Column(name = "ID_FormResource", nullable = false, length = 10)
    @Id
    public Integer getIdFormresource() {
        return idFormresource;
    }

    public void setIdFormresource(Integer idFormresource) {
        this.idFormresource = idFormresource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResourcepermissionEntityPK that = (ResourcepermissionEntityPK) o;

        if (idFormresource != null ? !idFormresource.equals(that.idFormresource) : that.idFormresource != null)
            return false;
        if (idTaskoperation != null ? !idTaskoperation.equals(that.idTaskoperation) : that.idTaskoperation != null)
            return false;

        return true;
    }

    /**
     * Combines the two ids with the multiplier 31, with null counting as 0: idTaskoperation 3 and
     * idFormresource 5 give 3 * 31 + 5 = 98.
     */
    @Override
    public int hashCode() {
        int result = idTaskoperation != null ? idTaskoperation.hashCode() : 0;
        result = 31 * result + (idFormresource != null ? idFormresource.hashCode() : 0);
        return result;
    }
}
