package zalvilio.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Maps dbo.Semiproduct, a semi-finished product of a project. It owns the ID_ProjectTTK link.
 */
@Entity
@Table(name = "Semiproduct", schema = "dbo", catalog = "ttk")
public class SemiproductEntity {
    private Integer id;
    private ProjectttkEntity projectTTK;

    @Id
    @Column(name = "ID", nullable = false, length = 10)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Only the ID is compared; the link is left out, so comparing loads no related row.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SemiproductEntity that = (SemiproductEntity) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    /**
     * Kept in step with equals: equal IDs hash alike, and a null ID hashes to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Owning side: writes the ID_ProjectTTK column of Semiproduct.
     */
    @ManyToOne
    @JoinColumn(name = "ID_ProjectTTK", referencedColumnName = "ID")
    public ProjectttkEntity getProjectTTK() {
        // Set when the row loads, since @ManyToOne fetches eagerly by default.
        return projectTTK;
    }

    public void setProjectTTK(ProjectttkEntity projectTTK) {
        this.projectTTK = projectTTK;
    }
}
