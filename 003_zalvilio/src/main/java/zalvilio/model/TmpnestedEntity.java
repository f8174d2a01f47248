package zalvilio.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Maps dbo.TmpNested. It owns the ID_NewRaw link to the raw the row points at.
 */
@Entity
@Table(name = "TmpNested", schema = "dbo", catalog = "ttk")
public class TmpnestedEntity {
    private Integer id;
    private RawEntity rawByIdNewraw;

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

        TmpnestedEntity that = (TmpnestedEntity) o;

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
     * Owning side: writes the ID_NewRaw column of TmpNested.
     */
    @ManyToOne
    @JoinColumn(name = "ID_NewRaw", referencedColumnName = "ID")
    public RawEntity getRawByIdNewraw() {
        // Set when the row loads, since @ManyToOne fetches eagerly by default.
        return rawByIdNewraw;
    }

    public void setRawByIdNewraw(RawEntity rawByIdNewraw) {
        this.rawByIdNewraw = rawByIdNewraw;
    }
}
