package zalvilio.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Maps dbo.Replacement, a replacement within a component set. It owns the ID_ComponentSet link.
 */
@Entity
@Table(name = "Replacement", schema = "dbo", catalog = "ttk")
public class ReplacementEntity {
    private Integer id;
    private ComponentsetEntity componentsetByIdComponentset;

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

        ReplacementEntity that = (ReplacementEntity) o;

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
     * Owning side: writes the ID_ComponentSet column of Replacement.
     */
    @ManyToOne
    @JoinColumn(name = "ID_ComponentSet", referencedColumnName = "ID")
    public ComponentsetEntity getComponentsetByIdComponentset() {
        // Set when the row loads, since @ManyToOne fetches eagerly by default.
        return componentsetByIdComponentset;
    }

    public void setComponentsetByIdComponentset(ComponentsetEntity componentsetByIdComponentset) {
        this.componentsetByIdComponentset = componentsetByIdComponentset;
    }
}
